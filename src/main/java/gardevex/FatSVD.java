package gardevex;

/** computes SVD-related quantities of a matrix that is fat (or can be treated as such for efficiency)
* note that U and V are swapped with those definitions in main methods related with SVD,
* Beware! <p>
* 
* When using 2D variants of constructors or methods, the left singular vectors are available through
* the .Ut2d() method. */
public class FatSVD {
  private double epsilon = 0.;
  private double Ut[][]=null;
  private double Ut2d[][][] = null;

  /** (single dimension) of singular values, in descending order */
  private double sigma[]=null;
  private double Vt[][]=null;
  
  public FatSVD(double A[][]) {this.fat1d(A);}
  public FatSVD(double A[][],double epsilon) {
    this.epsilon=epsilon;
    this.fat1d(A);
  }
  public FatSVD(double A[][][]) {this.fat2d(A);}
  public FatSVD(double A[][][],double epsilon) {
    this.epsilon=epsilon;
    this.fat2d(A);
  }
  public FatSVD(double A[][],String mode) {this.fat1d(A,mode);}
  public FatSVD(double A[][],double epsilon,String mode) {
    this.epsilon=epsilon;
    this.fat1d(A,mode);
  }
  public FatSVD(double A[][][],String mode) {this.fat2d(A,mode);}
  public FatSVD(double A[][][],double epsilon,String mode) {
    this.epsilon=epsilon;
    this.fat2d(A,mode);
  }
  
  private void fat1d(double A[][]) {this.fat1d(A,"V_sigma_U");}
  private void fat2d(double A[][][]) {this.fat2d(A,"V_sigma_U");}
  
  /**
   * A is m×n. Decomposing the m×m matrix AAᵗ is cheap when m <= n. As the class notes, Vt here
   * holds what SVD texts call U.
   */
  private void fat1d(double A[][],String mode) {
    // Any mode string other than "V_sigma_U" skips computing Ut.
    boolean allU = mode.equals("V_sigma_U");
    final int m = A.length, n=A[0].length;
    Vt=Linalg.XXt(A);
    sigma = new double[m];
    Eigens.eigens(sigma,Vt); // eigenvectors of AAt
    // Values at or below epsilon become exactly 0 before the square root. This also keeps tiny
    // negative round-off from producing NaN.
    for (int i=0; i<m; i++) sigma[i] = (sigma[i] <= epsilon) ? 0. : Math.sqrt(sigma[i]);
    if (allU) {
      Ut = Linalg.dot(Vt,A);
      // A zero singular value yields a zero row instead of a division by zero.
      for (int i=0; i<m; i++) Linalg.scaleInplace(( sigma[i] == 0. ? 0. : 1. /sigma[i] ),Ut[i]);
    }
    else Ut=null;
  }

  private void fat2d(double A[][][],String mode) {
    final boolean allU = mode.equals("V_sigma_U");
    final int m = A.length, n=A[0].length,  p = A[0][0].length;
    Vt=Linalg.XXt(A);
    sigma = new double[m];
    Eigens.eigens(sigma,Vt); // eigenvectors of AAt
    for (int i=0; i<m; i++) sigma[i] = (sigma[i] <= epsilon) ? 0. : Math.sqrt(sigma[i]);
    if (allU) {
      Ut2d = Linalg.dot(Vt,A);
      for (int i=0; i<m; i++) Linalg.scaleInplace(( sigma[i] == 0. ? 0. : 1. /sigma[i] ),Ut2d[i]);
    }
  }

  
  /** a set of row eigenvectors v_i such that Av_i = sigma_i U_i <p>
  return sorted corresponding with the sort of singular values, as returned and used in other methods here. */
  public double[][] Vt() {return Vt;}
  
  public double[] sigma() {return sigma;}

  public double[][] Ut() {return Ut;}
  public double[][][] Ut2d() {return Ut2d;}
  
  public double[][] PseudoInverseTranspose() {
    // Ut exists only in "V_sigma_U" mode, so any other mode ends the program here.
    if (Ut==null) Errors.errexit("failed computing Pseudo-Inverse of a 2D matrix");
    final int m = Ut.length;
    double Vd[][] = new double[m][];
    // Singular values at or below epsilon get a reciprocal of 0, so they drop out of the
    // pseudo-inverse.
    for (int i=0; i<m; i++) {final double s = sigma[i]; Vd[i] = Linalg.scale(( s <= epsilon ? 0. : 1. / s) ,Vt[i]); }
    return(Linalg.t_dot(Vd, Ut));
  }
}
