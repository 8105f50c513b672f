package gardevex;

/**
 * Integral images: ans[i][j] is the sum over rows <= i and columns <= j.
 */
public class IntegralImage {


   /**
    * data must be rectangular and non-empty. data[0].length sets the width.
    */
   public static double[][] iimage_of_f(double [][] data) {
       int m = data.length;
       int n = data[0].length;
       double [][] ans = new double[m][n];
       for (int j=0; j<n; j++) {
         ans[0][j] = data[0][j];
       }
       // First pass: running sums down each column. The second pass adds along each row. Example:
       // [[1,2],[3,4]] becomes [[1,2],[4,6]], then [[1,3],[4,10]].
       for (int i=1; i<m; i++) {
         for (int j=0; j <n; j++) {
           ans[i][j] = ans[i-1][j]+data[i][j];
         }
       }
       for (int i=1; i<n; i++) {
         for (int j=0; j <m; j++) {
           ans[j][i] = ans[j][i] + ans[j][i-1];
         }
       }
       return ans;
   }  


   /**
    * Same two passes, applied to the squares of data.
    */
   public static double[][] iimage_of_f2(double [][] data) {
       int m = data.length;
       int n = data[0].length;
       double [][] ans = new double[m][n];
       for (int j=0; j<n; j++) {
         ans[0][j] = data[0][j]*data[0][j];
       }
       for (int i=1; i<m; i++) {
         for (int j=0; j <n; j++) {
           ans[i][j] = ans[i-1][j]+data[i][j]*data[i][j];
         }
       }
       for (int i=1; i<n; i++) {
         for (int j=0; j <m; j++) {
           ans[j][i] = ans[j][i] + ans[j][i-1];
         }
       }
       return ans;
   }

   /** Produces a pair of integral images: [0] holds the partial sums of data,
   * [1] the partial sums of the squares of data.
   * @param data  must be rectangular
   */
   public static double[][][] iimage_of_f_f2(double [][] data) {
       int m = data.length;
       int n = data[0].length;
       double [][][] ans = new double[2][m][n];
       for (int j=0; j<n; j++) {
         ans[0][0][j] = data[0][j];
         ans[1][0][j] = data[0][j]*data[0][j];
       }
       for (int i=1; i<m; i++) {
         for (int j=0; j <n; j++) {
           ans[0][i][j] = ans[0][i-1][j]+data[i][j];
           ans[1][i][j] = ans[1][i-1][j]+data[i][j]*data[i][j];
         }
       }
       for (int i=1; i<n; i++) {
         for (int j=0; j <m; j++) {
           ans[0][j][i] = ans[0][j][i] + ans[0][j][i-1];
           ans[1][j][i] = ans[1][j][i] + ans[1][j][i-1];
         }
       }
       return ans;
   }

   /**
    * [0] holds sums of squares, [1] sums of fourth powers.
    */
   public static double[][][] iimage_of_f2_f4(double [][] data) {
       int m = data.length;
       int n = data[0].length;
       double [][][] ans = new double[2][m][n];
       for (int j=0; j<n; j++) {
         double f2y = data[0][j]*data[0][j];
         ans[0][0][j] = f2y;
         ans[1][0][j] = f2y*f2y;
       }
       for (int i=1; i<m; i++) {
         for (int j=0; j <n; j++) {
           double f2y = data[i][j]*data[i][j];
           ans[0][i][j] = ans[0][i-1][j]+f2y;
           ans[1][i][j] = ans[1][i-1][j]+f2y*f2y;
         }
       }
       for (int i=1; i<n; i++) {
         for (int j=0; j <m; j++) {
           ans[0][j][i] = ans[0][j][i] + ans[0][j][i-1];
           ans[1][j][i] = ans[1][j][i] + ans[1][j][i-1];
         }
       }
       return ans;
   }

   /** Fills dest with the integral image of the squares of data,
    * dest[i][j] = \sum_{x<=i} \sum_{y<=j} data[x][y]^2.
    * @return the square of the largest entry of data (taken as at least 0)
    */
  public static double max_and_iimage_of_f2(double [][] data, double [][] dest) {
       int m = data.length;
       int n = data[0].length;
       if ((dest.length != m) || (dest[0].length != n)) {
            Errors.errexit("incompatible dimensions in max_and_iimage_of_f2");
       }
       // max starts at 0, so data with no positive entry returns 0.
       double max = 0.0;
       for (int j=0; j<n; j++) {
         double fy = data[0][j];
         if (fy > max) max = fy;
         dest[0][j] = data[0][j]*data[0][j];
       }
       for (int i=1; i<m; i++) {
         for (int j=0; j <n; j++) {
           double fy = data[i][j];
           if (fy > max) max = fy;
           dest[i][j] = dest[i-1][j]+fy*fy;
         }
       }
       for (int i=1; i<n; i++) {
         for (int j=0; j <m; j++) {
           dest[j][i] += dest[j][i-1];
         }
       }
       return max*max;
   } 

   /**
    * Sums the original values over a rectangle, using an integral image.
    * @param ans integral image, the partial sums of f(r,c)
    * over rows <= r and columns <= c, as computed by iimage_of_f above.
    * @param firstCol first column of the rectangle
    * @param firstRow first row of the rectangle
    * @param lastCol last column of the rectangle (inclusive)
    * @param lastRow last row of the rectangle (inclusive)
    */
   public static double integrate(double  [][] ans, int firstCol, int firstRow, int lastCol, int lastRow) {
      // Inclusion-exclusion: ul was subtracted twice, so it is added back. With the example above,
      // integrate(ans,1,1,1,1) = 10+1-4-3 = 4 = data[1][1]. Arguments are column first, but ans is
      // indexed [row][column].
      double ll = 0.0;
      double ur = 0.0;
      double ul = 0.0;
      double lr = ans[lastRow][lastCol];
      if (firstCol > 0) ll = ans[lastRow][firstCol-1];
      if (firstRow > 0) ur = ans[firstRow-1][lastCol];
      if (firstCol > 0  && firstRow > 0) ul = ans[firstRow-1][firstCol-1];
      return  lr+ul-ll-ur;
    }


}
