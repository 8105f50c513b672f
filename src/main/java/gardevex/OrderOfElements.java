/*
 * Returns the index permutation that sorts an array of doubles, by sorting value-index pairs.
 */
package gardevex;

import java.util.Arrays;
import java.util.Comparator;

public class OrderOfElements {

    public static int[] increasingOrder( double[] x ) {
        int n = x.length;
        double coord_index[][] = new double[n][];
        for (int i=0;i<n;i++) {
            double[] c_i = new double[2];
            c_i[0] = x[i];
            c_i[1] = (double)i;
            coord_index[i] = c_i;
        }
        // Arrays.sort on objects is stable, so equal values keep increasing index order; e.g. {3,
        // 1, 2} gives {1, 2, 0}.
        Arrays.sort(coord_index, new Comparator<double[]>() { 
            @Override
            public int compare(double[] c_x,double[] c_y) {
                return Double.compare(c_x[0], c_y[0]);
            }
        });
        int[] result = new int[n]; 
        for (int i=0;i<n;i++) result[i] = (int)coord_index[i][1];
        return result;
    }
    
    public static int[] decreasingOrder(double[] x) {
        int[] inverse = increasingOrder(x);
        int n = inverse.length;
        int[] result = new int[n];
        // Reversing puts ties in decreasing index order.
        for (int i=0;i<n;i++) result[i] = inverse[n-i-1];
        return result;
    }
}
