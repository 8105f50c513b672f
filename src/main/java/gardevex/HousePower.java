package gardevex;

import java.util.ArrayList;
import java.util.Random;

/** the power method for the leading eigenpairs of a symmetric matrix,
 * in which Householders are used as orthonormal basis vectors
 */
public class HousePower {
    /**
     * When on, each iteration also computes Ritz values and prints them.
     */
    private static boolean DEBUG = true;
  
    /**
     * Overwritten by power and powerRitz and read by orthogonalizeHouse, so the last z set applies
     * to every later call.
     */
    private static double EPSILON = 1e-12;

    public static int default_p () {return 5;}
    public static int default_iters () {return 5;}
    public static Random default_R() {
	return ArgsUtils.myRandom(0);
    }
    public static double default_z_eps () {
	return 1e-12;
    }

      /**
       * Keeps the first k values and rows; rows are shared, not copied. A k at or above y.length
       * returns X itself.
       */
      private static Object[] trim (int k, Object[] X) {
	  double[] y = (double[]) X[0];
	  if (y.length <= k) return X;
	  double[][] V = (double[][]) X[1];
	  double[] yk = new double[k];
	  double[][] Vk = new double[k][];
	  for (int i = 0; i < k; i++) {
	      yk[i] = y[i];
	      Vk[i] = V[i];
	  }
	  return new Object[] { yk, Vk };
    }

    /**
     * Rows whose squared remainder falls below length times EPSILON are dropped, so fewer than
     * x.length vectors can result.
     */
    private static ArrayList<double[]> orthogonalizeHouse (double[][] x) {
	return HouseOrthoBasis.H_OrthoBasis_destroy_input(x, EPSILON);
    }

    private static double[][] GaussianMatrix (int p, int d, Random R) {
	double[][] a = new double[p][d];
	for (int i = 0; i < p; i++) {
	    for (int j = 0; j < d; j++) {
		a[i][j] = R.nextGaussian();
	    }
	}
	return a;
    }

    private static Object[] exact_destroy_input (double[][] a) {	
	double[] l = new double[a.length];
	Eigens.eigens(l, a);
	return new Object[]{ l, a };
    }

    /**
     * Copies first so a0 is kept.
     */
    private static Object[] exact(double[][] a0) {
	double[][] a = Linalg.copy(a0);
	return exact_destroy_input(a);
    }

    /** returns B * Q */
    private static double[][] B_dot_Q (ArrayList<double[]> H, double[][] B) {
	int B_len = B.length;
	double[][] BQ = new double[B_len][];
	for (int i = 0; i < B_len; i++) {
	    // Each row gets Q' applied to a copy and is cut to H.size() entries, so BQ is B.length by
	    // H.size().
	    BQ[i] = HouseOrthoBasis.Qt_dot_x_destroy_x(H, Linalg.copy(B[i]));
	}
	return BQ;
    }

    private static ArrayList<double[]> onePowerIter (ArrayList<double[]> Q, double[][] B) {
	double[][] BQ = B_dot_Q(Q, B);
	// this is basically transpose(factor(transpose(BQ)))
	ArrayList<double[]> QQ = orthogonalizeHouse( Linalg.transpose(BQ) );
	// QQ may hold fewer vectors than Q if a column of BQ became negligible.
	return QQ;
    }

    private static Object[] Ritz (ArrayList<double[]> Q, double[][] A) {
	double[][] B = Linalg.transpose(B_dot_Q(Q, A));
	int B_len = B.length;
	double[][] BBt = new double[B_len][];
	for (int i = 0; i < B_len; i++) {
	    BBt[i] = HouseOrthoBasis.Qt_dot_x_destroy_x(Q, B[i]);
	}
	// Symmetrized before the eigen solve so rounding differences between the two triangles do not
	// carry into it.
	Linalg.symmetrizeInplace(BBt);
	// eigenvectors are left in BBt
	Object[] X = exact_destroy_input(BBt);
	double[][] iQ = HouseFactored.Q1t(Q);
	// Rows of BBt, now eigenvectors, times Q1t give eigenvector estimates of length d.
	double[][] UU = Linalg.dot(BBt, iQ);
	return new Object[]{X[0], UU};
    }	

    public static Object[] power (double[][] A, double[][] R, int power_iters, double z) {
	// Must be set before the first orthogonalizeHouse call, which reads it.
	EPSILON = z;
	ArrayList<double[]> Q = orthogonalizeHouse(R);
	for (int i = 0; i < power_iters; i++) {
	    Q = onePowerIter(Q, A);
	    if (DEBUG) {
		double[] scores =
		    new double[]{5.21432, 2.46081};
		// Compares the first two Ritz values (fewer if fewer are kept) with the eigenvalues
		// expected for the matrix in main.
		Object[] X = trim(2, Ritz(Q, A));
		double[] l = (double[]) X[0];
		Mathematica.println(i + ", " + Linalg.dist2(l, scores) + " power=", l);
	    }
	}
	// With power_iters 0 this gives the Ritz pairs of the start basis.
	return Ritz(Q, A);
    }

    /** use this when d is large, and k is small relative to d */
    public static Object[] power (double[][] A, int k, int p, Random R, int power_iters, double z) {
	int d = A.length;
	// Once k+p reaches d the full decomposition is used instead, for example d = 3, k = 2, p = 1.
	if (k + p >= d) return trim(k, exact(A));
	// The start basis has k+p Gaussian rows of length d; the p extra rows go beyond the k pairs
	// returned.
	double[][] Rt = GaussianMatrix (k + p, d, R);
	 return trim(k, power(A, Rt, power_iters, z));
    }
    
    public static Object[] power (double[][] A, int k, int p, int power_iters, double z) {
	return power(A, k, p, default_R(), power_iters, z);
    }

    public static Object[] powerRitz (double[][] A, double[][] Rt, int power_iters, double z) {
	EPSILON = z;
	ArrayList<double[]> Q = orthogonalizeHouse(Rt);
	// The loop runs power_iters - 1 times and the step after it adds one more, giving power_iters
	// products with A; each round restarts from the orthogonalized Ritz vectors.
	for (int i = 0; i < power_iters - 1; i++) {
	    Object[] X = Ritz(onePowerIter(Q, A), A);
	    if (DEBUG) {
		double[] l = (double[]) trim(2, X)[0];
		double[] scores =
		    new double[]{5.21432, 2.46081};
		Mathematica.println(i + ", " + Linalg.dist2(l, scores) + " ritz=", l);
	    }
	    Q = orthogonalizeHouse((double[][]) X[1]);
	}
	// power_iters of 0 or less goes to errexit.
	if (power_iters > 0) {
	    return Ritz(onePowerIter(Q, A), A);
	}
	else Errors.errexit("call to powerRitz with iters=0");
	return null;
    }

    /** use this when d is large, and k is small relative to d */
    public static Object[] powerRitz (double[][] A, int k, int p, Random R, int power_iters, double z) {
	int d = A.length;
	if (k + p >= d) return trim(k, exact(A));
	double[][] Rt = GaussianMatrix (k + p, d, R);
	 return trim(k, powerRitz(A, Rt, power_iters, z));
    }
    
    public static Object[] powerRitz (double[][] A, int k, int p, int power_iters, double z) {
	return powerRitz(A, k, p, default_R(), power_iters, z);
    }
    
    public static void main (String[] Args) {
	double[][] R = new double[][] {{1, 0, 0}, {0, 1, 0}};
	double[][] A = new double[][] { {2, 1, 1 }, {1, 3, 1}, {1, 1, 4 } };
	int k = 2, p = 0;
	// Args[0] must hold the iteration count.
	int power_iters = Integer.parseInt(Args[0]);
	// expected eigenvalues: 5.21432, 2.46081
	double[] l;
	double[][] Vt;
	{
	    Object[] X = power(A, k, p, power_iters, default_z_eps());
	    l = (double[]) X[0];
	    Vt = (double[][]) X[1];
	    Mathematica.println("power l=", l);
	    Mathematica.println("power Vt=", Vt);
	}
	{
	    Object[] X = powerRitz(A, k, p, power_iters, default_z_eps());
	    l = (double[]) X[0];
	    Vt = (double[][]) X[1];
	    Mathematica.println("powerRitz l=", l);
	    Mathematica.println("powerRitz Vt=", Vt);
	}
    }
}
