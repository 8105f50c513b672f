package gardevex;

import java.util.Arrays;

/**
 *  sparse QR
 *
 */
public class House_QR {

  public House_QR() {
  }

  /**
   *
   * @param basis SparseVector[]
   * @return double[][][]
   */
  public static double[][][] QR_destroys_S(SparseVector[] basis) {
    double[][] q_plus_r = new double[basis.length][];
    for (int i = 0; i < q_plus_r.length; i++)
      q_plus_r[i] = basis[i].double_array();
    // The arrays returned by double_array are factored directly, so they end up holding
    // Householder vectors.
    return QR_destroys_S(q_plus_r);
  }

  public static double[][][] QR(SparseVector[] basis) {
    double[][] q_plus_r = new double[basis.length][];
    for (int i = 0; i < q_plus_r.length; i++) {
      double[] a = basis[i].double_array();
      // Copied with Arrays.copyOf so the factorization writes into fresh arrays, not the ones
      // returned by double_array.
      q_plus_r[i] = Arrays.copyOf(a, a.length);
    }
    return QR_destroys_S(q_plus_r);
  }

  /**
   * thin QR factorisation; S is overwritten with the Householder vectors
   *
   * @param S double[][]
   * @return double[][][] [house vectors (S), r]
   */
  public static double[][][] QR_destroys_S(final double[][] S) {
    final double[][] r = HouseFactored.thinQR_destroysA(S);
    return new double[][][] {S, r};
  }

  /**
   *
   * @param data DataFile
   * @return double[][][] QR QR=SZ
   */
  public static double[][][] QR(DataFile data) {
    int Z = data.rows();
    double[][] SZ = new double[Z][];
    for (int i = 0; i < Z; i++) {
      SZ[i] =
          data.nextSparseVector().double_array();
    }
    // Rewound so the caller can read the file again from the start.
    data.rewind();
    return QR_destroys_S(SZ);
  }

  /**
   * thin QR of SZ --- S \in rankD,Z \in 1-to-N
   *
   * @param S double[][] SZ with <b>Rows</b>
   * @return Object[] [q,r]=QR SZ and SZ is destroyed
   */
  public static Object[] thinQR_destroys_S(final double[][] S) {
    final double[][][] QR = QR_destroys_S(S);
    final double[][] house_vecs = QR[0];
    final double[][] r = QR[1];
    final double[][] q = HouseFactored.Q1t(house_vecs);
    return new Object[] {q, r};
  }

}
