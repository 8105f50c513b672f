package gardevex;

/** This class computes the eigenvalues of X_S for *any* subset S,
    where X_S is the select sub-matrix of X.
    Algorithm: a submatrix X_S^tX_S is a sum over the selected rows
    of A.

    We may or may not want to centralize,
    i.e., subtract out the *mean* of the selected rows
    from A_S^tA_S.  The row sums are cached so the mean can be
    subtracted from the result of each call in only O(r^2).
*/ 
public class SubsetEigenvalues {

    /** r = # of columns in A
     */
    private int r;

    /** n = # rows in A, X 
     */
    private int n;

    /* A = X^t projected onto a subspace of dimension r.
     */
    private double[][] At;

    /** B = A^tA matrix (not always computed)
     */
    private double[][] B;
        
    /** sum of the rows of A (not always
        computed)
     */
    private double[] sum_ai;
    
    public double[][] At() { return At; }
        
    private double epsilon_zero_evalue = 1e-11;

    /**
     * Matching ignores case. Any other string, such as "noncentralized", gives the plain A_S^tA_S;
     * a null mode throws.
     */
    private static boolean is_centralized (String mode) {
        return (mode.equalsIgnoreCase ("centralize")
                || mode.equalsIgnoreCase ("centralized")
                || mode.equalsIgnoreCase ("useMean")
                || mode.equalsIgnoreCase ("mean")
                || mode.equalsIgnoreCase ("c"));
    }

    /**
     * Reads all n rows once to project them onto the span U, then rewinds so the file can be read
     * again.
     */
    private void set_from_X (DataFile Xt, int k) {
        int r = Xt.cols();
        int n = Xt.rows();
        if (r == 0 || n == 0) {
            Errors.errexit ("DataFile has no data");
        }
        // k is clamped to min(k, cols, rows); e.g. 5 columns, 2 rows and k = 5 give k = 2.
        if (k > r) {
            k = r;
        }
        if (k > n) {
            k = n;
        }
        double[][] U = DataFileDominantEigens.Q_approx_span_Y (Xt, k,
                                                               null,
                                                               DataFileDominantEigens.default_iters(), 
                                                               DataFileDominantEigens.default_R(),
                                                               DataFileDominantEigens.default_z_epsilon(),
                                                               true);
        double[][] A = new double[n][];
        for (int i = 0; i < n; i++) {
            SparseVector ai = Xt.nextSparseVector();
            A[i] = SparseVector.dot (U, ai);
        }
        Xt.rewind();
        set_from_A (A);
    } /* end of set_from_X (DataFile) */

    private void set_from_X (double[][] Xt, int k) {
        int r = Xt[0].length;
        int n = Xt.length;
        if (r == 0 || n == 0) {
            Errors.errexit ("Matrix has no data");
        }
        if (k > r) {
            k = r;
        }
        if (k > n) {
            k = n;
        }
        // QRP_inplace overwrites its matrix, so it is handed a copy of Xt.
        double[][] U = (double[][]) HouseQRP.QRP_inplace (null, null,
                                                          Linalg.copy (Xt),
                                                          k, 1E-12)[0];

        double[][] A = new double[n][];
        for (int i = 0; i < n; i++) {
            // Each row is copied before the in-place transform, which leaves the caller's Xt
            // unchanged.
            A[i] = Linalg.copy (Xt[i]);
            HouseOrthoBasis.Qt_dot_x_inplace (U, A[i]);
        }
        set_from_A (A);
    } /* set_from_X (double[][], int k) */

    /**
     * A is kept by reference, not copied. B and sum_ai are derived from it, so they are cleared
     * here and rebuilt only when needed. A needs at least one row.
     */
    private void set_from_A (double[][] A) {
        r = A[0].length;
        n = A.length;
        At = A;
        B = null;
        sum_ai = null;
    }

    public SubsetEigenvalues (DataFile Z) {
        set_from_X (Z, Z.cols());
    }

    public SubsetEigenvalues (DataFile Z,
                              int k) { // subspace_dimension
        set_from_X (Z, k);
    }

    public SubsetEigenvalues (double[][] Z) {
        // k starts at the row count and is then clamped to min(rows, cols).
        set_from_X (Z, Z.length);
    }

    public SubsetEigenvalues (double[][] Z,
                              int k) { // subspace_dimension
        set_from_X (Z, k);
    }

    /** 
        @param A = the already projected rows; Z is not used.
    */
    public SubsetEigenvalues (double[][] Z, double[][] A) {
        // Z is ignored; A is taken as already projected.
        set_from_A (A);
    }
    
    /** Eigenvalues of A_S^tA_S for the subset s of rows,
        optionally centralized.
    */
    public double[] eigenvalues (int[] s, String mode) {
        boolean centralize = is_centralized (mode);
        Object[]  oa = compute_Bs_sums (s, centralize);

        // convenience:
        double[][] Bs = (double[][]) oa[0];
        double[] sums = null;
        if (centralize) {
            sums = (double[]) oa[1];
        }

        if (centralize) {
            // s must be non-empty when centralizing, since s.length is the divisor. Worked example
            // with one column and rows 1 and 3: Bs = 10, sums = 4, mean = 2, and 10 - 2*4 = 2 =
            // (1-2)^2 + (3-2)^2.
            double[] lazy_mean = Linalg.scale (1.0 / s.length, sums);

            // Bs - mean * sums^T, i.e. subtract the mean outer product
            Linalg.negate (sums);
            Linalg.incrementOuter (Bs, lazy_mean, sums);
        }
        // The solver destroys Bs, which is why compute_Bs_sums copies the cached B rather than
        // returning it.
        return (MDEigens.eigenvalues_destroy_matrix 
                  (Bs));

    } // eigenvalues (int[] s, String mode)

    /** Non-centralized eigenvalues of the subset.
    */
    public double[] eigenvalues (int[] s) {
        return eigenvalues (s, "noncentralized");
    }

    public double[] complement_eigenvalues (int[] s) {
        return complement_eigenvalues (s, "noncentralized");
    }

    /** This version handles the case when we need to
        get the complement of s.
    */
    public double[] complement_eigenvalues (int[] s, String mode) {

        return eigenvalues (complement (s, n), mode);

    } // complement_eigenvalues (int[] s, String)

    /**
     * Entries of s must be distinct and in [0, n), or an index goes out of bounds. The output is
     * ascending; e.g. n = 5 and s = {1, 3} give {0, 2, 4}.
     */
    private static int[] complement (int[] s, int n) {
        // the mask corresponds to range()
        boolean[] mask = new boolean [n];
        // initializes automatically to false
        for (int i = 0; i < s.length; i++) {
            mask[s[i]] = true;
        }
        int[] s2 = new int[n - s.length];
        int k = 0;
        for (int i2 = 0; i2 < n; i2++) {
            if (! mask[i2]) {
                s2[k++] = i2;
            }
        } 
        return s2;
    } /* compute complement */

    /** Returns the pair (Bs = As^t*As, sums of the rows of As),
        where sums is only computed when centralizing.
    */
    private Object[] compute_Bs_sums (int[] s,
                                      boolean lazy_centralization) {
        // Work stays near n/2 rows at most: small subsets are summed directly, and large ones are
        // the full B minus their complement. Entries of s are taken as distinct. Case (a) checks
        // only the length and never the entries.
        double[][] Bs = null;
        double[] sums = null;
        // B and sum_ai are cached on first use. Only copies leave this method, so callers cannot
        // alter the caches.
        if (s.length == n) {
            // case (a) 
            if (B == null) {
                B = Linalg.XtX (At);
            }
            Bs = Linalg.copy (B);
            if (lazy_centralization) {
                if (sum_ai == null) {
                    sum_ai = sumrows (At);
                }
                sums = Linalg.copy (sum_ai);
            }
        } else if (s.length == 0) {
            // case (b):
            // empty subset, Java zero-initializes the arrays
            Bs = new double[r][r];
            if (lazy_centralization) {
                sums = new double[r];
            }
        } else if (s.length <= n/2 + 1) { 
            // case (c):
            // Get the appropriate rows of At, second dim is all.
            double[][] As = new double[s.length][];
            for (int i = 0; i < s.length; i++) {
                // Rows are aliased, not copied.
                As[i] = At[s[i]];
            }
            Bs = Linalg.XtX  (As);
            if (lazy_centralization) {
                sums = sumrows (As);
            }
        } else {
            // case (d): subtract the complement from the whole
            Object[] oa = compute_Bs_sums (complement (s, n), 
                                           lazy_centralization);
            // Convenience aliases:
            double[][] Bt = (double[][]) oa[0];
            // The complement has fewer than n - n/2 - 1 rows, so the recursion ends in case (b) or
            // (c). For example, n = 5 and |s| = 4 leave a complement of 1 row.
            double[] sums_t = null;

            if (B == null) {
                B = Linalg.XtX (At);
            }
            Bs = Linalg.diffvecs (B, Bt);
        
            if (lazy_centralization) {
                sums_t = (double[]) oa[1];
                if (sum_ai == null) {
                    sum_ai = sumrows (At);
                }
                sums = Linalg.diffvecs (sum_ai, sums_t);
            }
        }
        return new Object[] {Bs, sums};
    }  // compute_Bs_sums (int[] s) 
    

    /** sum of the rows of At 
     */
    private static double[] sumrows (double[][] At) {
        // At needs at least one row, since the width is taken from At[0].
        int n = At.length;
        int r = At[0].length;
        double[] sums = new double[r];
        for (int i = 0; i < n; i++) {
            Linalg.increment (sums, At[i]);
        }
        return sums;
    } /* sum rows */

    //
    //   MAIN
    //

    public static void main (String[] argv) {
        double[][] Z = new double[][]
            { {1, 2, 3, 4, 5},
              {1, 2, 1, 1, 1},               
            };
        Mathematica.println ("X=", Z);
        // The rows of A are the five points, each with two coordinates.
        double[][] A = Linalg.transpose (Z);

        // k = Z.length = 5 is clamped to the 2 columns.
        SubsetEigenvalues evs = new SubsetEigenvalues (A);
        int[] s = new int[] {0, 2, 4};
        double[] ls = evs.eigenvalues (s,
                                       "centralize");
        Mathematica.println ("s=", s);
        Mathematica.println ("ls=", ls);
        s = new int[] {1, 3};
        // The complement of {1, 3} among 5 rows is {0, 2, 4}, so this repeats the previous query.
        ls = evs.complement_eigenvalues (s,
                                         "centralized");
        Mathematica.println ("s=", s);
        Mathematica.println ("ls=", ls);

        Z = new double[][]
            { {-2, -1, 0, +1, +2},
              { 0,  1, 0,  0,  0},               
            };
        Mathematica.println ("X=", Z);
        A = Linalg.transpose (Z);

        evs = new SubsetEigenvalues (A);
        s = new int[] {0, 2, 4};
        ls = evs.eigenvalues (s,
                              "noncentralized");
        Mathematica.println ("s=", s);
        Mathematica.println ("ls=", ls);
        s = new int[] {1, 3};
        ls = evs.complement_eigenvalues (s,
                                         "noncentralized");
        Mathematica.println ("s=", s);
        Mathematica.println ("ls=", ls);

        // Writes a file named junk.transpose in the working directory, then runs the same queries
        // through the DataFile constructor.
        DataFileCreate.write ("junk.transpose", "nothing", A);
        DataFile Xt = DataFile.create ("junk.transpose");
        evs = new SubsetEigenvalues (Xt);
        s = new int[] {0, 2, 4};
        ls = evs.eigenvalues (s,
                              "noncentralized");
        Mathematica.println ("s=", s);
        Mathematica.println ("ls=", ls);
        s = new int[] {1, 3};
        ls = evs.complement_eigenvalues (s,
                                         "noncentralized");
        Mathematica.println ("s=", s);
        Mathematica.println ("ls=", ls);
    } // main
    
} // class SubsetEigenvalues
