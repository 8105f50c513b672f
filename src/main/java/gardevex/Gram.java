package gardevex;

/**
 * Gram-Schmidt orthonormalisation of the rows, in place and in order. A row that is (nearly)
 * dependent on the earlier ones becomes zero, as in QRGS.
 */
public class Gram {

  public static void Gram(double[][] Qt) {
    new QRGS(Qt).QR("noR");
  }

  /** each row is a 2-D array; it is flattened for QRGS and written back */
  public static void Gram(double[][][] Qt) {
    double[][] flat = new double[Qt.length][];
    for (int i=0; i<Qt.length; i++) flat[i] = Linalg.toOneDimensional(Qt[i]);
    Gram(flat);
    for (int i=0; i<Qt.length; i++) {
      int k = 0;
      for (double[] row : Qt[i])
        for (int c=0; c<row.length; c++) row[c] = flat[i][k++];
    }
  }
}
