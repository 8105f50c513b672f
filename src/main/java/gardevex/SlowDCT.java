/*
 * Computes orthonormal discrete cosine transforms directly from their defining sums, one
 * coefficient per call, for 1-, 2- and 3-dimensional arrays: DCT-II going forward and DCT-III
 * going back. Each coefficient is the dot product of the input with a separable basis made from
 * one cosine vector per axis, so each coefficient costs one full pass over the array. The feature
 * methods pick the lowest-frequency index tuples by walking anti-diagonals and return those
 * coefficients, first expanding colour input through ColorStuff. main runs a forward-then-inverse
 * round trip on a test cube and prints the reconstruction error.
 */
package gardevex;

public class SlowDCT {

    public static void main(String[] args) {
	int rows = Integer.parseInt(args[0]);
	int cols = Integer.parseInt(args[1]);
	// Test cube: layer 0 grows by 10 per row, layer 1 by 10 per column, and layer 2 is constant,
	// so for rows=2, cols=2 layer 0 is {{0,1},{10,11}}.
	double x1[][][] = new double[3][rows][cols];
	for(int r=0; r<rows; r++) {
	    for(int c=0; c<cols; c++) {
		x1[0][r][c] = 10*r + c;
		x1[1][r][c] = 10*c + r;
		x1[2][r][c] = 10;
	    }
	}
	Mathematica.println("X1=", x1);
	double x2[][][] = new double[3][rows][cols];
	// The first index runs over the 3 layers, so the transform is 3-D across layer, row and
	// column; each of the 3*rows*cols coefficients costs a full pass over x1.
	for(int k=0; k<3; k++) {
	    for(int r=0; r<rows; r++) {
		for(int c=0; c<cols; c++) {
		    x2[k][r][c] = dct(k, r, c, x1);
		}
	    }
	}
	Mathematica.println("X2=", x2);
	double x3[][][] = new double[3][rows][cols];
	for(int k=0; k<3; k++) {
	    for(int r=0; r<rows; r++) {
		for(int c=0; c<cols; c++) {
		    x3[k][r][c] = idct(k, r, c, x2);
		}
	    }
	}
	Mathematica.println("X3=", x3);
	// Squared distance between the reconstruction and the original, summed over layers; the
	// inverse basis is the transpose of the forward one, so only rounding error should remain.
	double dist2 = 
	    Linalg.dist2(x3[0], x1[0]) +
	    Linalg.dist2(x3[1], x1[1]) +
	    Linalg.dist2(x3[2], x1[2]) ;

	System.out.println("diff2 = " + dist2);
	Mathematica.println("rows="+rows+" cols="+cols+"lowest coords",
			    lowestFrequencies3D(40, rows, cols));
    }

    /**
     * Orthonormal DCT-II scale that makes every basis vector unit length: for n=4 it gives 0.5 at
     * k=0 and sqrt(0.5)≈0.707 otherwise.
     */
    static private double scale(int k, int n) {
	if(k==0) {
	    return Math.sqrt(1.0/n);
	}
	else {
	    return Math.sqrt(2.0/n);
	}
    }
    
    /** coefficients for k'th DCT-2 component of a length-n vector */
    static private double[] dctBasis(int k, int n) {
	double result[] = new double[n];
	double scl = scale(k, n);
	// Entry j is scale*cos(pi*k*(j+0.5)/n); at k=0 every cosine is 1, so each entry is 1/sqrt(n)
	// and the coefficient is the sum divided by sqrt(n).
	double phi = Math.PI*k / (double)n;
	for(int j=0; j<n; j++) {
	    result[j] = scl*Math.cos(phi*(0.5+j));
	}
	return result;
    }

    /**
     * Outer product of two 1-D bases, giving the basis image for frequency pair (k1,k2); kernel
     * exposes it.
     */
    static private double[][] dctBasis(int k1, int k2, int n1, int n2) {
	double basis1[] = dctBasis(k1, n1);
	double basis2[] = dctBasis(k2, n2);
	double result[][] = new double[n1][n2];
	for(int b=0; b<n1; b++) {
	    for(int d=0; d<n2; d++) {
		result[b][d] = basis1[b] * basis2[d];
	    }
	}
	return result;
    }

    static private double[][][] dctBasis(int k1, int k2, int k3, 
				 int n1, int n2, int n3) {
	double basis1[] = dctBasis(k1, n1);
	double basis2[] = dctBasis(k2, n2);
	double basis3[] = dctBasis(k3, n3);
	double result[][][] = new double[n1][n2][n3];
	for(int b=0; b<n1; b++) {
	    for(int d=0; d<n2; d++) {
		// The row-column product is hoisted out of the innermost loop, so each element needs only
		// one more multiply.
		double basis12 = basis1[b] * basis2[d];
		for(int e=0; e<n3; e++) {
		    result[b][d][e] = basis12 * basis3[e];
		}
	    }
	}
	return result;
    }

    /** k'th DCT-2 coefficient of vector x */
    static private double dctForward(int k, double x[]) {
	int n = x.length;
	double basis[] = dctBasis(k, n);
	// Dot product of x with the basis; for n=4 and x all ones, k=0 gives 4*0.5=2 and every k>0
	// gives 0.
	double sum = 0.0;
	for(int j=0; j<n; j++) {
	    sum += x[j]*basis[j];
	}
	return sum;
    }

    static private double dctForward(int k1, int k2, double x[][]) {
	// Sizes come from the first row, so x must be rectangular with at least one row; the separable
	// sum never builds the n1-by-n2 basis grid.
	int n1 = x.length;
	int n2 = x[0].length;
	double basis1[] = dctBasis(k1, n1);
	double basis2[] = dctBasis(k2, n2);
	double sum = 0.0;
	for(int b=0; b<n1; b++) {
	    for(int d=0; d<n2; d++) {
		sum += x[b][d] * basis1[b] * basis2[d];
	    }
	}
	return sum;
    }

    static private double dctForward(int k1, int k2, int k3, double x[][][]) {
	// Same separable sum in three dimensions; n2 and n3 come from x[0] and x[0][0], so every slice
	// must match them.
	int n1 = x.length;
	int n2 = x[0].length;
	int n3 = x[0][0].length;
	double basis1[] = dctBasis(k1, n1);
	double basis2[] = dctBasis(k2, n2);
	double basis3[] = dctBasis(k3, n3);
	double sum = 0.0;
	for(int b=0; b<n1; b++) {
	    for(int d=0; d<n2; d++) {
		double basis12 = basis1[b] * basis2[d];
		for(int e=0; e<n3; e++) {
		    sum += x[b][d][e] * basis12 * basis3[e];
		}
	    }
	}
	return sum;
    }
    /**
     * beta(0)*sqrt(2/n) equals sqrt(1/n), matching scale(0,n) for the DC term.
     */
    static private double beta(int k) {
	if(k==0) {
	    return Math.sqrt(0.5);
	}
	else {
	    return 1.0;
	}
    }

    /** the k'th basis term of the n-element DCT-3 */
    static private double[] idctBasis(int k, int n) {
	double result[] = new double[n];
	double scl = Math.sqrt(2.0/n);
	// Entry j is sqrt(2/n)*beta(j)*cos(pi*(k+0.5)*j/n), which equals entry k of dctBasis(j,n);
	// summing coefficients against it therefore undoes dctForward up to rounding.
	double phi = Math.PI*(k+0.5) / (double)n;
	for(int j=0; j<n; j++) {
	    result[j] = scl * beta(j) * Math.cos(phi*j);
	}
	return result;
    }
    
    static private double[][] idctBasis(int k1, int k2,
				int n1, int n2) {
	double basis1[] = idctBasis(k1, n1);
	double basis2[] = idctBasis(k2, n2);
	double result[][] = new double[n1][n2];
	for(int b=0; b<n1; b++) {
	    for(int d=0; d<n2; d++) {
		result[b][d] = basis1[b] * basis2[d];
	    }
	}
	return result;
    }

    static private double dctInverse(int k, double X[]) {
	int n = X.length;
	double basis[] = idctBasis(k, n);
	// Here k is the output sample index, and j runs over the frequencies held in X.
	double sum = 0.0;
	for(int j=0; j<n; j++) {
	    sum += X[j]*basis[j];
	}
	return sum;
    }

    static private double dctInverse(int k1, int k2, double X[][]) {
	int n1 = X.length;
	int n2 = X[0].length;
	double basis1[] = idctBasis(k1, n1);
	double basis2[] = idctBasis(k2, n2);
	double sum = 0.0;
	for(int b=0; b<n1; b++) {
	    for(int d=0; d<n2; d++) {
		sum += X[b][d] * basis1[b] * basis2[d];
	    }
	}
	return sum;
    }
    
    static private double dctInverse(int k1, int k2, int k3, double X[][][]) {
	// X must be rectangular, with its sizes read from X[0] and X[0][0].
	int n1 = X.length;
	int n2 = X[0].length;
	int n3 = X[0][0].length;
	double basis1[] = idctBasis(k1, n1);
	double basis2[] = idctBasis(k2, n2);
	double basis3[] = idctBasis(k3, n3);
	double sum = 0.0;
	for(int b=0; b<n1; b++) {
	    for(int d=0; d<n2; d++) {
		double basis12 = basis1[b] * basis2[d];
		for(int e=0; e<n3; e++) {
		    sum += X[b][d][e] * basis12 * basis3[e];
		}
	    }
	}
	return sum;
    }

    /** if n is 9, and num is 3, 
	result will be { {0,0},{0,1},{1,0} }
    */
    static private int[][] lowestFrequencies2D(int num, int rows, int cols) {
	// Cells are taken in order of increasing row+col, with rows ascending within a diagonal; for
	// rows=2, cols=2, num=4 the result is {0,0},{0,1},{1,0},{1,1}. If num exceeds rows*cols, the
	// unused tail stays {0,0}.
	int result[][] = new int[num][2];
	int rows1 = rows-1;
	int cols1 = cols-1;
	int diagmax = rows1+cols1;
	int cnt=0;
	for(int diag=0; diag<=diagmax; diag++) {
	    // walk the anti-diagonal row+col == diag
	    
	    for(int row=0; row<=diag; row++) {
		int col = diag - row;
		// The loops keep running after num cells are found; only the writes stop.
		if(cnt>=num || row > rows1 || col > cols1) {
		    // we have our num, or we're off the page
		} else {
		    result[cnt][0] = row ;
		    result[cnt][1] = col ;
		    cnt += 1;
		}
	    }
	}
	return result;
    }
    
    static private int[][] lowestFrequencies3D(int num, int rows, int cols) {
	// Triples {layer,row,col} are ordered by layer+row+col, with lower layers first inside each
	// sum; when rows and cols are at least 2, the first four are {0,0,0},{0,0,1},{0,1,0},{1,0,0}.
	// Unfilled entries stay {0,0,0}.
	int result[][] = new int[num][3];
	int rows1 = rows-1;
	int cols1 = cols-1;
	// The extra 2 lets layer index 2 still reach the far corner rows1+cols1.
	int diagmax = rows1+cols1+2;
	int cnt=0;
	for(int diag=0; diag<=diagmax; diag++) {
	    // "time" indexes the three color layers (0, 1, 2);
	    // row and col share what is left of the diagonal
	    for(int time=0; time<3; time++) {
		int sdiag = diag - time;
		// A higher layer only makes sdiag smaller, so once it goes negative no later layer fits
		// this diagonal.
		if(sdiag<0) break ;

		for(int row=0; row<=sdiag; row++) {

		    int col = sdiag - row;
		    // Returning here ends every loop as soon as num triples are stored.
		    if(cnt >= num)
			return result;
		    if(row > rows1 || col > cols1)
			continue ;
		    
		    result[cnt][0] = time ;
		    result[cnt][1] = row ;
		    result[cnt][2] = col ;
		    cnt += 1;
		}
	    }
	}
	return result;
    }

    // ---------------------------------------------------------------
    
    static public double[] kernel(int k, int n) {
	return dctBasis(k, n);
    }

    static public double[][] kernel(int k1, int k2, int n1, int n2) {
	return dctBasis(k1, k2, n1, n2);
    }
    static public double dct(int k, double x[]) {
	return dctForward(k, x);
    }
    static public double dct(int k1, int k2, double x[][]) {
	return dctForward(k1, k2, x);
    }
    static public double dct(int k1, int k2, int k3, double xyz[][][]) {
	return dctForward(k1, k2, k3, xyz);
    }
    static public double idct(int k, double x[]) {
	return dctInverse(k, x);
    }
    static public double idct(int k1, int k2, double x[][]) {
	return dctInverse(k1, k2, x);
    }
    static public double idct(int k1, int k2, int k3, double xyz[][][]) {
	return dctInverse(k1, k2, k3, xyz);
    }
    static public double[] kfeatures2D(int coef[][], double rc[][]) {
	int n = coef.length;
	double result[] = new double[n];
	for(int i=0; i<n; i++) {
	    // Each row of coef is one (k1,k2) pair, and the output keeps coef's order.
	    result[i] = dct(coef[i][0], coef[i][1], rc);
	}
	return result;
    }
    static public double[] kfeatures2D(int maxfeats, double rc[][]) {
	// rc needs at least one row, since its width is read from rc[0].
	return kfeatures2D(lowestFrequencies2D
			   (maxfeats, rc.length, rc[0].length), 
			   rc);
    }
    static public double[] kfeatures3D(int coef[][], double rc[][]) {
	int n = coef.length;
	// The first index of each coefficient triple selects the frequency along the first axis of the
	// array ColorStuff.overlayColor returns.
	double rgb[][][] = ColorStuff.overlayColor(rc);
	double result[] = new double[n];
	for(int i=0; i<n; i++) {
	    result[i] = dct(coef[i][0], coef[i][1], coef[i][2], rgb);
	}
	return result;
    }
    static public double[] kfeatures3D(int maxfeats, double rc[][]) {
	return kfeatures3D(lowestFrequencies3D
			   (maxfeats, rc.length, rc[0].length), 
			   rc);
    }
    static public double[] kfeatures(int k, double rc[][], String bandName) {
	// Colour bands take the 3-D path with triples; every other band takes the 2-D path with pairs.
	if(ColorStuff.isColor(bandName)) {
	    return kfeatures3D(k, rc);
	}
	else {
	    return kfeatures2D(k, rc);
	}
    }
}
