package gardevex;

import java.util.ArrayList;

/**
 A class to compute eigenvalues and eigenvectors of the
 image data on disk. SVD, Ritz and Lanczos methods
 are available. The results are cached and can be read back
 with eigenvalues() and eigenvectors(); getSVD() then builds
 an estimate of the singular value decomposition from them.
*/
public class ImageEigens {
   /**
    * The eigenvalues and eigenvectors fields hold the result of the most recent SVD, Ritz,
    * RitzMin, LanCR or CovLanCR call. They stay null until one of those runs, so the counted
    * accessors below must not be called before then.
    */
   double [] eigenvalues = null;
   double [][][] eigenvectors = null;

   FetchImagesAsDouble fetch = null;

   /**
     @param fetch supplies the image data.
   */
   public ImageEigens(FetchImagesAsDouble fetch) {
      this.fetch = fetch;
   }


   /** @return the cached eigenvalues from a previous method call (not a copy).
   */
   public double[] eigenvalues() {
     return eigenvalues;
   }

   /** @return a copy of the cached eigenvalues from a previous method call.
     If n is nonnegative, the first n values are returned.
     If n is negative, the last -n values are returned, last one first.
     The count is limited to the number of cached values.
   */
   public double[] eigenvalues(int n) {
     // Example with 5 cached values: n=2 returns entries 0 and 1, n=-2 returns entries 4 and 3,
     // and n=9 returns all 5.
     int maxn = eigenvalues.length;
     if (n >= 0) {
        if (n >= maxn)
          n = maxn;
        double [] eig = new double [n];
        for (int i=0; i<n; i++)
          eig[i] = eigenvalues[i];
        return eig;
     } else {
        n = -n;
        if (n >= maxn) 
          n = maxn;
        double [] eig = new double [n];
        for (int i=0; i<n; i++)
          eig[i] = eigenvalues[(maxn-1)-i];
        return eig;
     }
   }

   /** @return the cached eigenvectors from a previous method call (not a copy).
   */
   public double[][][] eigenvectors() {
     return eigenvectors;
   }

   /** @return deep copies of the cached eigenvectors from a previous method call.
     If n is nonnegative, the first n vectors are returned.
     If n is negative, the last -n vectors are returned, last one first.
     The count is limited to the number of cached vectors.
   */
   public double[][][] eigenvectors(int n) {
     // Same counting as eigenvalues(int). Each vector is deep-copied, so callers may overwrite the
     // result without touching the cache.
     int maxn = eigenvectors.length;
     if (n >= 0) {
        if (n >= maxn)
          n = maxn;
        double [][][] eig = new double[n][][];
        for (int i=0; i<n; i++)
          eig[i] = Linalg.copy(eigenvectors[i]);
        return eig;
     } else {
        n = -n;
        if (n >= maxn) 
          n = maxn;
        double [][][] eig = new double[n][][];
        for (int i=0; i<n; i++)
          eig[i] =  Linalg.copy(eigenvectors[(maxn-1)-i]);
        return eig;
     }
   }

   /** @return the  mean image.
    **/
    public double[][] mean() {
       return fetch.mean();
    }


    /**
    Computes eigenvalues and eigenvectors from the images dotted into each other
    (fetch.A_dot_At()), then maps the eigenvectors back to image space.
    Calls fetch.setColorType(colorType).
    Calls fetch.setVerifyIdentical(true).
    @param showProgress  sends info to System.err if true
   */
  public void SVD(String colorType, boolean showProgress) {
     // Eigenvalues at or below this cutoff are treated as zero.
     double odEval = 0.0;
     fetch.setColorType(colorType);
     fetch.setVerifyIdentical(true);
     fetch.setShowProgress(showProgress);
     double [][] a = fetch.A_dot_At();
     int n = a.length;
     eigenvalues = new double [n];
     // Eigens.eigens fills eigenvalues, and a is then handed to C_dot_A2D. That mapping therefore
     // uses whatever eigens leaves in a.
     Eigens.eigens(eigenvalues,a);
     if (showProgress) Errors.errprnt(" finished eigens routine");

     eigenvectors =  fetch.C_dot_A2D(a);
     // Scale each eigenvector by 1/sqrt(eigenvalue);
     // nonpositive eigenvalues are set to zero and their vectors zeroed.
     for (int i=0; i<n; i++) {
       double e=0.0;
       // Scaling by 0 rather than dropping the entry keeps eigenvalues and eigenvectors the same
       // length. Example: an eigenvalue of 4 scales its vector by 0.5.
       if (eigenvalues[i] <= odEval) {
         eigenvalues[i] =0.0;
         e = 0.0;
       } else {
         e = 1.0/Math.sqrt(eigenvalues[i]);
       }
       Linalg.scaleInplace(e, eigenvectors[i]);
     }
  }


  /**
    Approximates a few eigendirections with ImageRitz.approxEVD().
    Calls fetch.setColorType(colorType).
    Calls fetch.setVerifyIdentical(true).
   @param howmany how many eigendirections to approximate
   @param mxIter  is the max number of iters that will be performed.
   @param tol convergence tolerance passed to the Ritz iteration
   @param showProgress  sends info to System.err if true
   */
  public void Ritz(String colorType, int howmany, int mxIter, double tol, boolean showProgress) {
     fetch.setColorType(colorType);
     fetch.setVerifyIdentical(true);
     fetch.setShowProgress(showProgress);
     // ImageRitz returns vectors at index 0 and values at index 1, the reverse of the LanCR lists
     // below.
     ArrayList al = new ImageRitz().approxEVD(fetch,howmany,mxIter,tol,showProgress);
     eigenvectors = (double [][][]) al.get(0);
     eigenvalues = (double [])al.get(1);
  }


  /**
    Ritz iteration aimed at the small end of the spectrum.
    Two iterations are run from an initial estimate, the initial estimate is
    subtracted and the result orthonormalized; the iteration then continues
    from there, using the first eigenvalue of the short run as threshold.
    Calls fetch.setColorType(colorType).
    Calls fetch.setVerifyIdentical(true).
   @param howmany how many eigendirections to approximate
   @param mxIter  is the max number of iters that will be performed.
   @param tol convergence tolerance passed to the Ritz iteration
   @param showProgress  sends info to System.err if true
   */
   public void RitzMin(String colorType, int howmany, 
          int mxIter, double tol,
          boolean showProgress) {
     fetch.setColorType(colorType);
     fetch.setVerifyIdentical(true);
     fetch.setShowProgress(showProgress);

     ImageRitz cr = new ImageRitz();
     double[][][] estimate = (double[][][]) cr.initEstimate(fetch,howmany);
     // The copy lets estimate stay as the starting point, so it can be subtracted after the short
     // run.
     double[][][] estimateMX = Linalg.copy(estimate);
     double [] e = new double[howmany];
     // Two iterations with zero tolerance and zero threshold. e[0] from this run becomes the
     // threshold for the full run.
     cr.manyIters(fetch,estimateMX,e,2,0.0,showProgress,0.0);
     // Only the change produced by the two iterations is kept. That difference is no longer
     // orthonormal, hence the Gram step.
     Linalg.addlin(estimateMX,-1.0,estimate);
     Gram.Gram(estimateMX);
     double thresh = e[0];
     if (showProgress) Errors.errprnt("finished generating Min estimate");
     // Continues from the re-orthonormalized difference. e is overwritten with the final values.
     cr.manyIters(fetch,estimateMX,e,mxIter,tol,showProgress,thresh);
     eigenvalues = e;
     eigenvectors =estimateMX;
  }

   



  /**
   Lanczos eigensystem computation with ImageLanCR.
   Calls fetch.setColorType(colorType).
   Calls fetch.setVerifyIdentical(true).
   @param howmany how many eigendirections to approximate
   @param mxIter  is the max number of iters that will be performed.
   @param tol zero tolerance for the eigenvalues
   @param showProgress  sends info to System.err if true
   */
   public void LanCR(String colorType,
          int howmany, 
          int mxIter, double tol,
          boolean showProgress) {
     fetch.setColorType(colorType);
     fetch.setVerifyIdentical(true);
     fetch.setShowProgress(showProgress);
     // Both the verbose and showProgress arguments receive showProgress.
     ArrayList al = new ImageLanCR().eigensystem(howmany,mxIter,fetch,colorType,showProgress,tol,showProgress);
     eigenvalues = (double [])al.get(0);
     // Index 1 is itself a list of 2-D arrays. Its order is kept in the eigenvectors array.
     al = (ArrayList) al.get(1);
     eigenvectors = new double[al.size()][][];
     for (int i=0; i<al.size(); i++) {
        eigenvectors[i] = (double [][])al.get(i);
     }     
  }


  /**
   Lanczos eigensystem computation with ImageCovLanCR.
   Calls fetch.setColorType(colorType).
   Calls fetch.setVerifyIdentical(true).
   @param howmany how many eigendirections to approximate
   @param mxIter  is the max number of iters that will be performed.
   @param tol zero tolerance for the eigenvalues
   @param showProgress  sends info to System.err if true
   */
   public void CovLanCR(String colorType,
          int howmany,
          int mxIter,
          double tol,
          boolean showProgress) {
     fetch.setColorType(colorType);
     fetch.setVerifyIdentical(true);
     fetch.setShowProgress(showProgress);
     ArrayList al = new ImageCovLanCR().eigensystem(howmany,mxIter,fetch,colorType,showProgress,tol,showProgress);
     eigenvalues = (double [])al.get(0);
     al = (ArrayList) al.get(1);
     eigenvectors = new double[al.size()][][];
     for (int i=0; i<al.size(); i++) {
        eigenvectors[i] = (double [][])al.get(i);
     }     
  }

   /** Estimates a truncated singular value decomposition from the first m
     cached eigenvectors.
     @return a list of the eigenvectors multiplied by Vt, the singular values,
     and Ut.
   **/
   public ArrayList getSVD(int m, boolean verbose) {
     // m must be positive. eigenvectors(m) caps it at the number cached and deep-copies, so
     // overwriting v below leaves the cache intact.
     if (m <= 0) Errors.errexit("nonpositive k in getSVD");
     double [][][] v = eigenvectors(m);
     double [][] a = fetch.C_dot_At(v);
     if (verbose) Errors.errprnt("Computing FatSVD");
     FatSVD svd = new FatSVD(a);
     double[][] Vt = svd.Vt();
     double [] s = svd.sigma();
     double [][] Ut = svd.Ut();
     v = Linalg.dot(Vt,v);
     // The result order is fixed: 0 is v times Vt, 1 the singular values, 2 Ut.
     ArrayList al = new ArrayList(3);
     al.add(0,v);
     al.add(1,s);
     al.add(2,Ut);
     return al;
  }
                                    
                                 
}
