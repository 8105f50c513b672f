package gardevex;

/*
Discrete Cosine Transform
*/

public class dct {
	/**
	 * Built on the first instance call and then reused, so later matrices given to the same
	 * instance must have the same size or they fail the check in DCT or invDCT.
	 */
	private PreDCT pRows = null, pCols = null;

	public static void DCT_static(double [][] A) {
		int height = A.length;
		int width = A[0].length;
		PreDCT pRows = new PreDCT(height, "dct2");
		PreDCT pCols = new PreDCT(width, "dct2");
		DCT(A, pRows, pCols);
	}

	public static void invDCT_static(double [][] A) {
		int height = A.length;
		int width = A[0].length;
		PreDCT pRows = new PreDCT(height, "dct2");
		PreDCT pCols = new PreDCT(width, "dct2");
		invDCT(A, pRows, pCols);
	}

	public void DCT(double [][] A) {
		int height = A.length;
		int width = A[0].length;
		if (pRows == null)
			pRows = new PreDCT(height, "dct2");
		if (pCols == null)
			pCols = new PreDCT(width, "dct2");
		DCT(A, pRows, pCols);
	}

	public void invDCT(double [][] A) {
		int height = A.length;
		int width = A[0].length;
		if (pRows == null)
			pRows = new PreDCT(height, "dct2");
		if (pCols == null)
			pCols = new PreDCT(width, "dct2");
		invDCT(A, pRows, pCols);
	}

	/*
	Reorder every row: the even-indexed samples move to the front half,
	the odd-indexed samples go to the back half in reverse order.
	*/
	private static void DCT_scramble(double [][] A) {
		// With 8 columns, x0..x7 becomes x0 x2 x4 x6 x7 x5 x3 x1. Column 0 never moves, so temp[0]
		// is neither filled nor copied back.
		int nrows = A.length;
		int ncols = A[0].length;
		int half = ncols / 2;
		double [] temp = new double [ncols];
		int i, j;

		for (i=0; i<nrows; i++) {
			for (j=1; j<half; j++)
				temp[j] = A[i][2*j];
			for (j=0; j<half; j++)
				temp[ncols-j-1] = A[i][2*j+1];
			for (j=1; j<ncols; j++)
				A[i][j] = temp[j];
		}
  	}

	private static void toDCTvalues(double [][] A, PreDCT pre) {
		int nrows = A.length;
		int ncols = A[0].length;
		int n = ncols;
		int i, j;
		int half_n = n / 2;
		double talc, tals, r;
		double cosb, sinb, cosb4n, sinb4n;
		int [] Aneg_n = pre.neg_n;
		double [] tab4n_r = pre.tab4n_r; 
		double [] tab4n_i = pre.tab4n_i; 

		// Bin j and its partner neg_n[j] are both read before either is written. Bin 0 is left
		// alone and the middle bin is only scaled.
		for (j=1; j<half_n; j++) {
			cosb = tab4n_r[j];
			sinb = tab4n_i[j];
			cosb4n = tab4n_r[Aneg_n[j]];
			sinb4n = tab4n_i[Aneg_n[j]];
			for (i=0; i<nrows; i++) {
				r = A[i][j];
				talc = r*cosb;
				tals = r*cosb4n;
				r = A[i][Aneg_n[j]];
				talc += r*sinb;
				tals -= r*sinb4n;
				A[i][j] = talc;
				A[i][Aneg_n[j]] = tals;
			}
		}
		cosb = tab4n_r[half_n];
		for (i=0; i<nrows; i++) 
			A[i][half_n] *= cosb;
	}

	/*
	2-D DCT: transform the rows, then the columns via a transpose.
	*/
	private static void DCT(double [][] A, PreDCT preRows, PreDCT preCols) {
		int nrows = A.length;
		int ncols = A[0].length;

		// Rows are transformed in pairs and the columns go through the same path after the
		// transpose, so both counts must be even. An odd count indexes past the last row.
		if (nrows != preRows.n ||  ncols != preCols.n)
			Errors.errexit("incompatible matrix and Pre in DCT");
		if (nrows <= 1 || ncols <= 1)
			Errors.errexit("Must have at least two rows and two cols for DCT");

		// scramble the rows
		DCT_scramble(A);

		// do the FFT on the rows
		fft.ft2_RowPairs(A, preCols, false);
		// This splits each row pair into two separate spectra, so toDCTvalues can then treat every
		// row on its own.
		fft.ft2_storeRows(A, preCols.neg_n);

		// encode the output
		toDCTvalues(A, preCols);

		// transpose A into B, since we want to take col FFT's
		double [][] B = Linalg.transpose(A);

		// scramble the rows of B
		DCT_scramble(B);

		// do the FFT on the rows of B
		fft.ft2_RowPairs(B, preRows, false);
		fft.ft2_storeRows(B, preRows.neg_n);

		// encode the output
		toDCTvalues(B, preRows);

		// now transpose B into A, so A gets back to original state
		Linalg.transpose(A, B);
	}

	private static void invDCT_encode(double [][] A, PreDCT pre) {
		int nrows = A.length;
		int ncols = A[0].length;
		int n = ncols, i, j;
		int half_n = n / 2;
		double cosb, sinb;
		double s1, s2, d1, d2, r;
		double A_j, A_jm, B_j, B_jm;
		int [] neg_n = pre.neg_n;
		double [] tab4n_r = pre.tab4n_r; 
		double [] tab4n_i = pre.tab4n_i; 

		for (i=0; i<nrows; i+=2) {
            int ip1 = i + 1;
			for (j=1; j<half_n; j++) {
				cosb = tab4n_r[j];
				sinb = tab4n_i[j];
				// All four values are read before any is written, since each output mixes both
				// rows and both bins.
				s1 = A[i][j] + A[ip1][neg_n[j]];
				d1 = A[i][neg_n[j]] - A[ip1][j];
				s2 = A[i][j] - A[ip1][neg_n[j]];
				d2 = A[i][neg_n[j]] + A[ip1][j];
				A_j = cosb*s1 + sinb*d1;
				A_jm = cosb*s2 + sinb*d2;
				B_j = sinb*s1 - cosb*d1;
				B_jm = cosb*d2 - sinb*s2;
				A[i][j] = A_j;
				A[i][neg_n[j]] = A_jm;
				A[ip1][j] = B_j;
				A[ip1][neg_n[j]] = B_jm;
			}
			r = A[i][half_n];
			A[i][half_n] = 2*tab4n_r[half_n]*r;
			r = A[ip1][half_n];
			A[ip1][half_n] = 2*tab4n_i[half_n]*r;
		}
	}

	/**
	 * Exact inverse of DCT_scramble: x0 x2 x4 x6 x7 x5 x3 x1 becomes x0..x7 again.
	 */
	private static void invDCT_unscramble(double [][] A) {
		int nrows = A.length;
		int ncols = A[0].length;
		int half = ncols / 2;
		double [] temp = new double [ncols];
		int i, j;

		for (i=0; i<nrows; i++) {
			for (j=1; j<half; j++)
				temp[2*j] = A[i][j];
			for (j=0; j<half; j++)
				temp[2*j+1] = A[i][ncols-j-1];
			for (j=1; j<ncols; j++)
				A[i][j] = temp[j];
		}
	}

	/*
	Inverse discrete cosine transform
	*/
	private static void invDCT(double [][] A, PreDCT preRows, PreDCT preCols) {
		int nrows = A.length;
		int ncols = A[0].length;

		// The steps mirror DCT in reverse order. One scale of 1/(nrows*ncols) at the end covers
		// both passes; for 8 by 4 that is 1/32.
		if (nrows != preRows.n || ncols != preCols.n)
			Errors.errexit("incompatible matrix and pre in invDCT");
		if (nrows <= 1 || ncols <= 1)
			Errors.errexit("Must have at least 2 rows and 2 cols for invDCT");

		// encode the DCTvalues
		invDCT_encode(A, preCols);

		// do inverse FFT on rows of A
		fft.ft2_RowPairs(A, preCols, true);

		// unscramble the DCT IFFT
		invDCT_unscramble(A);

		// transpose for columns
		double [][] B = Linalg.transpose(A);

		// encode the DCT values
		invDCT_encode(B, preRows);

		// do inverse FFT on rows of B (on columns of A)
		fft.ft2_RowPairs(B, preRows, true);

		// unscramble the DCT
		invDCT_unscramble(B);

		// normalize
		Linalg.scaleInplace((1.0 / (nrows*ncols)), B);

		// transpose back, so A is now the final result
		Linalg.transpose(A, B);
	}
}
