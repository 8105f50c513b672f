package gardevex;

import java.util.Random;

/**
   Dominant eigens of the cross product of a data file.
   <p> Eigenvectors are orthonormal.
   <p> Algorithm: 
   randomized subspace iteration
   using Gaussian random matrix.
*/
public class DataFileDominantEigens {

/**
   @return default='5' oversample the request for more accurate results
*/
public static int default_p() {
    return 5;
}
/**
   @return default = null basis for orthogonal complement of some sub vector space
*/
public static double[][] default_H() {
    return null;
}
/**
   @return default = 5 number of passes of the random matrix through the data.
*/
public static int default_iters() {
    return 5;
}
/** @return default = myRandom(0) */
public static Random default_R() {
    return ArgsUtils.myRandom(0);
}
/** @return default = 1e-10 */
public static double default_z_epsilon() {
    return 1e-10;
}
/** @return default = true */
public static boolean default_verbose() {
    return true;
}

private static double[] GaussianVector(int k, Random R, double[][] H) {
    double[] x = new double[k];
    for (int i=0; i<k; i++) {
        x[i] = R.nextGaussian();
    }
    // Reducing each start vector against H keeps the random start from carrying the component H
    // removes.
    HouseOrthoBasis.reduce_inplace(x, H);
    return x;
}

/** @return m Gaussian vectors of dim k, each reduced against H. */
private static double[][] GaussianMatrix(int m, int k, Random R, double[][] H) {
    double[][] A = new double[m][];
    for (int i=0; i<m; i++) {
        A[i] = GaussianVector(k, R, H);
    }
    return A;
}

/**
   One pass through the data: each row of R is multiplied by A'*A.
   Rows of R and of the result are reduced against H.

   @param R rows of the current basis
   @param A input data, read once and rewound
   @param H null or orthogonal basis to reduce against
   @return rows of A'*A*R'
*/
private static double[][] onePass(double[][] R, DataFile A, double[][] H) {
    int p = R.length;
    int n = R[0].length;
    double[][] Q_t = new double[p][n];
    int m = A.rows();
    for (int k=0; k<p; k++) {
        // The rows of R are reduced in place, so the caller's matrix is changed.
        HouseOrthoBasis.reduce_inplace(R[k], H);
    }
    for (int i=0; i<m; i++) {
        SparseVector mu = A.nextSparseVector();
        for (int k=0; k<p; k++) {
            // z is entry i of A*r, and adding z*mu over all rows sums mu'*(mu*r), giving A'*A*r
            // while reading the data once for all p vectors.
            double z = SparseVector.dot(mu, R[k]);
            SparseVector.addlin(Q_t[k], z, mu);
        }
    }
    // Rewinding lets the next pass, or computeW, start again from the first row.
    A.rewind();

    for (int k=0; k<p; k++) {
        HouseOrthoBasis.reduce_inplace(Q_t[k], H);
    }

    return Q_t;
}

/**
   One pass followed by orthonormalization.
*/
private static double[][] oneIter(double[][] Q_t, DataFile A, double[][] H, double z_epsilon) {
    double[][] S = onePass(Q_t, A, H);
    // S must not be used after this call. Rows that are nearly dependent under z_epsilon can be
    // dropped, so the result may have fewer rows.
    S = HouseOrthoBasis.Qt_OrthoBasis_destroy_input(S, z_epsilon);
    return S;
}

/**
   @param k number of rows of the random start matrix
   @param iters number of iterations
*/
private static double[][] computeQt(DataFile A, int k, double[][] H, int iters, Random R, double z_epsilon, boolean verbose) {
    // errexit is called before any data is read.
    if (k <= 0) Errors.errexit("k=" + k + " must be positive in computeQt");
    int n = A.cols();
    double[][] Q_t = GaussianMatrix(k, n, R, H);
    for (int iter=1; iter<=iters; iter++) {
        Q_t = oneIter(Q_t, A, H, z_epsilon);
        // The basis vanished, so further passes have nothing to multiply.
        if (Q_t.length == 0) return Q_t; // no basis vectors left
        if (verbose) System.out.println("finished iteration " + iter);
    }
    return Q_t;
}

/**
   W = Q*A'*A*Q'
*/
private static double[][] computeW(double[][] Q, DataFile A, double[][] H) {
    int m = Q.length;
    for (int i=0; i<m; i++) {
        // The rows of Q are reduced in place, which changes the caller's Q_t.
        HouseOrthoBasis.reduce_inplace(Q[i], H);
    }
    double[][] W = new double[m][m];
    int n = A.rows();
    for (int i=0; i<n; i++) {
        SparseVector mu = A.nextSparseVector();
        // wa = Q*mu. Summing wa*wa' over all rows gives Q*A'*A*Q', but only the lower triangle is
        // written here.
        double[] wa = SparseVector.dot(Q, mu);
        Linalg.incrementOuterLower(W, wa);
    }
    A.rewind();
    // Mirroring the lower triangle makes W fully symmetric before the eigen solve.
    Linalg.ReflectLower(W);
    return W;
}

/**
 * Orthonormal rows approximately spanning the dominant eigenvectors of A'*A.
 *
 * @param k number of rows requested, capped at min(rows, cols) of A
 * @param R Random number generator
 * @return Q_t, one basis vector per row
 */
public static double[][] Q_approx_span_Y(DataFile A, int k, double[][] H, int iters, Random R, double z_epsilon, boolean verbose) {
    int n = A.cols();
    int m = A.rows();
    // The rank of A'*A is at most min(rows, cols). For example, with 3x4 data and a request of 8,
    // k becomes 3.
    int k_prime = (n < m) ? n : m;
    if (k > k_prime) k = k_prime;
    double[][] Q_t = computeQt(A, k, H, iters, R, z_epsilon, verbose);
    return Q_t;
}

/**
   @param R Random number generator
   @param A dim m, n
   @return x.[0]=eigenvectors of A'*A, one per row
   @return x.[1]=(sigma) singular values
   @return x.[2]=rows of A*v_i/sigma_i, each of length m
*/
public static Object[] svd(DataFile A, int k, int p, double[][] H, int iters, Random R, double z_epsilon, boolean verbose) {
    Object[] y = eigensystem(A, k, p, H, iters, R, z_epsilon, verbose);
    double[] eigens = (double[]) y[0];
    double[][] eigenvectors = (double[][]) y[1];
    int kk = eigens.length;
    int m = A.rows();
    // sigma is the same array as eigens, so the eigenvalues are overwritten by singular values.
    double[] sigma = eigens;
    double[][] VT = new double[kk][];
    for (int i=0; i<kk; i++) {
        double eigen_i = eigens[i];
        // A non-positive eigenvalue gets sigma 0, which avoids a square root of a negative number
        // and a division by zero.
        if (eigen_i <= 0) {
            sigma[i] = 0; 
            VT[i] = new double[eigenvectors[i].length];
        } else {
            sigma[i] = Math.sqrt(eigen_i);
            double eigen_inv = 1 / sigma[i];
            VT[i] = Linalg.scale(eigen_inv, eigenvectors[i]);
        }
    }

    // project each data row onto the scaled eigenvectors
    double[][] UT = new double[kk][m];
    for (int i=0; i<m; i++) {
        SparseVector mu = A.nextSparseVector();
        for (int k_prime=0; k_prime<kk; k_prime++) {
            // UT[k][i] is data row i dotted with v_k/sigma_k.
            UT[k_prime][i] = SparseVector.dot(mu, VT[k_prime]);
        }
    }
    A.rewind();

    return new Object[] {eigenvectors, sigma, UT};
}

public static Object[] svd(DataFile A, int k, double[][] H, boolean verbose) {
    return svd(A, k, default_p(), H, default_iters(), default_R(), default_z_epsilon(), verbose);
}

public static Object[] svd(DataFile A, int k, boolean verbose) {
    return svd(A, k, (double[][]) null, verbose);
}

/**
   The eigenvectors are orthonormal.

   @param H = null or an orthogonal basis for a rank deficit sub vector space
   @return Object[].0 := (eigenvalues)
   @return Object[].1 := (eigenvectors of W applied to Q_t)
*/
public static Object[] eigensystem(DataFile A, int k, int p, double[][] H, int iters, Random R, double z_epsilon, boolean verbose) {
    // Oversampling requests k+p rows and keeps only k. For example, k=3 and p=5 requests 8.
    double[][] Q_t = Q_approx_span_Y(A, k+p, H, iters, R, z_epsilon, verbose);
    if (Q_t.length < k+p) {
        // A is low rank
        if (Q_t.length < k) {
            k = Q_t.length;
            p = 0;
        } else {
            p = k - Q_t.length;
        }
    }
    // With no basis left, the result is empty arrays rather than an error.
    if (k == 0) return new Object[] {new double[0], new double[0][]};
    double[][] W = computeW(Q_t, A, H);
    double[] eigens = new double[W.length];
    JamaEigens.eigensDestroyM(eigens, W); // now W holds the eigenvectors and eigens the eigenvalues

    double[][] E = W;

    // This maps the eigenvectors of W from Q_t coordinates back into the columns of A.
    double[][] Q_k = Linalg.dot(E, Q_t);

    double[] l = null;
    double[][] C = null;
    if (p==0) {
        l = eigens;
        C = Q_k;
    } else {
        // Only the first k eigenpairs are kept, and the p oversampled ones are dropped.
        l = new double[k];
        C = new double[k][];
        for (int i=0; i<k; i++) {
            l[i] = eigens[i];
            C[i] = Q_k[i];
        }
    }

    if (verbose) {
        Mathematica.println("l=", l);
    }

    return new Object[] {l, C};
}

/**
   @return Object[].0 := (eigenvalues)
   @return Object[].1 := (eigenvectors scaled by the square roots of the eigenvalues)
*/
public static Object[] reducedRank(DataFile A, int k, int p, double[][] H, int iters, Random R, double z_epsilon, boolean verbose) {
    Object[] y = eigensystem(A, k, p, H, iters, R, z_epsilon, verbose);
    double[] l = (double[]) y[0];
    double[][] C = (double[][]) y[1];
    // scale each eigenvector by the square root of its eigenvalue
    int kk = l.length;
    for (int i=0; i<kk; i++) {
        // Negative eigenvalues are clamped to 0 before the square root.
        double l_sqrt = (l[i] <= 0) ? 0 : Math.sqrt(l[i]);
        Linalg.scaleInplace(l_sqrt, C[i]);
    }
    return new Object[] {l, C};
}

public static void main(String[] argv) {
    double[][] M = new double[][] {
        {1, 2, 3, 4}, 
        {5, 6, 7, 8}, 
        {9, 10, 11, 12}
    };
    // This is 3x4 data, so k=3 is already at the cap min(3,4).
    Object[] y = svd(new MemoryDataFile(M), 3, default_p(), default_H(), default_iters(), default_R(), default_z_epsilon(), true); 
    double[][] U = (double[][]) y[0];
    double[] s = (double[]) y[1];
    double[][] V = (double[][]) y[2];
    Mathematica.println("U=", Linalg.transpose(U));
    Mathematica.println("s=", s);
    Mathematica.println("V=", Linalg.transpose(V));
}

}
