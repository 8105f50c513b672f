/*
 * Overrides MatVec to multiply aq by the covariance matrix of the image data.
 */
package gardevex;

public class ImageCovLanCR extends ImageLanCR {
 @Override
 public double[][] MatVec(Object od,double aq[][]){
    // od must be a FetchImagesAsDouble, or the cast throws ClassCastException.
    return ((FetchImagesAsDouble)od).CovMatrix_dot_vec(aq);
  }
}//end
