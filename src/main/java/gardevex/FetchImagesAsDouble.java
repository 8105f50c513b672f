package gardevex;

/** read and process a set of 2D, 3D images */
public class FetchImagesAsDouble extends FetchNames {

  /** verify all images/volumes the same dimensions */
  private boolean verifyIdentical = false;

  /** what color to convert images to */
  private String colorType = "Unknown";

  /** show processing step on System.out */
  private boolean showProgress = false;
  
  /**
   * No names are added, so length() is 0 until names are added through the inherited add methods.
   */
  public FetchImagesAsDouble(){
  }
  public FetchImagesAsDouble(String [] names){
    super(names);
  }
  /**
   * Names are collected from the folder through FetchNames.addFrom.
   */
  public FetchImagesAsDouble(String dirName){
    super(dirName);
  }

  /** specify what color to convert to
   * @param colorType new colorType as a string
   */
  public void setColorType(String colorType) { this.colorType = colorType; }

  /** color type if set by setColorType */
  public String colorType() { return colorType; }

  /** show processing!
   * @param showProgress - do show progress if true
   */
  public void setShowProgress(boolean showProgress) {
    this.showProgress = showProgress;
  }

  /** specify whether all images have to have the same dimensions
   * @param verifyIdentical - if true insist that all images have same dimension
   */
  public void setVerifyIdentical(boolean verifyIdentical) {
    this.verifyIdentical = verifyIdentical;
  }

  /** number of iterations, used to indicate progress */
  int iter = 0;

  /** show verbose progress on System.out */
  private void showIter() { 
    // iter counts calls across the object's lifetime and is never reset. The "iter=" prefix
    // appears only before the first count, and the pre-increment makes that first count 1.
    if (showProgress) {
      if (iter == 0) System.out.print("iter=");
      System.out.print(" " + ++iter + ","); 
    }
  }

  /** reference values of rows and columns of 2D images */
  int rows2D = -1;
  int cols2D = -1;

  /** return 2D image i
   * @param i index of image
   * @return image as double
   */
  public double [][] double2D (int i) {
    double [][] image;
    // A null or "Unknown" colorType selects the reader that takes no color argument.
    if (colorType == null || colorType.equals("Unknown")) {
      image = ColorStuff.readImageAsDouble(name(i));
    } else {
      image = ColorStuff.readImageAsDouble(colorType, name(i));
    }
    // The first image read while verification is on sets the reference size, and later images are
    // compared with it. The -1 marks "no reference yet". The column count comes from image[0], so
    // every image needs at least one row.
    if (verifyIdentical) {
      if (rows2D != -1) {
        if (image.length != rows2D || image[0].length != cols2D) {
          Errors.errexit("T2D " + i + " is incompatible");
        }
      } else {
        rows2D = image.length;
        cols2D = image[0].length;
      }
    }
    return image;
  }

  /** reference values of dimensions of 3D images */
  int dim1 = -1;
  int dim2 = -1;
  int dim3 = -1;

  /** return 3D image i
   * @param i index of image
   * @return image as double
   */
  public double [][][] double3D (int i) {
    double [][][] volume;
    
    // As in double2D, a null or "Unknown" colorType selects the reader without a color argument.
    if (colorType == null || colorType.equals("Unknown")) {
      volume = ColorStuff.readImageAsDouble3D(name(i));
    } else {
      volume =  ColorStuff.readImageAsDouble3D(name(i), colorType);
    }
    if (verifyIdentical) {
      // This is the same first-sets-reference rule as double2D, applied to all three dimensions.
      if (dim1 != -1) {
        if (volume.length != dim1 || volume[0].length != dim2 
            || volume[0][0].length != dim3) {
          Errors.errexit("T3D " + i + " is incompatible");
        }
      } else {
        dim1 = volume.length;
        dim2 = volume[0].length;
        dim3 = volume[0][0].length;
      }
    }
    return volume;
  }

  /** Evalute A.At, with A being m x n
   * @return the result
   */
  public double [][] A_dot_At () {
    // The Gram matrix of the images is symmetric, so only the upper triangle is computed and then
    // mirrored. Images are re-read for every pair, so n images cost n + n(n-1)/2 reads; for
    // example, n = 4 gives 10 reads.
    double [][] AxAt = new double [length()][length()];
    for (int i = 0; i < length(); ++i) {
      double [][] image = double2D(i);
      AxAt[i][i] = Linalg.dot2(image, image);
      for (int j = i+1; j < length(); ++j) {
        double [][] T_j = double2D(j);
        AxAt[i][j] = AxAt[j][i] = Linalg.dot2(image, T_j);
      }
      if (showProgress) Errors.errprnt ("pass " + (i+1) + " of " + length() 
          + " in A_dot_At");
    }
    return AxAt;
  }

  /** Evalute A.v, with A being m x n and v n x 1
   * @param v
   * @return the result
   */
  public double [] A_dot_v (double [][] v) {
    // There is one Linalg.dot2 per image, and v has the shape of a single image.
    double [] Axv = new double [length()];

    for (int i = 0; i < length(); ++i)
      Axv[i] = Linalg.dot2(double2D(i), v);

    if (showProgress) Errors.errprnt (" pass A_dot_v");
    return Axv;
  }

  /** Evalute A.v, with A being m x n and v n x 1
   * @param v
   * @return the result
   */
  public double [] A_dot_v (double [][][] v) {
    double [] Axv = new double [length()];

    for (int i = 0; i < length(); ++i)
      Axv[i] = Linalg.dot3(double3D(i), v);

    if (showProgress) Errors.errprnt (" passed A_dot_v");
    return Axv;
  }

  /** Evalute A.Ct, with A being m x n and C being l x n, l volumes
   * @param C
   * @return the result
   */
  public double [][] A_dot_Ct (double [][][] C) {
    // Each image is read once, and all C[j] stay in memory. Row i holds image i against every
    // C[j].
    double [][] AxC = new double [length()][C.length];

    for (int i = 0; i < length(); ++i) {
      double [][] image = double2D(i);

      for (int j = 0; j < C.length; ++j) 
        AxC[i][j] = Linalg.dot2(image, C[j]);
    }

    if (showProgress) Errors.errprnt (" passed A_dot_Ct");
    return AxC;
  }

  /** Evalute A.Ct, with A being m x n and C being l x n, l volumes 3D
   * @param C
   * @return the result
   */
  public double [][] A_dot_Ct (double [][][][] C) {
    double [][] AxC = new double [length()][C.length];

    for (int i = 0; i < length(); ++i) {
      double [][][] volume = double3D(i);
      for (int j = 0; j < C.length; ++j) 
        AxC[i][j] = Linalg.dot3(volume, C[j]);
    }

    if (showProgress) Errors.errprnt (" passed A_dot_Ct");
    return AxC;
  }

  /** Evalute C.At, with A being m x n and C being l x m, l volumes 2D
   * @param C
   * @return the result
   */
  public double [][] C_dot_At (double [][][] C) {
    // The layout is transposed relative to A_dot_Ct: the result is indexed [j][i], and C[j] is the
    // first argument.
    double [][] CxAt = new double [C.length][length()];

    for (int i = 0; i < length(); ++i) {
      double [][] image = double2D(i);
      for (int j = 0; j < C.length; ++j) 
        CxAt[j][i] = Linalg.dot2(C[j], image);
    }

    if (showProgress) Errors.errprnt (" passed C_dot_At");
    return CxAt;
  }

  /** Evalute C.At, with A being m x n and C being l x m, l volumes 3D
   * @param C
   * @return the result
   */
  public double [][] C_dot_At (double [][][][] C) {
    double [][] CxAt = new double [C.length][length()];

    for (int i = 0; i < length(); ++i) {
      double [][][] volume = double3D(i);
      for (int j = 0; j < C.length; ++j) 
        CxAt[j][i] = Linalg.dot3(C[j], volume);
    }

    if (showProgress) Errors.errprnt (" passed C_dot_At");
    return CxAt;
  }

  /** Evalute B.R, with B being m x n and R being n x p
   * @param R
   * @return the result
   */
  public double [][][] C_dot_A2D (double [][] R) {
    // CxA[j] is the weighted sum over i of R[j][i] * image_i, so every row of R needs length()
    // entries. The shape is taken from the first image. With no images, the result is null.
    int rows = 0;
    int cols = 0;
    double [][][] CxA = null;
    for (int i = 0; i < length(); ++i) {
      double [][] image = double2D(i);
      if (i == 0) {
        rows = image.length;
        cols = image[0].length;
        CxA = new double [R.length][rows][cols];
      }
      for (int j = 0; j < R.length; ++j) 
        for (int r = 0; r < rows; ++r)
          for (int c = 0; c < cols; ++c)
            CxA[j][r][c] += R[j][i] * image[r][c];
    }

    if (showProgress) 
      Errors.errprnt (" passed C_dot_A2D");
    return CxA;
  }

  /** Evalute B.R, with B being m x n and R being n x p
   * @param R
   * @return the result
   */
  public double [][][][] C_dot_A3D (double [][] R) {
    // This is a weighted sum of volumes, CxA[j] = sum over i of R[j][i] * volume_i. The shape
    // comes from volume 0, and the result is null when there are no names.
    int rows = 0;
    int cols = 0;
    int dim = 0;
    double [][][][] CxA = null;
    for (int i = 0; i < length(); ++i) {
      double [][][] volume = double3D(i);
      if (i == 0) {
        dim = volume.length;
        rows = volume[0].length;
        cols = volume[0][0].length;
        CxA = new double [R.length][dim][rows][cols];
      }
      for (int j = 0; j < R.length; ++j) 
        for (int k = 0; k < dim; ++k)
          for (int r = 0; r < rows; ++r)
            for (int c = 0; c < cols; ++c)
              CxA[j][k][r][c] += R[j][i] * volume[k][r][c];
    }

    if (showProgress) Errors.errprnt (" passed C_dot_A3D");
    return CxA;
  }

  /** perform At.A.v
   * @param v input vector
   * @return result
   */
  public double [][] At_dot_A_dot_v (double [][] v) {
    // Computes sum_i (v . image_i) image_i, which avoids forming At.A. The result has the shape of
    // v, and each call advances the progress counter once.
    double [][] Attxv = new double [v.length][v[0].length];
    for (int i = 0; i < length(); ++i) {
      double [][] image = double2D(i);
      double a = Linalg.dot2(v, image);
      Linalg.addlin(Attxv, a, image);
    }
    showIter();
    return Attxv;
  }

  /** mean of a set of matricies */
  private double [][] mean2D = null;

  /**
   * Returns null when there are no images. The sum starts from the array returned for image 0 and
   * is incremented in place.
   */
  private double [][] getMean2D () {
    if (length() == 0) return null;
    double [][] Asum = double2D(0);
    for (int i = 1; i < length(); ++i)
      Linalg.increment(Asum, double2D(i));
    Linalg.scaleInplace(1./length(), Asum);
    return Asum;
  }

  /**
   * The mean is computed once and cached. mean_At_dot_A_dot_v also sets the cache.
   */
  public double [][] mean () {
    if (mean2D == null)
      mean2D = getMean2D();
    return mean2D;
  }

  /** compute At.A.v and side effect mean
   * @param v multiply vector v by covariance matrix
   * @return rsult
   */
  public double [][] mean_At_dot_A_dot_v (double [][] v) {
    // A single pass over the images builds both At.A.v and the image sum, so no second read of
    // every image is needed. Each call overwrites mean2D.
    if (length() == 0) return null;
    int rows = v.length;
    int cols = v[0].length;
    double [][] Asum = new double [rows][cols];
    double [][] Attxv = new double [rows][cols];
    for (int i = 0; i < length(); ++i) {
      double [][] image = double2D(i);
      double a = Linalg.dot2(v, image);
      Linalg.addlin(Attxv, a, image);
      Linalg.increment(Asum, image);
    }
    mean2D = Linalg.scale(1./length(), Asum);
    showIter();
    return Attxv;
  }

  /** CovMatrix . vec operation */
  public double [][] CovMatrix_dot_vec (double [][] v) {
    // (x_i - m)(x_i - m)^T v summed over the n images equals At.A.v - n (m . v) m. This product is
    // unnormalized. The first call also fills the mean; later calls reuse the cached mean.
    double [][] Covxv;
    if (mean2D == null) 
      Covxv = mean_At_dot_A_dot_v (v);
    else
      Covxv = At_dot_A_dot_v (v);
    Linalg.addlin(Covxv, -(length() * Linalg.dot2(mean2D, v)), mean2D);
    return Covxv;
  }
}
