package gardevex;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.CholeskyDecomposition;
import java.util.ArrayList;

/**
 * Minimises x'Gx/2 + g0'x subject to CI'x >= ci0, the constraints being the columns of CI, for a
 * positive definite G, by the dual active-set method: from the unconstrained minimiser, a violated
 * constraint is added at a time, and an active one is dropped when its multiplier would turn
 * negative. Equality constraints (CE'x = ce0) are not handled: CE must have no columns.
 * Throws IllegalArgumentException for mismatched sizes, a G that is not positive definite, or an
 * infeasible program.
 */
public class QuadProg {
    private double[] minX;
    static final double EPS = 1e-12;

    public QuadProg(DoubleMatrix2D G, DoubleMatrix1D g0, DoubleMatrix2D CE, DoubleMatrix1D ce0,
                    DoubleMatrix2D CI, DoubleMatrix1D ci0) {
        int n = G.rows(), m = CI.columns();
        if (G.columns() != n || g0.size() != n || CE.rows() != n || ce0.size() != CE.columns()
            || CI.rows() != n || ci0.size() != m)
            throw new IllegalArgumentException("incompatible dimensions in QuadProg");
        if (CE.columns() > 0) throw new IllegalArgumentException("QuadProg handles no equality constraints");
        CholeskyDecomposition chol = new CholeskyDecomposition(G);
        if (!chol.isSymmetricPositiveDefinite()) throw new IllegalArgumentException("G is not positive definite");
        double[][] Ginv = chol.solve(new DenseDoubleMatrix2D(Linalg.IdentityMatrix(n))).toArray();
        double[][] N = Linalg.transpose(CI.toArray());  // N[i] is constraint i
        double[] b = ci0.toArray();

        double[] x = Linalg.dot(Ginv, g0.toArray());
        Linalg.negate(x);
        ArrayList<Integer> active = new ArrayList<Integer>();
        ArrayList<Double> u = new ArrayList<Double>();   // multipliers of the active constraints
        for (int iter = 0; ; iter++) {
            if (iter > 100 * (m + n)) throw new IllegalArgumentException("QuadProg does not converge");
            int p = -1;
            double worst = 0;
            for (int i = 0; i < m; i++) {
                double s = Linalg.dot(N[i], x) - b[i];
                if (s < worst - EPS * (1 + Math.abs(b[i]))) { worst = s; p = i; }
            }
            if (p < 0) break;
            double up = 0;      // multiplier of constraint p
            while (true) {
                int k = active.size();
                double[][] Na = new double[k][];
                for (int j = 0; j < k; j++) Na[j] = N[active.get(j)];
                double[] z, r = new double[k];
                double[] Ginv_np = Linalg.dot(Ginv, N[p]);
                if (k == 0) z = Ginv_np;
                else {
                    // r = (Na Ginv Na')^-1 Na Ginv n_p, z = Ginv n_p - Ginv Na' r
                    double[][] M = Linalg.dot(Linalg.dot(Na, Ginv), Linalg.transpose(Na));
                    r = Linalg.dot(Algebra.DEFAULT.inverse(new DenseDoubleMatrix2D(M)).toArray(), Linalg.dot(Na, Ginv_np));
                    z = Linalg.diffvecs(Ginv_np, Linalg.dot(Linalg.dot(Ginv, Linalg.transpose(Na)), r));
                }
                int drop = -1;
                double t1 = Double.POSITIVE_INFINITY;
                for (int j = 0; j < k; j++)
                    if (r[j] > EPS && u.get(j) / r[j] < t1) { t1 = u.get(j) / r[j]; drop = j; }
                double znp = Linalg.dot(z, N[p]);
                double t2 = (Linalg.norm2(z) <= EPS * EPS * (1 + Linalg.norm2(Ginv_np))) ? Double.POSITIVE_INFINITY
                    : -(Linalg.dot(N[p], x) - b[p]) / znp;
                double t = Math.min(t1, t2);
                if (t == Double.POSITIVE_INFINITY) throw new IllegalArgumentException("infeasible constraints in QuadProg");
                for (int j = 0; j < k; j++) u.set(j, u.get(j) - t * r[j]);
                up += t;
                if (t2 < Double.POSITIVE_INFINITY) Linalg.addlin(x, t, z);
                if (t == t2) {
                    active.add(p);
                    u.add(up);
                    break;
                }
                active.remove(drop);
                u.remove(drop);
            }
        }
        minX = x;
    }

    public double[] getMinX() { return minX; }
}
