package gardevex;

/**
 *  finds rank revealing factorization using Householder reflections
 *
 *
 */
public class HouseQRP {
    private static double EPS = 1e-12;

    public static Object[] QRP_inplace(double[][] SZ) {
        return QRP_inplace(null, null, SZ, Integer.MAX_VALUE, EPS);
    }

    public static Object[] QRP_inplace(double[][] SZ, int maxrank) {
        return QRP_inplace(null, null, SZ, maxrank, EPS);
    }

    public static Object[] QRP_inplace(double[][] SZ, double eps) {
        return QRP_inplace(null, null, SZ, Integer.MAX_VALUE, eps);
    }

    public static Object[] QRP_inplace(double[][] SZ, int maxrank, double eps) {
        return QRP_inplace(null, null, SZ, maxrank, eps);
    }

    public static Object[] QRP_inplace(int[] constraints, double[][] SZ,
                                       int maxrank, double eps) {
        return QRP_inplace(null, constraints, SZ, maxrank, eps);
    }

    /**
     * Pivoted Householder factorization of the rows of SZ, overwritten in place. d is the row
     * length, Z the row count, and at most min(maxrank, d, Z) rows are chosen. Returns {house
     * vectors, pivot row indices, R}, all cut to the number of steps taken.
     */
    public static Object[] QRP_inplace(int[] preset_pivots,
                                       int[] constraints, double[][] SZ,
                                       int maxrank, double eps) {
        final int d = SZ[0].length;

        final int Z = SZ.length;
        if (maxrank > d) {
            maxrank = d;
        }
        if (maxrank > Z) {
            maxrank = Z;
        }
        // Only rows listed in constraints may become pivots; the other rows keep a zero running
        // norm. Listing an index twice is harmless.
        boolean[] constraint_flags = null;
        if (constraints != null) {
            constraint_flags = new boolean[Z];
            for (int i : constraints) {
                constraint_flags[i] = true;
            }
        }
        boolean[] found = new boolean[Z];
        // col2_sums[i] is the squared length still left in row i past the columns already fixed.
        // Each step subtracts the square of the entry that lands in column p.
        final double[] col2_sums = new double[Z];
        for (int i = 0; i < Z; i++) {
            if (constraint_flags == null || constraint_flags[i]) {
                col2_sums[i] = Linalg.norm2(SZ[i]);
            }
        }

        double[][] house_vecs = new double[maxrank][];
        final int[] pivots = new int[maxrank];
        for (int p = 0; p < maxrank; p++) {
            int next_pivot = -1;
            double max_col2 = 0;
            boolean preset = false;
            // Preset pivots are used first, in order. Once they run out, the row with the largest
            // remaining length is chosen.
            if (preset_pivots == null || p >= preset_pivots.length) {
                // find MaxCol2
                next_pivot = selectMaxNorm2(constraint_flags, found,
                                            col2_sums);
            } else {
                // use preset next_pivot
                next_pivot = preset_pivots[p];
                preset = true;
            }
            if (next_pivot < 0) {
                Errors.errprnt(
                        "si negative ? most likely wrong args " +
                        next_pivot);
            }
            // A negative index, meaning no eligible row is left, gives 0 here, so the greedy path
            // stops just below.
            max_col2 = next_pivot >= 0 ? col2_sums[next_pivot] : 0;
            // Preset pivots skip the eps test and are reflected even if nearly zero. On stopping
            // at step p the results are cut to p entries, so R is p x p.
            if (!preset && max_col2 < eps) {
                //done
                final double[][] house_vecs2 = new double[p][];
                final int[] pivots2 = new int[p];
                for (int k = 0; k < p; k++) {
                    house_vecs2[k] = house_vecs[k];
                    pivots2[k] = pivots[k];
                }

                final double[][] R = head(SZ, pivots2);
                return new Object[] {
                    house_vecs2, pivots2, R};
            }

            // The size passed is d - p, the number of columns from p on.
            final double[] v = House.houseVector(SZ[next_pivot],
                    d -
                    p);
            house_vecs[p] = v;
            //update unused subset of SZ
            for (int j = 0; j < Z; j++) {
                if (!found[j]) {
                    House.P_dot_x_inplace(v, SZ[j]);
                    double pj = SZ[j][p];
                    col2_sums[j] -= pj * pj;
                }
            }
            //Leave SZ in partially LQ factored state by zeroing
            //out row[i=next_pivot] past col p+1
            final double[] row = SZ[next_pivot];
            for (int j = p + 1; j < d; j++) {
                row[j] = 0;
            }
            found[next_pivot] = true;
            pivots[p] = next_pivot;
        }
        final double[][] R = head(SZ, pivots);
        return new Object[] {
            house_vecs, pivots, R};
    }

    /**
     * return max norm2 index of rows not yet flagged as found,
     * permitted by `constraints'
     *
     * @param constraints boolean[] maybe null
     * @param found boolean[] never null
     * @param col2_sums double[]
     * @return int
     */
    private static int selectMaxNorm2(
            boolean[] constraints, boolean[] found,
            double[] col2_sums) {
        //find MaxCol2
        int max_coli = -2;
        final int Z = found.length;
        double max_col2 = Double.NEGATIVE_INFINITY;
        // Returns -2 when no row is both unfound and permitted. The strict > keeps the lowest
        // index on ties, and a NaN sum is never chosen.
        for (int i = 0; i < Z; i++) {
            if (!found[i]) {
                if (constraints == null || constraints[i]) {
                    if (col2_sums[i] > max_col2) {
                        max_col2 = col2_sums[i];
                        max_coli = i;
                    }
                }
            }
        }
        return max_coli;
    }

    /**
     * extract upper triangular part of pivot rows of QR fractored matrix
     *
     * @param SZ double[][] thin QR factored in place
     * @param pivots int[] 0-th index of fully factored rows in SZ
     * @return double[][]
     */
    private static double[][] head(double[][] SZ, int[] pivots) {
        // Column i of R is the first i+1 entries of the i-th pivot row. With pivots {2,0}:
        // R[0][0]=SZ[2][0], R[0][1]=SZ[0][0], R[1][1]=SZ[0][1]; entries below the diagonal stay 0.
        final int p = pivots.length;
        final double[][] R = new double[p][p];
        for (int i = 0; i < p; i++) {
            final int s = pivots[i];
            for (int k = 0; k <= i; k++) {
                R[k][i] = SZ[s][k];
            }
        }
        return R;
    }

    /**
     * x=argmin| A x -b |; b is destroyed
     *
     * @param d int = cols of A
     * @param A_QRP_parts Object[] from QRP
     * @param b double[] == the_vec
     * @return double[] solution vector d in length
     */
    public static double[] basic_solution_destroys_y(int d,
            Object[] A_QRP_parts,
            double[] b, double eps) {
        final double[][] house_vec = (double[][]) A_QRP_parts[0];
        final int[] pivots = (int[]) A_QRP_parts[1];
        final double[][] R = (double[][]) A_QRP_parts[2];
        // b is overwritten by Q-transpose times b; R x1 = b1 is then solved for the pivot
        // coefficients.
        final double[] b1 = HouseOrthoBasis.Qt_dot_x_destroy_x(
                house_vec,
                b);
        final double[] x1 = TriangMatrix.Rinv_dot(R, b1);
        final double[] x = new double[d];
        final int m = pivots.length;
        // Coefficients are scattered back to their pivot row indices. Positions never chosen as
        // pivots stay 0, which is what makes the solution basic.
        for (int i = 0; i < m; i++) {
            x[pivots[i]] =
                    x1[i];
        }
        return x;
    }

    /**
     * x1=argmin| A1 x1 -b1 | A1 is destroyed by QRP factorization
     *
     * @param X double[][] cols=1 to N constrain samples all of length M
     * @param y double[] M -D rhs vector
     * @return double[] N -D solution vector
     */
    public static double[] basic_solution_destroys_args(double[][] X,
            double[] y,
            double eps) {
        // The rows of X act as the columns of A. X is overwritten by the factorization and y by
        // the solve.
        return basic_solution_destroys_y(X.length,
                                         QRP_inplace(X, eps),
                                         y, eps);
    }

    public static double[][] basic_solution_destroys_args(double[][] X,
            double[][] Y,
            double eps) {
        final int d = X.length;
        // Factored once and reused for every right-hand side; each Y[i] is overwritten.
        final Object[] A_QRP_parts = QRP_inplace(X, eps);
        final int D = Y.length;
        double[][] X1 = new double[D][];
        for (int i = 0; i < D; i++) {
            X1[i] =
                    basic_solution_destroys_y(d, A_QRP_parts, Y[i], eps);
        }
        return X1;
    }

    /**
     *
     * @param B double[][] = M x N (rhs)
     * @param C double[][] = Z x N (lhs)
     * @return double[][] = BpinvC
     */
    public static double[][] mat_times_pinverse_of_mat(double[][] B,
            double[][] C) {
        Mathematica.println("B=", B);
        Mathematica.println("C=", C);
        final double[][] C1 = Linalg.copy(C); // Z x N, its rows the columns of the system
        // Each row of B is solved against C, whose copy the factorization overwrites. B goes through Linalg.copy because the
        // solve overwrites every right-hand side it is given.
        final double[][] C1_star = basic_solution_destroys_args(C1,
                Linalg.copy(B),
                EPS);
        return C1_star;
    }

    /**
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        final double[][] SZ = new double[][] {
                             {1, 2},
                             {3, 4}
        };

        final double[][] C = new double[][] {
                             {1, 1},
                             {0, 0}
        };

        Mathematica.println(mat_times_pinverse_of_mat(SZ, C));

    }
}
