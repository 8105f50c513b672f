/*
 * Rescales numeric arrays linearly so their smallest value lands on a lower bound and their
 * largest on an upper bound, either in place or on a copy. Three-dimensional flsclInPlace does the
 * work for double arrays, and the two-dimensional forms wrap their input in a one-element outer
 * array. The image variants either scale only the first Luv channel to 0..100 or round to integers
 * before building an image. Integer arrays go through a lookup table.
 */
package gardevex;

import javax.media.jai.PlanarImage;

/** Scale an image or matrix. 
 */

public class Scale {
  static public double[][][] flscl(double x1, double x2, double r[][][]) {
    if (r == null) return null;
    double[][][] result = Linalg.copy(r);
    flsclInPlace(x1, x2, result);
    return result;
  }

  static public void flsclInPlace(double x1, double x2, double[][][] result) {
    if (result == null) return;
    // A reversed range collapses: m becomes 0 and every value is set to x2.
    if (x1 > x2) x1 = x2;
    
    // Seeding the extremes from result[0][0][0] requires the first row and column to be non-null;
    // later null rows are skipped.
    double xmin = result[0][0][0];
    double xmax = xmin;
    for (int i=0; i<result.length; i++) {
      if (result[i] == null) continue;
      for (int j=0; j<result[i].length; j++) {
        if (result[i][j] == null) continue;
        for (int k=0; k<result[i][j].length; k++) {
          double v = result[i][j][k];
          if (v < xmin) xmin = v;
          if (v > xmax) xmax = v;
        }
      }
    }
    
    double m;
    if (xmax == xmin) {
      m = 0;
    }
    else {
      // For values 10..20 mapped to 0..255, m = 25.5 and b = -255, so 15 becomes 127.5; a constant
      // array gets m = 0 and every entry becomes x1.
      m = (x2 - x1) / (xmax - xmin);
    }
      
    double b = x1 - m * xmin;
    
    for (int i=0; i<result.length; i++) {
      if (result[i] == null) continue;
      for (int j=0; j<result[i].length; j++) {
        if (result[i][j] == null) continue;
        for (int k=0; k<result[i][j].length; k++) {
          double v = result[i][j][k];
          result[i][j][k] = m * v + b; 
        }
      }
    }
  }

  static public void lsclInPlace(double[][][] result) {
    flsclInPlace(0, 255, result);
  }

  static public double[][][] lscl(double[][][] r) {return flscl(0, 255, r);}

  static public void flsclInPlace(double x1, double x2, double r[][]) {
    // Wrapping r in a one-element outer array lets the three-dimensional version write straight
    // into r.
    double [][][] rr = new double[1][][];
    rr[0] = r;
    flsclInPlace(x1, x2, rr);
  }

  static public double[][] flscl(double x1, double x2, double r[][]) {
    double[][] result = Linalg.copy(r);
    flsclInPlace(x1, x2, result);
    return result;
  }

  static public void lsclInPlace(double[][] result) {
    flsclInPlace(0, 255, result);
  }


  static public double[][] lscl(double[][] result) {
    return flscl(0, 255, result);
  }
  static public PlanarImage lscl(double[][] r, String colorMap) {
    return lscl( ColorStuff.overlayColor(r), colorMap );
  }

  static public PlanarImage lscl(double r[][][], String colorMap) {
    double[][][] result = Linalg.copy(r);
    ColorStuff.inPlaceConvertToLuv(result, colorMap);
    // Only channel 0 of the Luv copy is stretched to 0..100; the other channels keep their values.
    flsclInPlace(0, 100, result[0]);
    return ColorStuff.Double2img(result, "Luv");
  }

  static public PlanarImage lscl(PlanarImage r) {
    double[][][] result = ColorStuff.img2Double3D(r,"Luv");
    flsclInPlace(0, 100, result[0]);
    return ColorStuff.Double2img(result, "Luv");
  }

  static public PlanarImage lscl2img(double[][] r) {
    double x1 = 0;
    double x2 = 255;
    double xmin = r[0][0];
    double xmax = xmin;
    int W = r.length;
    int H = r[0].length;
    for (int i=0; i<W; i++) {
      for (int j=0; j<H; j++) {
        double v = r[i][j];
        if (v < xmin) xmin = v;
        if (v > xmax) xmax = v;
      }
    }
    
    double m;
    if (xmax == xmin) {
      m = 0;
    }
    else {
      m = (x2 - x1) / (xmax - xmin);
    }
      
    double b = x1 - m * xmin;
    
    int[][] result = new int[W][H];
    for (int i=0; i<W; i++) {
      for (int j=0; j<H; j++) {
        double v = m*r[i][j]+b;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer; a
        // constant input maps to 0.
        result[i][j] = (int) (v + 0.5);
      }
    }
    
    return ColorStuff.array2Image(result);
  }
 

  /** Linear scaling of integers so smallest value is mapped to x1 and
      largest value is mapped to x2, with a linearly interpolation in between.
      Modifies the input in place.
      @see flscl.
  */

  static public void lsclInPlace(int[][] A, double x1, double x2) {
    int W = A.length;
    int H = A[0].length;

    // Find range of values

    int vmin = Integer.MAX_VALUE;
    int vmax = -Integer.MAX_VALUE;

    for (int i=0; i<W; i++) {
      for (int j=0; j<H; j++) {
        int v = A[i][j];
        if (v < vmin) vmin = v;
        if (v > vmax) vmax = v;
      }
    }

    // Create map

    int nmap = vmax - vmin + 1;
    // The lookup table is indexed by value minus vmin, so its size is the value span plus one, not
    // the array size.
    int[] M = new int[ nmap ];

    double scl     = 0;
    double offset  = 0;

    if (vmax == vmin) {
      scl = 0;
      // A constant array maps to x2 here, whereas the double versions map it to x1.
      offset = x2;
    }
    else {
      scl = (x2 - x1) / (double) (vmax - vmin);
      offset = x1 - scl * vmin;
    }

    for (int i=0; i<M.length; i++) {
      // For values 3..5 mapped to 0..255, scl = 127.5 and offset = -382.5, giving M = {0, 128,
      // 255}, since Math.round(127.5) is 128.
      M[i] = (int) Math.round( scl * (i+vmin) + offset );
    }

    // Apply map

    for (int i=0; i<W; i++) {
      for (int j=0; j<H; j++) {
        int vOld = A[i][j];
        int vNew = M[vOld - vmin];
        A[i][j] = vNew;
      }
    }
  }


  static public int[][] lscl(int[][] A, double x1, double x2) {
    int W = A.length;
    int H = A[0].length;
    int[][] B = new int[W][H];
    for (int i=0; i<W; i++) {
      for (int j=0; j<H; j++) {
        B[i][j] = A[i][j];
      }
    }
      
    lsclInPlace(B, x1, x2);
    return B;
  }
 
  /** Linear scaling of integers so to scale them to the range 0...255
      Modifies the input in place.
      @see flscl.
  */

  // Quick and dirty!

  static public void lsclInPlace(int[][] A) {
    lsclInPlace(A, 0, 255);
  }

  static public int[][] lscl(int[][] A) {
    return lscl(A, 0, 255);
  }





}
