package gardevex;

/** normalized integral images */
public class IImages {

  /**
   * The integral image of f (k = 0) or of f squared (k = 1), as IntegralImage builds them, divided
   * by its total (the last entry) so that it rises to 1. An image that sums to 0 is left unscaled.
   */
  public static double[][] Integrate2Normalized(int k, double[][] f) {
    double[][] ii = (k == 0) ? IntegralImage.iimage_of_f(f) : IntegralImage.iimage_of_f2(f);
    double total = ii[ii.length-1][ii[0].length-1];
    if (total != 0) Linalg.scaleInplace(1/total, ii);
    return ii;
  }
}
