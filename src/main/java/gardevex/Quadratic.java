/*
 * Solves small quadratic programs whose solution components are bounded below by zero and
 * optionally above by a limit, by building the matrices that QuadProg takes. The regularized
 * variants first add gamma to the diagonal of C, on a copy or on the caller's matrix, then call
 * the plain solvers. A QuadProg argument error comes back as a null result.
 */
package gardevex;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

public class Quadratic {

    public static double[] nonnegative_components(double[][] C,double[] b)
        {
            int R = C.length;
            if (C[0].length != R || b.length != R) {
                Errors.errexit("incorrect dimensions in call to nonnegative_components");
            }
            // b is copied before it is negated, so the caller's vector is untouched; the negated
            // copy becomes the linear term g_0.
            b = Linalg.copy(b); Linalg.negate(b);
            double[][] E0 = Linalg.IdentityMatrix(R);
            double[] e0 = new double[R];
            DoubleMatrix2D G = new DenseDoubleMatrix2D(C);
            DoubleMatrix1D g_0 = new DenseDoubleMatrix1D(b);
            // A matrix with R rows and no columns, with an empty offset vector, supplies no
            // equality constraints.
            DoubleMatrix2D CE = new DenseDoubleMatrix2D(new double [R][0]);
            DoubleMatrix1D ce_0 = new DenseDoubleMatrix1D(new double [0]);
            // The identity with zero offsets gives one inequality per component, bounding each one
            // at zero.
            DoubleMatrix2D CI = new DenseDoubleMatrix2D(E0);
            DoubleMatrix1D ci_0 = new DenseDoubleMatrix1D(e0);
            try {
                QuadProg qp1 = new QuadProg(G,g_0,CE,ce_0,CI,ci_0);
                return qp1.getMinX();
            } catch (IllegalArgumentException iae) {
                return null;
            }
        }

    public static double[] boxed_components(double[][] C,double[] b,double boxlimit)
        {
            int R = C.length;
            if (C[0].length != R || b.length != R) {
                Errors.errexit("incorrect dimensions in call to boxed_components");
            }
            b = Linalg.copy(b); Linalg.negate(b);
            // Column i pairs +1 at component i with offset 0, and column R+i pairs -1 with offset
            // -boxlimit, bounding each component between zero and boxlimit. Example: with R=2 the
            // columns are e0, e1, -e0, -e1 with offsets 0, 0, -boxlimit, -boxlimit.
            double[][] E0 = new double[R][2*R];
            double[] e0 = new double[2*R];
            for (int i=0; i<R; i++) {
                E0[i][i] = 1.0;
                e0[i] = 0.0;
                E0[i][R+i] = -1.0;
                e0[R+i] = -boxlimit;
            }
            DoubleMatrix2D G = new DenseDoubleMatrix2D(C);
            DoubleMatrix1D g_0 = new DenseDoubleMatrix1D(b);
            DoubleMatrix2D CE = new DenseDoubleMatrix2D(new double [R][0]);
            DoubleMatrix1D ce_0 = new DenseDoubleMatrix1D(new double [0]);
            DoubleMatrix2D CI = new DenseDoubleMatrix2D(E0);
            DoubleMatrix1D ci_0 = new DenseDoubleMatrix1D(e0);
            try {
                QuadProg qp1 = new QuadProg(G,g_0,CE,ce_0,CI,ci_0);
                return qp1.getMinX();
            } catch (IllegalArgumentException iae) {
                return null;
            }
        }

    public static double[] regularized(double[][] C,double[] b,double gamma)
        {
            // Works on a copy of C; b is copied inside the solver.
            return regularized_destroys_A(Linalg.copy(C),b,gamma);
        }

    public static double[] regularized_destroys_A(double[][] C,double[] b,double gamma)
    {
        int R = C.length;
        // Adding gamma changes the caller's C here. Example: a diagonal entry of 2 with gamma 0.1
        // becomes 2.1.
        for (int i=0; i<R; i++) {
            C[i][i] += gamma;
        }
        return nonnegative_components(C,b);
    }

    public static double[] regularized_boxed(double[][] C,double[] b,double gamma,double boxlimit)
    {
        return regularized_boxed_destroys_A(Linalg.copy(C),b,gamma,boxlimit);
    }

    public static double[] regularized_boxed_destroys_A(double[][] C,double[] b,double gamma,double boxlimit)
    {
        int R = C.length;
        for (int i=0; i<R; i++) {
            C[i][i] += gamma;
        }
        return boxed_components(C,b,boxlimit);
    }

}
