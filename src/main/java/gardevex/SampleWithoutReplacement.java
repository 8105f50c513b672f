/*
 * Draws a weighted sample of distinct ids without replacement: each id gets the random key
 * r^(1/weight), zero keys are dropped, and SelectMax_k, ordered by valueCMP on the key, keeps up
 * to k {key, id} pairs. The instance form takes ids one at a time through add and reads them back
 * with selection. sample does the same work over a whole weight array in one call.
 */
package gardevex;

import java.util.Comparator;
import java.util.Random;

/** Selects k from n with specified weights
*/
public class SampleWithoutReplacement {
  Random R = null;
  SelectMax_k heap = null;

  public SampleWithoutReplacement(int k, Random R) {
    heap = new SelectMax_k(k, valueCMP);
    this. R = R;
  }

  public void add(double weight, int i) {
    // Weight 2 with r = 0.25 gives key 0.5; weight 100 with r = 0.5 gives about 0.993, so heavier
    // weights push keys toward 1.
    double p = randomizedKey(weight, R);
    if (p == 0) return;

    heap.consider(new double[]{p, i});
  }

  public int[] selection() {
    Object[] top = heap.sorted();

    int k = top.length;
    int[] result = new int[k];

    for (int i=0; i<k; i++) {
      // Reading sorted() from last to first returns ids in the reverse of the heap's sorted order.
      double[] p = (double[]) top[k-1-i];
      result[i] = (int) p[1];
    }

    return result;
  }

  static public final Comparator<Object> valueCMP = new Comparator<Object>() {
      @Override
      public int compare(Object x, Object y) {
        double[] xx = (double[]) x;
        double[] yy = (double[]) y;
        return Double.compare(xx[0], yy[0]);
      }
    };

  /** Returns key <em>k<sub>i</sub></em> for <em>i</em><sup>th</sup>.
      element of data points. */

  public static double randomizedKey(double weight, Random R) {
    if (weight == 0) return 0;

    double r = R.nextDouble();
    double k = Math.pow(r, 1.0/weight);
    return k;
  }


  public static int[] sample(double[] weights, int k, Random R) {
    int n = weights.length;

    // With k at least n, every index 0..n-1 is returned, zero-weight ones included, and no random
    // numbers are drawn.
    if (k >= n) {
      int[] result = new int[n];
      for (int i=0; i<n; i++) result[i] = i;
      return result;
    }
    
    SelectMax_k heap = new SelectMax_k(k, valueCMP);

    for (int i=0; i<n; i++) {
      double p = randomizedKey(weights[i], R);
      if (p != 0) heap.consider(new double[]{p, i});
    }

    Object[] top = heap.sorted();
    int[] result = new int[top.length];
    for (int i=0; i<top.length; i++) {
      result[i] = (int) (((double[]) top[top.length-1-i])[1]);
    }

    return result;
  }

  public static void main(String args[]) {
    Random R = new Random(0);
    double[] w = new double[]{1, 1, 1, 0, 100};
    int t = Integer.parseInt(args[0]);
    for (int i=0; i<t; i++) {
      int[] s = SampleWithoutReplacement.sample(w, 3, R);
      Mathematica.println(s);
    }
  }
}
