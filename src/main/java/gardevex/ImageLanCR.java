package gardevex;

import java.util.ArrayList;

/** 
Lanczos eigensystem computation on image data supplied by a FetchImagesAsDouble.
*/
public class ImageLanCR extends LanCR2DAbstract {


  /** 
    * @param o  is a FetchImagesAsDouble
    * @param v is the vector to multiply
    * @return the product \(A^T A v\).
    **/
   @Override
   public double [][] MatVec(Object o, double [][] v) {
      // The Lanczos base calls this for every product. o must be a FetchImagesAsDouble, or the
      // cast throws ClassCastException.
      return ((FetchImagesAsDouble)o).At_dot_A_dot_v(v);
   }

  /** 
      @param o is a FetchImagesAsDouble
      @return the starting vector, built from half the fetch length.
    **/
   @Override
   public double[][]  initVector(Object o) {
     FetchImagesAsDouble fetch = (FetchImagesAsDouble) o;
     // Integer division: a fetch length of 7 gives m = 3. That element seeds the iteration.
     int m = fetch.length()/2;
     return fetch.double2D(m);
   }



  /**
    Sets local verbosity controls.
    Calls fetch.setColorType(colorType).
    Calls fetch.setVerifyIdentical(true)
    Calls fetch.setShowProgress(showProgress);
   @param howmany how many eigenvalues to approximate
   @param fetch  is the object that supports the matrix vector multiplication methods
   @param colorType is passed in for the calls on the object 
   @param verbose sets the verbosity
   @param tol the zero tolerance for eigenvalues
   @param showProgress passed in for calls on the object
   @return the eigenvalues
   */
   public double[] eigenvalues(int howmany,FetchImagesAsDouble fetch,String colorType, 
          boolean verbose,
          double tol, boolean showProgress) {
     // Verbosity and zero tolerance are stored on this instance before fetch is configured. They
     // persist for later calls on the same object.
     setVerbose(verbose);
     setZeroEpsilon(tol);
     fetch.setColorType(colorType);
     fetch.setVerifyIdentical(true);
     fetch.setShowProgress(showProgress);
     return eigenvalues(howmany,fetch);
  }


  /**
    Sets local verbosity controls.
    Calls fetch.setColorType(colorType)
    Calls fetch.setVerifyIdentical(true)
    Calls fetch.setShowProgress(showProgress)
   @param howmany how many eigendirections to approximate
   @param mxIter is the number of iterations to continue
   @param fetch  is the object that supports the matrix vector multiplication methods
   @param colorType is passed in for the calls on the object 
   @param verbose sets the verbosity
   @param tol the zero tolerance for eigenvalues
   @param showProgress passed in for calls on the object
   @return a list with the eigenvalues first and the eigenvectors second
   */
   public ArrayList eigensystem(int howmany,int mxIter, 
          FetchImagesAsDouble fetch,String colorType, 
          boolean verbose,
          double tol, boolean showProgress) {
     // Same setup as eigenvalues above, followed by the inherited eigensystem with an iteration
     // limit.
     setVerbose(verbose);
     setZeroEpsilon(tol);
     fetch.setColorType(colorType);
     fetch.setVerifyIdentical(true);
     fetch.setShowProgress(showProgress);
     return eigensystem(howmany,mxIter,fetch);
  }

  /**
   Same as above, but leaves the color type of fetch unchanged.
   @param fetch  implements matrix multiplication
   @param tol  the zero tolerance for eigenvalues
   @param verbose sets the verbosity
   */
  public ArrayList eigensystem(int howmany,int mxIter,
           FetchImagesAsDouble fetch, boolean verbose, double tol,
           boolean showProgress) {
      // There is no setColorType call here, so fetch keeps whatever color type it already had.
      setVerbose(verbose);
      setZeroEpsilon(tol);
      fetch.setVerifyIdentical(true);
      fetch.setShowProgress(showProgress);
      return eigensystem(howmany,mxIter,fetch);
  }
}
