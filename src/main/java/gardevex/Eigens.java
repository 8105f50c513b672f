package gardevex;

import java.util.ArrayList;

public class Eigens {
  private double V[][]=null, l[]=null; // sorted in descending order, associated normalized unit row-eigenvectors

  /** return the matrix of eigenvectors. each row of this matrix will be taken for one eigenvector */
  public double[][] eigenvectors() {return V;}

  /** return the vector of eigenvalues */
  public double[] eigenvalues() {return l;}

  /** return the first k eigenvectors. If k < 0, return the last k ones in reverse order */
  public double [][] eigenvectors(int k) {
    // Requires |k| <= number of eigenvalues, because k is not clamped here. Each returned row is a
    // copy.
    final int n = l.length;
    double [][] ret;
    if (k>=0) {
      ret = new double[k][];
      for (int i=0; i<k; i++) ret[i] = Linalg.copy(V[i]);
    }
    else {
      k = -k;
      ret = new double[k][];
      // For example, k = -2 with n = 5 returns rows 4 and then 3.
      for (int i=0; i<k; i++) ret[i] = Linalg.copy(V[n-1-i]);
    }
    return ret;
  }

   /** return the first k eigenvalues. If k < 0, return the last k ones in reverse order */
   public double [] eigenvalues(int k) {
    final int n = l.length;
    double [] ret;
    if (k>=0) {
      if (k >= n) k = n;
      ret = new double[k];
      for (int i=0; i<k; i++) ret[i] = l[i];
   }
   else {
      k = -k;
      if (k >= n) k = n;
      ret = new double[k];
      for (int i=0; i<k; i++) ret[i] = l[n-1-i];
    }
    return ret;
  }

  /** eigen decomposition of the symmetric part of A taken from its upper triangle */
  public Eigens (double A[][]) {
    final int n=A.length;
    if (A[0].length !=n) Errors.errexit("nonsquare A in eigens constructor");
    V = new double[n][n]; l = new double[n];
    // Only the upper triangle of A is read and mirrored into V. A itself is left unchanged.
    for (int i=0; i<n; i++) for (int j=i; j<n; j++) V[i][j] = V[j][i] = A[i][j];
    eigens(l,V);
  }

  /** computes the generalized eigenvalues and eigenvectors of A and B. */
  public Eigens (double A[][],double B[][]) {
    final int n = A.length;
    if (A[0].length != n || B.length != n || B[0].length !=n) Errors.errexit("illegal dimensions in Eigens(A,B)");
    V = new double[n][n]; l = new double[n];
    GEigens.geigensBpd(l,V,A,B);
  }

  /** computes the eigenvalues of a symetric matrix A into lambdas; the rows of A are replaced by the eigenvectors */
  public static void eigens(double lambdas[], double A[][]) {
    final int n = lambdas.length;
    if (A.length != n || A[0].length != n) Errors.errexit("dimensions conflict in eigens");
    // Each entry holds the eigenvalue as a Double and the eigenvector as a double[]. The rows of A
    // are replaced by these arrays rather than filled in place.
    ArrayList pairs = MDEigens.mdeigens(A,false);
    for (int i=0; i<n; i++) {
      ArrayList pair = (ArrayList) pairs.get(i);
      lambdas[i] = ((Double) pair.get(0)).doubleValue();
      A[i] = (double[]) pair.get(1);
    }
  }

  /** get min eigenvalue of symmetric A.
  * @param A symmetric matrix in input, eigenvectors in output (rows)
  * @return the smallest eigenvalue
  */
  public static double minEigen(double A[][],double lambdas[]) {
    eigens(lambdas,A);
    // The last entry is the smallest, given the descending order.
    final double minVal = lambdas[A.length-1];
    Linalg.copy(lambdas,A[A.length-1]);
    return minVal;
  }
}
