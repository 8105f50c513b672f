/*
 * Keeps n data rows as r-dimensional coordinates At, optionally together with an r x m basis Qt
 * whose rows span the original m-dimensional space. For any subset of rows it forms the r x r
 * matrix of summed outer products and the summed row, optionally centres them about the subset
 * mean or about a given point, and takes eigenvalues and eigenvectors. EVD maps the eigenvectors
 * and the mean back through Qt, so it needs Qt. The full-set matrix and sum are built lazily and
 * cached. Large subsets reuse that cache by subtracting the complement's contribution, which takes
 * fewer row products.
 */
package gardevex;

public class SubsetEigens {

    // e1,...en: point x subspace dimension
    private int m;           // number of data points
    /**
     * In the code, n is the number of rows of At (one per data row), and m is the width of Qt, the
     * original row length.
     */
    private int n;
    private int r;           // the r <= min(n,m) prominent eigenvectors kept
    private double[][] Qt;   // r x m. Can be null: Qt defines Q=t(Qt)
    private double[][] At;   // supplied if Qt==null else At = Qti . A:  n x r matrix

    private double[][] B;     // =XtX: t(A) . A: r x r matrix.  A = Qt . X,
     // At = X . Qt
    private double[] sum_ai;  //  sum_i (a_i)==A.u: vector length r
    private double epsilon_zero_evalue=1.0e-11;

    public double[][] Qt() { return Qt; }
    public double[][] At() { return At; }
    public int        m() { return m; }
    public int        n() { return n; }
    public int        r() { return r; }

    /**
     * r0==0 means no limit. After capping, r0 is at most min(rows, cols), so for a 5 x 2 matrix it
     * is 2.
     */
    private void set_from_X(DataFile X, int r0) {
	if (r0==0) r0=Integer.MAX_VALUE;
	int n1 = X.cols();
	int m1 = X.rows();
	if (n1==0 || m1==0) {
	    Errors.errexit("DataFile has no data");
	}
	if (r0 > n1) r0=n1;
	if (r0 > m1) r0=m1;
	double[][] Q =
	    DataFileDominantEigens.Q_approx_span_Y
	    (X, r0,
	     null,
	     DataFileDominantEigens.default_iters(), // p
	     DataFileDominantEigens.default_R(),     // R
	     DataFileDominantEigens.default_z_epsilon(),
	     false);
	set_from_XQ(X,Q);
    }
    
    /**
     * X must have at least one row, since X[0] is read before the emptiness check.
     */
    private void set_from_X(double[][] X, int r0) {
	if (r0==0) r0=Integer.MAX_VALUE;
	int n1 = X[0].length;
	int m1 = X.length;
	if (n1==0 || m1==0) {
	    Errors.errexit("Matrix has no data");
	}
	if (r0 > n1) r0=n1;
	if (r0 > m1) r0=m1;
	// QR with pivoting runs on a copy, so the caller's X is left untouched. The first r0
	// Householder factors give the r0 x m basis Qt0.
	double[][] U = (double[][]) HouseQRP.QRP_inplace(null, null, Linalg.copy(X), r0, 1.0e-12)[0];
	double[][] Qt0 = HouseFactored.Q1t(U,U.length);
	set_from_XQ(X,Qt0);
    }
    /**
     * Projects each row, read sequentially as a sparse vector, onto the basis.
     */
    private void set_from_XQ(DataFile X, double[][] Qt0) {
	// Q=t(Qt0)
	int m1 = X.rows();
	double[][] Ax = new double[m1][];
	for (int i=0; i<m1; i++) {
	    Ax[i] = SparseVector.dot(Qt0, X.nextSparseVector());
	}
	// Rewinding lets the DataFile be read again by later code.
	X.rewind();
	set_from_QA(Qt0,Ax);
    }
 
    private void set_from_XQ(double[][] X, double[][] Qt0) {
	// Q=t(Qt0)
	int m1 = X.length;
	double[][] Ax = new double[m1][];
	for (int i=0; i<m1; i++) {
	    Ax[i] = Linalg.dot(Qt0,X[i]);
	}
	set_from_QA(Qt0,Ax);
    }

    /**
     * m is taken from Qt0's width and n from the number of projected rows. The caches are cleared,
     * because they depend on At.
     */
    private void set_from_QA(double[][] Qt0, double[][] Ax) {
	// Q=t(Qt0)
	m = Qt0[0].length;   // Q:  m x r0
	r = Qt0.length;      // Qt: r0 x m
	if (Ax[0].length != r) Errors.errexit("incompatible Qt and At");
	n = Ax.length;
	Qt = Qt0;
	At = Ax; // At = X.Q
	B = null;
	sum_ai = null;
    }

    /**
     * With no basis, m becomes -1 and only the orthospace and eigenvalue methods can be used; EVD
     * exits.
     */
    private void set_from_A(double[][] A) {
	// Qt=null; n.b. Q doesn't exist;  A.u = sum_{A_i} defined.
	n = A.length;
	r = A[0].length;
	purgeQ();
	At = A;
	B = null;
	sum_ai = null;
    }

    public SubsetEigens(DataFile X) {
	set_from_X(X,X.cols());
    }
    public SubsetEigens(DataFile X, int r0) {
	set_from_X(X,r0);
    }
    /**
     * The row count is passed as r0 and then capped by the column count.
     */
    public SubsetEigens(double[][] X) {
	// Q=I keep all n dims
	set_from_X(X, X.length);
    }
    public SubsetEigens(double[][] X, int r0) {
	set_from_X(X, r0);
    }
    public SubsetEigens(double[][] Qt, double[][] Ax) {
	// Qt or Q=null, Ax=X.Q or X
	if (Qt==null) {
	    set_from_A(Ax);
	} else {
	    set_from_QA(Qt, Ax);
	}
    }


    //////////////////////
    public Object[] EVD_orthospace(int[] subset)  {
	return EVD_orthospace(subset, false);
    }
    public Object[] EVD_orthospace(int[] subset, boolean positive)  {
	return EVD_orthospace(subset, positive, null);
    }
    /**
     * Returns {eigenvalues, eigenvector matrix, mean or null}, all in r-dimensional coordinates. A
     * uorig is used only when positive is false, and it needs Qt to be projected.
     */
    public Object[] EVD_orthospace(int[] subset, boolean positive, double[] uorig)  {
	// eigenvalues of covariance matrix CC[subset][subset]  in orthospace
	if (subset.length==0) Errors.errexit("SubsetEigens of empty subset");
	Object[] BsSum = compute_Bs_sums(subset);
	double[][] BB = (double[][]) BsSum[0];
	double[]   sum_a = (double[]) BsSum[1];
	int rr = BB.length;
	double[] mu_orig = null;
	if (uorig != null && positive==false) {
	    if (Qt==null) Errors.errexit("Qt cannot be null here");
	    mu_orig = Linalg.dot(Qt,uorig);
	}

	//////////////////////////////////////////////////
	int k = subset.length;
	double[] mu=null;    
	// Subtracting mu_i*sum_j turns the summed outer products into the scatter about the subset
	// mean, sum a a^T - k mu mu^T. Only the lower triangle is read, so the mirrored writes never
	// feed later steps.
	if (positive) {
	    mu = new double[rr];
	    for (int i=0; i<rr; i++) {
		mu[i] = sum_a[i]/k;
		for (int j=0; j<=i; j++) {
		    BB[i][j] -= mu[i]*sum_a[j];
		    BB[j][i] = BB[i][j];
		}
	    }
	} else {
	    // orig only
	    if (mu_orig!=null) {
		// This adds k mu mu^T - sum_a mu^T - mu sum_a^T, which gives sum (a_i - mu)(a_i - mu)^T,
		// the scatter about the projected point. In this branch the returned mu stays null.
		for (int i=0; i<rr; i++) {
		    double dotimu = mu_orig[i];
		    double inner1 = k*dotimu;
		    double all2   = sum_a[i];
		    for (int j=0; j<=i; j++) {
			double dotjmu = mu_orig[j]; 
			double inner2 = sum_a[j];
			BB[i][j] += inner1*dotjmu - all2*dotjmu - dotimu*inner2;
			BB[j][i] = BB[i][j];
		    }
		}
	    }
	}
	/////////////////////// now eigenvalues
	double[] ls = new double[rr];
	// Vst is the same array as BB. In the full-set case BB is a copy, so the cached B is not
	// affected.
	double[][] Vst = BB;
	Eigens.eigens(ls, Vst);
	return new Object[]{ls, Vst, mu};
    }

    public Object[] EVD(int[] subset)  {
	return EVD(subset, false);
    }
    public Object[] EVD(int[] subset, boolean positive)  {
	return EVD(subset, positive, null);
    }
    public Object[] EVD(int[] subset, boolean positive, double[] uorig)  {
	// returns ls, Vs, mu or mu=null
	if (subset.length==0) Errors.errexit("SubsetEigens of empty subset");
	// The orthospace results are r-dimensional. Multiplying Vst by Qt carries them into the
	// m-dimensional original space, and t_dot(Qt, mu) lifts the mean in the same way.
	if (Qt==null) Errors.errexit("Can't compute EDV without Q");
	Object[] orthoevd = EVD_orthospace(subset, positive, uorig);
	// subset eigenvalues, orthonormal basis in transformed space, mu or null
	double[] ls   = (double[]) orthoevd[0];
	double[][] Vst   = (double[][]) orthoevd[1];
	double[] mu = (double[]) orthoevd[2];
	double[][] Vs = Linalg.dot(Vst, Qt);
	double[] mu_orig=null;
	if (mu!=null) {
	    mu_orig = Linalg.t_dot(Qt,mu);
	}
	return new Object[]{ls,Vs,mu_orig}; 
    }

    ////////////// those that don't need V
    public double[] eigenvalues(int[] subset) {
	return eigenvalues(subset, false);
    }
    /**
     * The centring step mirrors the positive case of EVD_orthospace. The matrix is consumed by the
     * eigenvalue routine, and this is allowed because compute_Bs_sums hands back a copy or a fresh
     * array.
     */
    public double[] eigenvalues(int[] subset, boolean positive) {
	if (subset.length==0) Errors.errexit("SubsetEigens of empty subset");
	Object[] BsSum = compute_Bs_sums(subset);
	double[][] BB = (double[][]) BsSum[0];
	double[] sum_a = null;
	if (positive) {
	    sum_a = (double[]) BsSum[1];
	}
	double[] mu=null;
	if (positive) {
	    mu = Linalg.scale(1.0/subset.length, sum_a); 
	    Linalg.negate(sum_a);
	    Linalg.incrementOuter(BB, mu, sum_a);
	}
	return MDEigens.eigenvalues_destroy_matrix(BB);
    }

    /////////////////////////
    public Object[] complement_EVD_orthospace(int[] subset)  {
	return complement_EVD_orthospace(subset, false);
    }
    public Object[] complement_EVD_orthospace(int[] subset, boolean positive)  {
	return complement_EVD_orthospace(subset, positive, null);
    }
    public Object[] complement_EVD_orthospace(int[] subset,
					      boolean positive,
					      double[] uorig) {
	int[] complement = complement(subset,n);
	return EVD_orthospace(complement, positive, uorig);
    }
    public Object[] complement_EVD(int[] subset) {
	return complement_EVD(subset, false);
    }
    /**
     * Only positive is passed on, so centring about a given point is not available here.
     */
    public Object[] complement_EVD(int[] subset, boolean positive) {
	int[] complement = complement(subset,n);
	return EVD(complement, positive);
    }
    public double[] complement_eigenvalues(int[] subset) {
	return complement_eigenvalues(subset, false);
    }
    public double[] complement_eigenvalues(int[] subset, boolean positive) {
	int[] complement = complement(subset,n);
	return eigenvalues(complement, positive);
    }

    ////
    // utils

    public void purgeQ() {
	// -1 marks that the original dimension is unknown once the basis is dropped.
	m=-1; Qt=null;
    }
     
    /**
     * A null subset counts as empty and gives 0..n-1. Entries must be distinct and lie in 0..n-1,
     * since res is sized n minus the subset length. For example, {1,3} with n=5 gives {0,2,4}.
     */
    public static int[] complement(int[] subset, int n) {
	if (subset==null) {
	    return complement(new int[0], n);
	}
	boolean[] ineit = new boolean[n];
	for (int i=0,mi=subset.length; i<mi; i++) {
	    ineit[subset[i]] = true;
	}
	int[] res = new int[n-subset.length];
	int k=0;
	for (int i=0; i<n; i++) {
	    if (! ineit[i])
		res[k++] = i;
	}
	return res;
    }

    /**
     * Returns {sum of a_i a_i^T, sum of a_i} over the chosen rows of At.
     */
    private Object[] compute_Bs_sums(int[] subset) {
	double[][] BB=null;
	double[]   sum_a=null;
	int si=subset.length;
	// A subset of length n is taken to be all rows, so entries must be distinct. The caches are
	// copied because callers modify the result in place.
	if (si==n) { // require all n points.
	    if (B==null) {
		B = Linalg.XtX(At);
	    }
	    if (sum_ai==null)
		sum_ai = sumrows(At);
	    BB = Linalg.copy(B);
	    sum_a = Linalg.copy(sum_ai);
	} else if (si==0) {
	    // empty subset: zero matrix and sum
	    BB = new double[r][r];
	    sum_a =  new double[r];
	} else if (si<= n/2+1) {
	    // desired rows less than remaining rows: compute from rows
	    double[][] rows = new double[si][]; 
	    for (int i=0; i<subset.length; i++) {
		rows[i] = At[subset[i]]; 
	    }
	    BB = Linalg.XtX(rows);
	    sum_a = sumrows(rows);
	} else {
	    // compute from complementary sums
	    if (B==null) {
		B = Linalg.XtX(At);
	    }
	    if (sum_ai==null)
		sum_ai = sumrows(At);
	    // Example: with n=10 and 8 rows chosen, the 2-row complement is summed directly and
	    // subtracted from the full totals. A complement is always smaller than half of n, so the
	    // recursion stops at one level.
	    Object[] Bsum_c =
		compute_Bs_sums(complement(subset,n));
	    double[][] complementB = (double[][]) Bsum_c[0];
	    BB = Linalg.diffvecs(B, complementB);
	    double[] complementSum = (double[]) Bsum_c[1];
	    sum_a = Linalg.diffvecs(sum_ai, complementSum);
	}
	return new Object[]{BB, sum_a};
    }

    private static double[] sumrows(double[][] a) {
	int mi=a.length;
	double[] sum = new double[a[0].length];
	for(int i=0;  i<mi; i++) {
	    Linalg.increment(sum, a[i]);
	}
	return sum;
    }


    /**
     * Small demo with five 2-D points, where r becomes 2 and the basis spans the whole plane.
     */
    public static void main(String[] args) {
	double[][] X1 = Linalg.transpose
	    (new double[][]{{1., 2., 3., 4., 5.,},
			    {1., 2., 1., 1., 1.}});
	SubsetEigens si = new SubsetEigens(X1);
	int[] pos={0,1,2,3,4};
	Object[] ev = si.EVD(pos,false);
	double[]   ls  = (double[]) ev[0];
	double[][] Vst = (double[][]) ev[1];
	double[] mu = (double[]) ev[2];
	Mathematica.println("s=",pos);
	Mathematica.println("ls=",ls);
	Mathematica.println("Vst=",Vst);
	Mathematica.println("mu=",mu);
	double[][] X2 = Linalg.transpose
	    (new double[][]{{-2., -1., 0., 1., 2., },
			    {-.2, .8, -.2, -.2, -.2}});
	SubsetEigens si2 = new SubsetEigens(X2);
	double[] hand = new double[]{1.,1.};
	double[][] X3 = Linalg.transpose
	    (new double[][]{{2., 3., 4., 5., 6., }, {2., 3., 2., 2., 2.}});
	//  {1., 2., 1., 1., 1.} + (1,1)
	si = new SubsetEigens(X3);
	pos=new int[]{0,1,2,3,4};
	ev = si.EVD(pos, false, hand);
	ls  = (double[]) ev[0];
	Vst = (double[][]) ev[1];
	mu = (double[]) ev[2];
	Mathematica.println("s=",pos);
	Mathematica.println("ls=",ls);
	Mathematica.println("Vst=",Vst);
	Mathematica.println("mu=",mu);
    }


}
