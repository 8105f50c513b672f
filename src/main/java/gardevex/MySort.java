package gardevex;

import java.util.Arrays;
import java.util.Comparator;

/**   Computes the index order that sorts an array.
 */
public class MySort {
  /**   Sort (low->high or high->low) double[] A -> indices in Asorted.<br>
   * @param <b>A</b>  double[] values to order
   * @param <b>HiLo</b>  int, 0 low->high, otherwise high->low
   */
  public static void Order(final double[] A, int[] Asorted, final int HiLo){
    // Asorted must hold at least A.length entries. A = {3,1,2} gives {1,2,0} for HiLo 0 and
    // {0,2,1} for any other HiLo.
    int n = A.length;
    Object[] obj = new Object[n];
    for(int i=0; i<n; i++)
      obj[i] = new Integer(i);

    // Arrays.sort on objects is stable, so equal values keep their original index order.
    Arrays.sort(obj, new Comparator<Object>(){
         public int compare(Object o1, Object o2){
          double e1 = A[((Integer)o1).intValue()];
          double e2 = A[((Integer)o2).intValue()];
          if (HiLo==0)  // LowToHigh
           if (e1 < e2)
             return -1;
           else if (e1 > e2)
             return 1;
           else return 0;
          else          // HighToLow
           if (e1 < e2)
             return 1;
           else if (e1 > e2)
             return -1;
           else return 0;
        }
    });
    // The result holds indices into A, not values. A itself is left unchanged.
    for(int i=0; i<n; i++)
      Asorted[i] = (Integer)obj[i];
  }

  /**   Like Order but returns int[].
   */
  public static int[] Order(double [] A, int highlow){
    // Allocates the index array that the three-argument Order fills.
    int[] rgi = new int[A.length];
    Order(A, rgi, highlow);
    return rgi;
  }

  /**   Order int[] A -> int[]
   */
  public static void Order(final int[] A, int[] Asorted, final int HiLo){
    int n = A.length;
    Object[] obj = new Object[n];
    for(int i=0; i<n; i++)
      obj[i] = new Integer(i);

    // Same comparison as the double version. Ties return 0, so equal values stay in index order.
    Arrays.sort(obj, new Comparator<Object>(){
         public int compare(Object o1, Object o2){
          int e1 = A[((Integer)o1).intValue()];
          int e2 = A[((Integer)o2).intValue()];
          if (HiLo==0)  // LowToHigh
           if (e1 < e2)
             return -1;
           else if (e1 > e2)
             return 1;
           else return 0;
          else          // HighToLow
           if (e1 < e2)
             return 1;
           else if (e1 > e2)
             return -1;
           else return 0;
        }
    });
    for(int i=0; i<n; i++)
      Asorted[i] = (Integer)obj[i];
  }

  public static int[] Order(int [] A, int highlow){
    int[] rgi = new int[A.length];
    Order(A, rgi, highlow);
    return rgi;
  }
}
