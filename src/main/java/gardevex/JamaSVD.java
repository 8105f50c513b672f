package gardevex;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

/**
 * Singular value decomposition of A (rows >= columns) by Jama. The flags "wantU"/"noU" and
 * "wantV"/"noV" say which singular vectors are kept; they are the columns of U and V.
 */
public class JamaSVD {
  private double[][] U = null;
  private double[][] V = null;
  private double[] S;

  public JamaSVD(double[][] A, String uFlag, String vFlag) {
    SingularValueDecomposition svd = new Matrix(A).svd();
    S = svd.getSingularValues();
    if (uFlag.equalsIgnoreCase("wantU")) U = svd.getU().getArray();
    if (vFlag.equalsIgnoreCase("wantV")) V = svd.getV().getArray();
  }

  public double[][] getU() {return U;}
  public double[][] getV() {return V;}
  /** singular values, descending */
  public double[] getS() {return S;}
}
