package gardevex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

/*
  Sample k times using weights.  For each of the k slots every item
  gets a randomized key computed from its weight and the slot keeps
  the item with the highest key.
*/
public class SampleWithReplacement {
    private Random R = null;
    private double[] randomizedKey = null;
    private int[] index = null;
    public SampleWithReplacement(int k, Random R) {
        randomizedKey = new double[k];
        for (int i=0; i<randomizedKey.length; i++) {
            // Any finite key replaces the starting value; a slot that no item ever wins keeps
            // index 0.
            randomizedKey[i] = Double.NEGATIVE_INFINITY;
        }
        index = new int[k];
        this.R = R;
    }
    /* Note duplications are possible, since each slot chooses independently. */
    public void add(double weight, int item) {
        for (int i=0; i < this.randomizedKey.length; i++) {
            // Each slot draws its own key, so slots are independent draws and one item can win
            // several.
            double key = SampleWithoutReplacement.randomizedKey(weight, R);
            if (key > this.randomizedKey[i]) {
                this.randomizedKey[i] = key;
                this.index[i] = item;
            }
        }
    }
    /**
     * Returns the internal array, not a copy.
     */
    public int[] selection() { return index; }
    public static int[] selection(double[] weights, int k, Random R) {
        SampleWithReplacement S = new SampleWithReplacement(k,R);
        // Note the O(n*k).  This is quite efficient when k & n are small.
        for (int i=0; i<weights.length; i++) {
            S.add(weights[i], i);
        }
        return S.selection();
    }
    /* the above doesn't quite guarantee k, since it is with replacements.
       The items already selected get weight 0 and the missing ones are
       sampled without replacement from the rest.
    */

    public static int[] selection_guarantee_k(double[] weights, int k, Random R) {
        HashSet H = new HashSet(k);
        // Works on a copy, so the caller's weights are not zeroed.
        double[] m = Linalg.copy(weights);
        int[] first = selection(m, k, R);
        for (int i : first) {
            H.add(i);
            // Items already chosen get weight 0, so the second draw is made among the rest.
            m[i] = 0;
        }
        // All k slots chose different items.
        if (H.size() == k) return first;
        int[] subsequent = SampleWithoutReplacement.sample(m,k-H.size(),R);
        for (int s: subsequent) H.add(s);
        // The order comes from the HashSet, not from the draws.
        int[] ret = new int[H.size()];
        Iterator iter = H.iterator();
        int ii = 0;
        while (iter.hasNext()) {
            ret[ii++] = (Integer) iter.next();
        }
        return ret;
    }

    /**
     * Run-length count of the sorted selection, e.g. [3,1,3,3] gives values [1,3] and weights
     * [1,3]. Requires a non-empty selection.
     */
    private static int[][] selection_weights(int[] selection) {
        int n = 1;
        int[] sortsel = Arrays.copyOf(selection,selection.length);
        Arrays.sort(sortsel);
        int first_value = sortsel[0];
        for(int i=1; i<sortsel.length; i++) {
            if (sortsel[i] != first_value) {
                first_value = sortsel[i];
                n++;
            }
        }
        int[] values = new int[n];
        int[] weights = new int[n];

        first_value = sortsel[0];
        n=0;
        values[n] = first_value;
        weights[n] = 1;
        for (int i=1; i<sortsel.length; i++) {
            if (sortsel[i] == first_value) {
                weights[n]++;
            }
            else {
                first_value = sortsel[i];
                n++;
                values[n] = first_value;
                weights[n] = 1;
            }
        }
        return new int[][] {values, weights};
    }
    public int[][] selection_weights() {
        return selection_weights(selection());
    }
    public static int[][] selection_weights(double[] weights, int k, Random R) {
        return selection_weights(selection(weights, k, R));
    }
    public static void main(String[] argv) {
        Random R = ArgsUtils.myRandom(0);
        double[] m = new double[] {10,9,8,7,6,5,4,0,0,0};
        // argv[0] is the number of items to select.
        int n = Integer.parseInt(argv[0]);
        int[] selection = selection_guarantee_k(m, n, R);
        Mathematica.println("n="+m.length+", k="+n,selection);
    }
}
