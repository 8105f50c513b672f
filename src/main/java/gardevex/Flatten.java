package gardevex;

import java.util.ArrayList;

/** Utilities to remap 1D and 2D dimensional arrays into a common 1D array */

public class Flatten {
  /**
   * Joins the rows of all blocks into one array of rows. The row arrays are shared, not copied.
   * For example, blocks of 2 and 3 rows give 5 rows.
   */
  public static double [][] overlay(double [][][] dd) {
    int mres = 0;
    for (int i = 0; i < dd.length; ++i) {
      mres += dd[i].length;
    }
    double [][] ret = new double[mres][];
    int k = 0;
    for (int i = 0; i < dd.length; ++i) {
      for (int j = 0; j < dd[i].length; ++j) {
        ret[k++] = dd[i][j];
      }
    }
    return ret;
  }
  /**
   * Concatenates the rows in row-major order, and ragged rows are allowed. For example,
   * {{1,2},{3}} gives {1,2,3}.
   */
  public static double [] overlay(double [][] dd) {
    int mres = 0;
    for (int i = 0; i < dd.length; ++i) {
      mres += dd[i].length;
    }
    double [] ret = new double[mres];
    int k = 0;
    for (int i = 0; i < dd.length; ++i) {
      for (int j = 0; j < dd[i].length; ++j)
        ret[k++] = dd[i][j];
    }
    return ret;
  }
  
  /** copy 2D array according to a 2D mask, ouput as 2 D[i] of D
   * with D[0] having all cells where mask[i][j] == 0
   * and D[1] having all cells where mask[i][j] != 0
   * @param D 2D array of values
   * @param mask  mask indicating how to partition
   * @return array of dimension 2 1D arrays of doubles
   */
  public static double [][] copy2D1D(double [][] D, int[][] mask) {
    // Only row 0 is compared, so both arrays are taken as rectangular.
    if (D.length != mask.length || D[0].length != mask[0].length)
      Errors.errexit("incompatible dimensions in Flatten copy");
    ArrayList <Double> mask0 = new ArrayList <Double> ();
    ArrayList <Double> mask1 = new ArrayList <Double> ();
    for (int i = 0; i < D.length; ++i) {
      for (int j = 0; j < D[0].length; ++j) {
        Double v = new Double(D[i][j]);
        // Each part keeps row-major order, which lets copy1D2D with the same mask rebuild the
        // array.
        if (mask[i][j] == 0)
          mask0.add(v);
        else mask1.add(v);
      }
    }
    int el0 = mask0.size();
    int el1 = mask1.size();
    double [][] ret = new double[2][];
    ret[0] = new double [el0];
    ret[1] = new double [el1];
    for (int i = 0; i < el0; ++i)
      ret[0][i] = mask0.get(i);
    for (int i = 0; i < el1; ++i)
      ret[1][i] = mask1.get(i);
    return ret;
  }
  /** return index list of mask location
   * @param mask mask array
   * @return list of locations with non-zero masks
   */
  public static int [][] Index2DFromMask (int [][] mask) {
    int rows = mask.length;
    int cols = mask[0].length;
    int sum = 0;
    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < cols; ++j) {
        if (mask[i][j] != 0)
          ++sum;
      }
    }
    int [][] ret = new int [sum][2];
    sum = 0;
    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < cols; ++j) {
        if (mask[i][j] != 0) {
          // Each entry is {column, row}, listed in row-major order.
          ret[sum][0] = j;
          ret[sum++][1] = i;
        }
      }
    }
    return ret;
  }
  /** super impose a distribution as 1D list of doubles onto a
   * dist with labels in mask
   * @param dist array to store 1D data in
   * where mask[i][j] is non-zero
   * @param values 1D strip of values
   * @param mask - mask with non-zero label values
   */
  public static void superImpose1D2D 
  (double [][] dist, double [] values, int [][] mask) {
    int rows = dist.length;
    int cols = dist[0].length;
    if (mask.length != rows || mask[0].length != cols)
      Errors.errexit("incompatible target, mask in superImpose1D2D");
    // Values are consumed in row-major order over the nonzero cells, and cells where the mask is
    // zero keep their old contents.
    int z = 0;
    for (int i = 0; i < rows; ++i)
      for (int j = 0; j < cols; ++j) {
        if (mask[i][j] != 0)
          dist[i][j] = values[z++];
      }
  }
  /** copy 1D array and mask into 1D image D[2][],
   * where mask[i][j] = 0 -> d[i][j] = D[0][k]
   * and mask[i][j] != 0 -> d[i][j] = D[1][k]
   * @param D - some 1xk strip of doubles, k can be different sized
   * @param mask labelled distribution
   * @return distribution in 2D array 
   */
  public static double [][] copy1D2D 
  (double[][] D, int[][] mask) {
    if (D.length != 2)
      Errors.errexit("input to copy1D2D is not two 1D arrays");
    // Only the combined length is checked: rows*cols must equal D[0].length + D[1].length.
    int mres = D[0].length + D[1].length;
    int rows = mask.length;
    int cols = mask[0].length;
    if (cols*rows != mres)
      Errors.errexit("incompatible D, mask in copy1D2D");
    double [][] ret = new double [rows][cols];
    int z0 = 0;
    int z1 = 0;
    for (int i = 0; i < rows; ++i)
      for (int j = 0; j < cols; ++j) {
        // With the same mask, this is the inverse of copy2D1D.
        ret[i][j] = (mask[i][j] == 0) ? D[0][z0++] : D[1][z1++];
      }
    return ret;
  }
  /** copy 1D array and 1D mask into 1 D[][]
   * conditioned on a mask
   * @param D1 first of 1D arrays on input into two dimensional d
   * if mask = 0
   * @param D2 second of 1D arrays on input into two dimensional d
   * if mask != 0
   * @param mask labelled distribution
   * @return distribution in 2D array 
   */
  public static double [][] copy1D2D 
  (double [] D1, double [] D2, int[][] mask) {
    double [][] D = new double[2][];
    D[0] = D1;
    D[1] = D2;
    return copy1D2D(D, mask);
  }
  /** copy 1D image to 3D form
   * @param input 1D data
   * @param d0 first dimension
   * @param d1 second dimension
   * @return 3 Dimensional data in a new array
   */
  public static double [][][] copy1D3D
  (double [] input, int d0, int d1) {
    // Element [i][j][k] is read from input[i*d0*d1 + j*d1 + k]. For example, d0=2, d1=3 and length
    // 12 give a 2x2x3 result, and [1][0][2] reads index 8.
    int mres = input.length;
    int cols = d0 * d1;
    int rows = mres / cols;
    if (rows * cols != mres)
      Errors.errexit("copy1D3D incompatible dimensions");
    double [][][] ret = new double [rows][d0][d1];
    for (int i = 0; i < rows; ++i)
      for (int j = 0; j < d0; ++j)
        for (int k = 0; k < d1; ++k)
          ret[i][j][k] = input[i*cols+j*d1+k];
    return ret;
  }
  public static double [][] copy1D2D (double [] image, int width) {
    int mres = image.length;
    // For example, length 10 with width 5 gives 2 rows, and row j starts at j*width.
    int rows = mres / width;
    if (width * rows != mres)
      Errors.errexit("unacceptable width in copy1D2D");
    double [][] ret = new double [rows][width];
    for (int j = 0; j < rows; ++j)
      for (int k = 0; k < width; ++k)
        ret[j][k] = image[j*width+k];
    return ret;
  }
}
