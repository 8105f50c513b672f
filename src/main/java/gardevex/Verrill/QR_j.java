package gardevex.Verrill;

/**
 * Householder QR of an n by p matrix x (x[row][col]), in place, in the layout of LINPACK's dqrdc:
 * R in the upper triangle of x; below the diagonal of column l the Householder vector u of step l,
 * whose leading entry is qraux[l], with the reflection I - u u'/u[l].
 */
public class QR_j {

  /**
   * job 0: no pivoting (jpvt and work are not used). job 1: column pivoting; at each step the free
   * column of largest remaining norm is brought forward, and jpvt, coming in zero, goes out with
   * the 1-based original column numbers in their new order. work holds the remaining norms.
   */
  public static void dqrdc_j(double[][] x, int n, int p, double[] qraux, int[] jpvt, double[] work, int job) {
    if (job != 0)
      for (int j = 0; j < p; j++) jpvt[j] = j + 1;
    int steps = Math.min(n, p);
    for (int l = 0; l < steps; l++) {
      if (job != 0) {
        int best = l;
        for (int j = l; j < p; j++) {
          work[j] = 0;
          for (int i = l; i < n; i++) work[j] += x[i][j] * x[i][j];
          if (work[j] > work[best]) best = j;
        }
        if (best != l) {
          for (int i = 0; i < n; i++) { double t = x[i][l]; x[i][l] = x[i][best]; x[i][best] = t; }
          int t = jpvt[l]; jpvt[l] = jpvt[best]; jpvt[best] = t;
          double w = work[l]; work[l] = work[best]; work[best] = w;
        }
      }
      qraux[l] = 0;
      if (l == n - 1) continue;        // nothing below the diagonal to eliminate
      double nrm = 0;
      for (int i = l; i < n; i++) nrm += x[i][l] * x[i][l];
      nrm = Math.sqrt(nrm);
      if (nrm == 0) continue;
      if (x[l][l] < 0) nrm = -nrm;
      for (int i = l; i < n; i++) x[i][l] /= nrm;
      x[l][l] += 1;
      for (int j = l + 1; j < p; j++) {
        double t = 0;
        for (int i = l; i < n; i++) t -= x[i][l] * x[i][j];
        t /= x[l][l];
        for (int i = l; i < n; i++) x[i][j] += t * x[i][l];
      }
      qraux[l] = x[l][l];
      x[l][l] = -nrm;
    }
  }
}
