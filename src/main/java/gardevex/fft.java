package gardevex;

/*
2-D FFT of real matrices. Pairs of rows are packed as the real and
imaginary parts of one complex sequence.
*/

public class fft {
	/**
	 * Built on the first instance call and reused, so later matrices must have the same size or
	 * they fail the check in FFT and invFFT.
	 */
	private PreFFT pRows = null, pCols = null;

	/*
	Convenience static calls
	*/
	public static void FFT_static(double [][] a) {
		int h = a.length;
		int w = a[0].length;
		PreFFT pRows = new PreFFT(h, "fft2");
		PreFFT pCols = new PreFFT(w, "fft2");
		FFT(a, pRows, pCols);
	}

	public static void invFFT_static(double [][] a) {
		int h = a.length;
		int w = a[0].length;
		PreFFT pRows = new PreFFT(h, "fft2");
		PreFFT pCols = new PreFFT(w, "fft2");
		invFFT(a, pRows, pCols);
	}

	public void FFT(double [][] a) {
		int h = a.length;
		int w = a[0].length;
		if (pRows == null)
			pRows = new PreFFT(h, "fft2");
		if (pCols == null)
			pCols = new PreFFT(w, "fft2");
		FFT(a, pRows, pCols);
	}

	public void invFFT(double [][] a) {
		int h = a.length;
		int w = a[0].length;
		if (pRows == null)
			pRows = new PreFFT(h, "fft2");
		if (pCols == null)
			pCols = new PreFFT(w, "fft2");
		invFFT(a, pRows, pCols);
	}

    /*
    Transforms the rows of A in place, two at a time: row indx is taken as the
    real part and row indx+1 as the imaginary part of one complex sequence.
    txFLAG selects the inverse twiddle factors.
    */
    static void ft2_RowPairs(double [][] A, PreFFT pCols, boolean txFLAG) {

        int nrows = A.length, 
            ncols = A[0].length;

        int indx, ix, iy, j, k, 
            inxg, n2, rng, 
            n = pCols.n;

        // The stage loop halves n2 log_n times and steps iy by rng, so n must equal 2 to the power
        // log_n.
        if (n != ncols)
            Errors.errexit("incompatible dimensions: ft2_RowPairs");

        final int log_n = pCols.log_n;

        final double [] tabn_r  = pCols.tabn_r,
                        tabn_i  = pCols.tabn_i;

        final int [] ip = pCols.swapn;

        /*
        This is the rows for-loop.
        */
        for (indx=0; indx<nrows; indx+=2) {
            // indx+1 must exist, so nrows must be even. An odd count indexes past the last row.
            int indx_1 = indx + 1;

            double [] ar = A[indx],
                      ai = A[indx_1];

            double a_real, a_imag, dummy_r, dummy_i;

            n2 = n;

            for (ix=1; ix<=log_n; ix++) {
                rng = n2;
                n2 = n2 / 2;
                /* 
                The forward or inverse fft is the same here.
                */
                for (iy=0; iy<n; iy+=rng) {
                    j = iy + n2;
                    dummy_r = ar[iy] - ar[j];
                    ar[iy] += ar[j];
                    ar[j] = dummy_r;
                    dummy_i = ai[iy] - ai[j];
                    ai[iy] += ai[j];
                    ai[j] = dummy_i;
                }
                // On the last stage n2 is 1, so there are no twiddled butterflies. The first
                // butterfly of each group has k = 0 and needs no multiply, which is why iy starts
                // at 2. With n=8 on the first stage, k is 1, 2 and 3 for offsets 1, 2 and 3.
                if (ix != log_n) {
                    k = 0;
                    inxg = n / rng;

                    for (iy=2; iy<=n2; iy++) {
                        k += inxg;
                        double cos_tab, sin_tab;
                        if (txFLAG) {
                            /*
                            The inverse reads the tabulated twiddle values at
                            the mirrored index n-k.
                            */
                            cos_tab = tabn_r[(n-k)];
                            sin_tab = tabn_i[(n-k)];
                        } else {
                            cos_tab = tabn_r[ k];
                            sin_tab = tabn_i[ k];
                        }
                        for (int iz=iy-1; iz<n; iz+=rng) {
                            j = iz + n2;

                            dummy_r = ar[iz] - ar[j];
                            ar[iz] += ar[j];
                            dummy_i = ai[iz] - ai[j];
                            ai[iz] += ai[j];

                            ar[j] = cos_tab*dummy_r + sin_tab*dummy_i;
                            ai[j] = cos_tab*dummy_i - sin_tab*dummy_r;
                        }
                    }
                }
            }
            /*
            Finally reorder the results, since the algorithm performs a "decimation
            by 2", which scrambles the order in which the FFT results are developed.
            */

            for (ix=0; ix<n; ix++) {
                // A zero entry means no swap. Each pair must be listed at only one of its two
                // indices, or the second visit swaps it back.
                int swap = ip[ix];
                if (swap != 0) {
                    a_real = ar[swap];
                    ar[swap] = ar[ix];
                    ar[ix] = a_real;

                    a_imag = ai[swap];
                    ai[swap] = ai[ix];
                    ai[ix] = a_imag;
                }
            }
        }
    }

	/*
	This routine receives the neg_n map, which was used to
	make the column pairs unique.  It performs the following algorithm,
	where the column pairs are resolved into complex I & Q values.  This
	is a simple algorithm.  It generates the first 1/2 real and imaginary
	values of the column pairs from the FFT'd input data.

	I = 1/2 * (R_i + R_neg(i)) + j * (1/2) * (I_i - I_neg(i))

	where 

		R_i --- real(i)	
		I_i --- imag(i)	

		R_neg(i) --- real(i_neg)	
		I_neg(i) --- imag(i_neg)	

		Q = 1/2 * (I_i + I_neg(i)) + j * (1/2) * (R_neg(i) - R_i)
 	*/

	static void ft2_storeRows(double [][] A, int [] ip) {
		int nrows = A.length;
		int ncols = A[0].length;
		int ncols_05 = ncols/2;
		int i, j;
		double a, b, c, d;

		// Bins 0 and ncols/2 are left as they are; FFT splits those later. Afterwards row i holds
		// its own real part at j and its imaginary part at ip[j], and row i+1 does the same.
		for (i=0; i<nrows; i+=2) {
            int iPlus1 = i + 1;
			for (j = 1; j<ncols_05; j++) {
				a = A[ i][j];
				b = A[iPlus1][j];
				c = A[i][ip[j]];
				d = A[iPlus1][ip[j]];

				A[ i][j] = 0.50*(a + c);
				A[ i][ip[j]] = 0.50*(b - d);

				A[iPlus1][j] = 0.50*(b + d);
				A[iPlus1][ip[j]] = 0.50*(c - a);
			}
		}
	}

	/*
	The rows of the transpose paired for the column pass, as ft2_storeRows
	left them: 0 with half, and each v (real part) with n-v (imaginary part).
	*/
	private static double [][] colPairs(double [][] B) {
		int n = B.length, half = n/2;
		double [][] P = new double [n][];
		P[0] = B[0];
		P[1] = B[half];
		for (int v=1; v<half; v++) {
			P[2*v] = B[v];
			P[2*v+1] = B[n-v];
		}
		return P;
	}

	private static void FFT(double [][] A, PreFFT pRows, PreFFT pCols) {
		int nrows = A.length;
		int ncols = A[0].length;
		int half;
		int i;
		double a, b, c, d;

		if (nrows != pRows.n || ncols != pCols.n)
			Errors.errexit("incompatible matrix and pre in FFT");
		if (nrows <= 1)
			Errors.errexit("Must have at least two rows for FFT");

		// do the rows
		ft2_RowPairs(A, pCols, false);
		ft2_storeRows(A, pCols.neg_n);

		// transpose so the cols can be done as rows
		half = ncols / 2;
		double [][] B = Linalg.transpose(A);

		// do the cols
		ft2_RowPairs(colPairs(B), pRows, false);

		// unmap the first and middle cols into (real,imag) pairs
		for (i=1; i<nrows/2; i++) {
			// This is the same split as ft2_storeRows, applied to rows 0 and half of B with
			// nrows-i as the mirror index.
			a = B[0][i];
			b = B[half][i];

			c = B[0][nrows-i];
            d = B[half][nrows-i];

			B[0][i] = 0.5*(a + c);
			B[0][nrows-i] = 0.5*(b - d);

			B[half][i] = 0.5*(b + d);
			B[half][nrows-i] = 0.5*(c - a);
		}

		Linalg.transpose(A, B);
	}

	/*
	Inverse FFT.
	*/
	private static void invFFT(double [][] A,
		PreFFT pRows, 
		PreFFT pCols) {
		int nrows = A.length;
		int ncols = A[0].length;
		int i, j, half, row;
		double a, b, c, d;

		if (nrows != pRows.n || ncols != pCols.n)
			Errors.errexit("incompatible matrix and pre in FFT");
		if (nrows <= 1)
			Errors.errexit("Must have at least two rows for FFT");

		half = ncols/2;

		/*
		Transpose, then undo the unmapping of the first and middle
		columns done in FFT.
		*/
		double [][] B = Linalg.transpose(A);

		int	half_rows = nrows / 2;
		for (i=1; i<half_rows; i++) {
			// This exactly undoes the split in FFT, and needs no factor of 2 because the split
			// halved every value. With a=3, c=1, b=d=0 the split gives 2, 0, 0, -1, and 2-(-1)=3
			// and 2+(-1)=1 restore a and c.
			a = B[0][i];
			b = B[half][i];
			c = B[0][nrows-i];
			d = B[half][nrows-i];

			B[0][i] = a - d;
			B[0][nrows-i] = a + d;

			B[half][i] = c + b;
			B[half][nrows-i] = b - c;
		}

		/*
		Inverse transform of the columns, then transpose back into A.
		*/
		int [] ip = pCols.neg_n;
		// Columns are inverted before rows, the reverse of the order in FFT.
		ft2_RowPairs(colPairs(B), pRows, true);
	    Linalg.transpose(A, B);
		B = null;

		/*
		Re-pair the rows for the inverse row transforms.
		*/
		for (row=0; row<nrows; row+=2) {
            int rowPlus1 = row + 1;
			for (i=1; i<half; i++) {
				// This undoes the ft2_storeRows split with the same recombination as the column
				// step above.
				j = ip[i];
				a = A[row][i];
				b = A[rowPlus1][i];
				c = A[row][j];
				d = A[rowPlus1][j];

				A[row][i] = a - d;
				A[row][j] = a + d;

				A[rowPlus1][ i] = b + c;
				A[rowPlus1][ j] = b - c;
			}
		}
		ft2_RowPairs(A, pCols, true);
		// One scale covers both passes; for 4 by 8 it is 1/32.
		double scale = 1.0 / (nrows * ncols);
        Linalg.scaleInplace(scale, A);
	}

	/*
	Element-wise complex product of two FFT matrices in the packed layout.
	DOCMULT multiplies a value of F1 by the conjugate of the matching value of F2.
	*/
	static private double [][] F1 = null, F2 = null, F = null;

	static private final void DOMULT(int row, int col) {
		F[row][col] = F1[row][col] * F2[row][col]; 
	}

	static private final void DOCMULT(
		int row1, int col1, int row2, int col2) {
		// (a + ib)(c - id) has real part a*c + b*d and imaginary part b*c - a*d. With a=1, b=2,
		// c=3, d=4 this gives 11 and 2.
		double a = F1[row1][col1];
		double b = F1[row2][col2];
		double c = F2[row1][col1];
		double d = F2[row2][col2];

		F[row1][col1] = a*c + b*d;
		F[row2][col2] = -a*d + b*c;
	}

	static private final void DOMULT_inplace(int row, int col) {
		F1[row][col] = F1[row][col] * F2[row][col]; 
	}

	static private final void DOCMULT_inplace(
		int row1, int col1, int row2, int col2) {
		double a = F1[row1][col1];
		double b = F1[row2][col2];
		double c = F2[row1][col1];
		double d = F2[row2][col2];

		F1[row1][col1] = a*c + b*d;
		F1[row2][col2] = -a*d + b*c;
	}
	
	public static double [][] mult_aib(double [][] A, double [][] B) {
		int nrows = A.length;
		int ncols = A[0].length;

		if (B.length != nrows || B[0].length != ncols)
			Errors.errexit("incompatible dimensions in mult_aib_inplace");

		double [][] answer = new double [nrows][ncols];
		int half_nrows = nrows / 2;
		int half_ncols = ncols / 2;
		int row, col;

		F1 = A; F2 = B; F = answer;

		for (row=1; row<nrows; row++) {
			for (col=1; col<half_ncols; col++) 
				DOCMULT(row, col, row, ncols-col);
		}
		for (col=1; col<half_ncols; col++) 
			DOCMULT(0, col, 0, ncols-col);
		// In columns 0 and half the real part sits at row and the imaginary part at nrows-row.
		for (row=1; row<half_nrows; row++) {
			DOCMULT(row, 0, nrows-row, 0);	
			DOCMULT(row, half_ncols, nrows-row, half_ncols);
		}
		// These four bins hold real values only, so a plain product is used.
		DOMULT(0, 0);	
		DOMULT(half_nrows, 0); 
		DOMULT(0, half_ncols); 
		DOMULT(half_nrows, half_ncols);	
		return answer;
	}

	/*
	Memory reduction: same as mult_aib, but the result is stored in A.
	*/

	public static void mult_aib_inplace(double [][] A, double [][] B) {
		int nrows = A.length;
		int ncols = A[0].length;

		if (B.length != nrows || B[0].length != ncols)
			Errors.errexit("incompatible dimensions in mult_aib_inplace");

		int half_nrows = nrows / 2;
		int half_ncols = ncols / 2;
		int row, col;

		F1 = A; F2 = B;

		for (row=1; row<nrows; row++) {
			for (col=1; col<half_ncols; col++) 
				DOCMULT_inplace(row, col, row, ncols-col);
		}
		for (col=1; col<half_ncols; col++) 
			DOCMULT_inplace(0, col, 0, ncols-col);
		for (row=1; row<half_nrows; row++) {
			DOCMULT_inplace(row, 0, nrows-row, 0);	
			DOCMULT_inplace(row, half_ncols, nrows-row, half_ncols);
		}
		DOMULT_inplace(0, 0);	
		DOMULT_inplace(half_nrows, 0); 
		DOMULT_inplace(0, half_ncols); 
		DOMULT_inplace(half_nrows, half_ncols);	
	}

	/*
	Given an FT matrix, return real, imaginary, spectrum or phase.  The
	real and imaginary parts of each value are handed to from_AB()
	through the static fields A and B.
	*/
	private static String FLAG = null;
	private static double A = 0.0, B = 0.0;

	private static final double from_AB() {
		// FLAG must be set before the call. Any name other than the four below goes to
		// Errors.errexit.
		if (FLAG.equals("real")) 
			return A;
		else if (FLAG.equals("imaginary")) 
			return B;
		else if (FLAG.equals("spectrum")) 
			return Math.sqrt(A*A + B*B);
		else if (FLAG.equals("phase")) 
			return Math.atan2(B, A);
		else
			Errors.errexit("unknown flag = " + FLAG);
		return 0.0;
	}


	/*
	Unpack the packed FT matrix into a full matrix of real, imaginary,
	spectrum or phase values.  Values in the mirrored half are taken from
	the conjugate of their counterparts.
	*/
	private static double [][] from_aib(
		double [][] ft,
		String flag) {

		int nrows = ft.length;
		int ncols = ft[0].length;
		double [][] answer = new double [nrows][ncols];

		int half_nrows = nrows / 2;
		int half_ncols = ncols / 2;
		int row, col;
		FLAG = flag;

		// This starts at row 1 because the mirror row nrows-row would be out of range for row 0.
		// Row 0 mirrors onto itself below.
		for (row=1; row<nrows; row++) {
			for (col=1; col<half_ncols; col++) {
				A = ft[row][col];
				B = ft[row][ncols-col];
				answer[row][col] = from_AB();
			}
			for (col=half_ncols+1; col<ncols; col++) {
				// Columns past the middle are the conjugate of bin (nrows-row, ncols-col), so its
				// imaginary slot is negated.
				A = ft[nrows-row][ncols - col];
				B = -ft[nrows-row][col];
				answer[row][col] = from_AB();
			}
		}

		for (col=1; col<half_ncols; col++) {
			A = ft[0][ col];
			B = ft[0][ncols-col];
			answer[0][col] =  from_AB();
		}

		for (col=half_ncols+1; col<ncols; col++) {
			A = ft[0][ncols-col];
			B = -ft[0][col];	
			answer[0][col] = from_AB();
		}

		// Rows past the middle are the conjugates of these rows.
		for (row=1; row<half_nrows; row++) {
			A = ft[row][0];			
			B = ft[nrows-row][0];
			answer[row][0] =  from_AB();

			A = ft[row][half_ncols];			
			B = ft[nrows-row][half_ncols];	
			answer[row][half_ncols] =  from_AB();
		}

		for (row=half_nrows+1; row<nrows; row++) {
			A = ft[nrows-row][0];			
			B = -ft[row][0];
			answer[row][0] =  from_AB();

			A = ft[nrows-row][half_ncols];			
			B = -ft[row][half_ncols];	
			answer[row][half_ncols] =  from_AB();
		}

		// The four corner bins are real only, so B is zero. A negative value here gives a phase of
		// pi under atan2.
		A = ft[0][0];		
		B = 0.0;
		answer[0][0] =  from_AB();

		A = ft[half_nrows][0];		
		B = 0.0;
		answer[half_nrows][0] =  from_AB();

		A = ft[0][half_ncols];	
		B = 0.0;
		answer[0][half_ncols] =  from_AB();

		A = ft[half_nrows][half_ncols];	
		B = 0.0;
		answer[half_nrows][half_ncols] =  from_AB();
		return answer;
	}

	public static double [][] real(double [][] A ) {
		return from_aib(A, "real");
	}

	public static double [][] imaginary(double [][] a ) {
		return from_aib(a, "imaginary");
	}

	public static double [][] spectrum(double [][] a ) {
		return from_aib(a, "spectrum");
	}

	public static double [][] phase(double [][] a ) {
		return from_aib(a, "phase");
	}

	static private double [][] A2D = null;

	static private void FLIP(int i, int j, int k, int l) {
		double val = A2D[i][j];
		A2D[i][j] = A2D[k][l];
		A2D[k][l] = val;
	}

	/**
	 * This swaps the left and right halves, then the top and bottom halves. For 4 by 4, bin (0,0)
	 * moves to (2,2) and moves back on a second call.
	 */
	public static void centralize(double [][] A) {
		int nrows = A.length;
		int ncols = A[0].length;
		int mid_col = ncols / 2;
		int mid_row = nrows / 2;
		int i, j;

		A2D = A;

		for (j=0; j<mid_col; j++) {
			int idx2 = j + mid_col;
			for (i=0; i<nrows; i++) 
				FLIP(i, j, i, idx2);
		}
		for (i=0; i<mid_row; i++) {
			int idx2 = i + mid_row;
			for (j=0; j<ncols; j++) 
				FLIP(i, j, idx2, j);
		}
	}
}
