package gardevex;

/**
 * The "total degree" order of 2-D moments and polynomial coefficients: degree d in turn, and
 * within d the y degree p from 0 to d, i.e. 1, x, y, x^2, xy, y^2, ... Entry d(d+1)/2 + p is
 * x^(d-p) y^p.
 */
public class Moments {

  /** the exponent pairs {y degree, x degree} of total degree at most L, in total degree order */
  public static int[][] degreesTotal(int L) {
    int[][] pqs = new int[(L+1)*(L+2)/2][];
    for (int d=0; d<=L; d++)
      for (int p=0; p<=d; p++) pqs[d*(d+1)/2 + p] = new int[]{p, d-p};
    return pqs;
  }

  /**
   * m[q][p] (x degree q, y degree p) flattened in total degree order up to L = m.length-1;
   * entries of higher total degree are dropped.
   */
  public static double[] D2toD1_totalDegree(double[][] m) {
    int L = m.length-1;
    double[] out = new double[(L+1)*(L+2)/2];
    for (int d=0; d<=L; d++)
      for (int p=0; p<=d; p++) out[d*(d+1)/2 + p] = m[d-p][p];
    return out;
  }
}
