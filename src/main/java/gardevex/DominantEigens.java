package gardevex;

/** class for computing the subspace of dominant eigenvectors */
public class DominantEigens {
  private double Vt[][]=null, l[]=null; // eigenvalues above the threshold, sorted in descending order, associated normalized unit row-eigenvectors

  /** the rank of the matrix this class was constructed from */
  public int rank() {return l.length;} // no of kept eigenvalues

  /** return the vector of factors (eigenvalues) */
  public double [] eigenvalues() {return l;}

  /** return the set of dominant eigenvectors */
  public double [][]  eigenvectors() {return Vt;}

  /** return the first k dominant eigenvectors */
  public double [][]  eigenvectors(int k) {
    final int n = Vt.length;
    // Asking for more than the rank returns all vectors. The rows returned are the stored arrays,
    // not copies.
    if (k > n) k=n;
    double [][] ret = new double[k][];
    for (int i=0; i<k; i++) ret[i] = Vt[i];
    return ret;
  }

   /** return the first k dominant eigenvalues */
   public double [] eigenvalues(int k) {
    final int n = l.length;
    if (k > n) k=n;
    double [] ret = new double[k];
    for (int i=0; i<k; i++) ret[i] = l[i];
    return ret;
  }

  public DominantEigens (double A[][]) {this(A,0.);}

  /**
  * @param threshold the minimum eigenvalue above which an eigenvalue must exceed to be kept */
  public DominantEigens (double A[][],double threshold) {
    compute_eigens(A,threshold);
  }

  /**
   * This static form drops eigenvalues at or below 1e-16. The constructor without a threshold uses
   * 0.
   */
  public static double[][] eigens(double A[][]) {return eigens(A,1e-16);}
  public static double[][] eigens(double A[][],double threshold) {
    return new DominantEigens(A,threshold).eigenvectors();
  }

  private void compute_eigens(double Ar[][],double threshold1) {
    final int m=Ar.length; // rows
    final int n = Ar[0].length; // columns
    double ret[][] = null, l1[] = null;
    // With m >= n, the n×n matrix XᵗX is decomposed. Otherwise the smaller fat SVD is used. It
    // compares its epsilon with the eigenvalues of AAᵗ, so it takes the same threshold; its
    // singular values are squared afterwards.
    if (m >= n) {
       ret = Linalg.XtX(Ar);
       l1  = new double[n];
       Eigens.eigens(l1,ret);
    }
    else { // fewer rows than columns: use the SVD of the fat matrix
      FatSVD fat = new FatSVD(Ar,threshold1);
      ret = fat.Ut();
      l1  = fat.sigma();
      for (int i=0; i<l1.length; i++) l1[i] *= l1[i]; // square the singular values to get eigenvalues
    }
    // This relies on the eigenvalues being sorted in descending order.
    final double lastl = l1[ l1.length-1 ]; // the lowest eigenvalue
    
    if (lastl > threshold1) // all eigenvalues exceed the threshold
    {this.Vt=ret; this.l=l1;} // keep all eigenvalues
    else {
      // find the point to chop them
      int cutoff = l1.length-2;
      while (cutoff>=0 && l1[cutoff]<=threshold1) cutoff--; // find the borderline of discarding.
      double laux[] = new double[cutoff+1];
      double Aaux[][] = new double[cutoff+1][];
      for (int i=0; i<=cutoff; i++) {
        laux[i] = l1[i]; Aaux[i] = ret[i];
      }
      this.Vt = Aaux;
      this.l = laux; // keep only eigenvalues above threshold
    }
  }
}
