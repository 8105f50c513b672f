package gardevex;

import java.util.ArrayList;
import java.util.Arrays;

public class Subsets {

    /** Set = [0..n-1]
     */
    private final int n;

    private final int k;

    /**
     * n_k = n - k is the largest value p[0] can reach, so p[0] == n_k marks the last subset.
     */
    private final int n_k;

    /** next k-subset of Set to return
     */
    private int[] p;

    public static void old_main (String[] argv) {
        if (argv.length != 2) {
            Errors.errexit (" expecting two arguments: n k");
        }
        int n = Integer.parseInt (argv[0]);
        int k = Integer.parseInt (argv[1]);
        Subsets subsets = new Subsets (n, k);
        int[] subset = null;
        while ((subset = subsets.next()) != null) {
            Mathematica.println (subset);
        }
    }

    /**
     * Expects 1 <= k <= n. p starts at {0, 1, ..., k-1}, the first subset.
     */
    public Subsets (int n, int k) {
        this.n = n;
        this.k = k;
        this.n_k = n - k;
        this.p = new int[k];
        for (int i = 0; i < k; i++) {
            p[i] = i;
        }
    } /* Subsets constructor */

    /**
     * Yields all C(n, k) ascending k-subsets in lexicographic order, then null. E.g. n = 4, k = 2
     * give {0,1}, {0,2}, {0,3}, {1,2}, {1,3}, {2,3}.
     */
    public int[] next() {
        // Returns the current subset and advances array p
        // one lexicographic value ahead.
        // When the value of p[0] == n-k then it is 
        // the final value!
        if (p == null) {
            return null;
        }
        // A copy is returned, so changes by the caller never reach p.
        int[] ret = Arrays.copyOf (p, p.length);
        if (p[0] == n_k) {
            this.p = null;
        }
        else {
            int h = k-1;
            // p[h] is at its maximum n-k+h exactly when p[h]+k-h == n. Because p[0] < n-k on this
            // branch, the scan always stops at some h >= 0.
            while (h >= 0 && p[h]+k-h == n) {
                // find, from right to left, a digit p[h]
                // that can still be incremented.
                h--;
            }
            // increment p[h];
            // p[h+1], ..., p[k-1] then follow it
            // as p[h]+1, p[h]+2, ...
            int old_v = p[h];
            p[h] += 1;
            // This local n shadows the field and is only an offset: p[h+1] = old_v + 2 = p[h] + 1.
            // E.g. n = 5, k = 3 and p = {0, 3, 4} become {1, 2, 3}.
            for (int h2 = h+1, n = 2; h2 < k; h2++, n++) {
                p[h2] = old_v + n;
            } 
        }
        return ret;
    } /* next subset */


    //
    //   Simple set operations
    //


    /** Returns the complement set of S to range [0,n)
     */
    public static int[] complement (int[] S, int n) {
        // A null S counts as the empty set, giving all of [0, n).
        if (S == null) {
            return Subsets.complement (new int[0], n);
        }
        // Entries must be distinct and in [0, n).
        boolean[] range = new boolean[n];
        for (int i = 0; i < S.length; i++) {
            range[S[i]] = true;
        }
        int[] comp = new int [n - S.length];
        int j = 0;
        for (int i = 0; i < n; i++) {
            if (! range[i]) {
                comp[j++] = i;
            }
        }
        return comp;
    } /* set complement */

    /**
     * The arrays are compared as sets of distinct values, so order is ignored.
     */
    public static boolean neq (int[] S1, int[] S2, int n) {
        // Requires all elements in each S to be bounded
        // by n, such as if they are in [0, n-1]
        boolean[] range = new boolean [n];
        int slen = S1.length;
        if (S2.length != slen) {
            return true;
        }
        for (int j1 = 0; j1 < slen; j1++) {
            // we assume ranges are bounded by n
            range[S1[j1]] = true;
        }
        for (int j2 = 0; j2 < slen; j2++) {
            if (! range[S2[j2]]) {
                return true;
            }
        }
        return false; // equal
    } /* neq */

    public static boolean neq (int[] S1, int[] S2) {
        // Entries must be non-negative and at least one array must be non-empty, since the mask
        // size is the largest entry plus one.
        int m = max (S1, S2) + 1;
        return (Subsets.neq (S1, S2, m));
    } /* neq  ********************************/

    /**
     * The result is ascending with duplicates collapsed, and entries of S2 absent from S1 are
     * ignored. E.g. {1..6} minus {9, 1} gives {2, 3, 4, 5, 6}.
     */
    public static int[] setminus (int[] S1, int[] S2) {
        int m = max (S1, S2) + 1;
        boolean[] range = new boolean [m];
        for (int j1 = 0; j1 < S1.length; j1++) {
            range[S1[j1]] = true;
        }
        for (int j2 = 0; j2 < S2.length; j2++) {
            range[S2[j2]] = false;
        }
        int ssize = 0;
        for (int j1 = 0; j1 < m; j1++) {
            if (range[j1]) {
                ssize++;
            }
        }
        int[] S_minus = new int [ssize];
        int k = 0;
        for (int j1 = 0; j1 < m; j1++) {
            if (range[j1]) {
                S_minus[k++] = j1;
            }
        }
        return S_minus;
    } /* set minus ********************************/

    /** 
     * @return a set difference where the first array must be sorted
     * in increasing order but the second can be unsorted.
     */
    public static int[] setminus_sorted_unsorted (int[] S1, int[] S2) {
        boolean[] indicates = new boolean[S1.length];
        int nS = 0;
        for (int x : S2) {
            // binarySearch requires S1 sorted ascending. Each hit adds one to nS, so S2 must not
            // repeat a value found in S1.
            int j1 = Arrays.binarySearch (S1, x);
            if (j1 >= 0) {
                indicates[j1] = true;
                nS++;
            }
        }
        int[] minus = new int[S1.length - nS];
        int jminus = 0;
        // The order of S1 is kept.
        for (int j1 = 0; j1 < S1.length; j1++) {
            if (!indicates[j1]) {
                minus[jminus++] = S1[j1];
            }
        }
        return minus;
    } /* set minus, first must be sorted */ 

    /** append(S, [a]) 
        @return S =+ [a]
    */
    public static int[] append (int[] S1, int a) {
        int len = S1.length;
        int[] po = new int[len+1];
        if (len > 0) {
            System.arraycopy (S1, 0, po, 0, len);
        }
        po[len] = a;
        return po;
    }

    public static int[] append (int[] S1, int[] S2) {
        int n1 = S1.length;
        int n2 = S2.length;
        int[] Spo = new int[n1+n2];
        System.arraycopy (S1, 0, Spo, 0, n1);
        System.arraycopy (S2, 0, Spo, n1, n2);
        return Spo;
    } /* append */
    
    public static int[] head (int[] S1, int L) {
        if (S1 == null) {
            return null;
        }
        int len = S1.length;
        // An L past the end returns a copy of all of S1.
        if (len > L) {
            len = L;
        }
        int ret[] = new int[len];
        System.arraycopy (S1, 0, ret, 0, len);
        return ret;
    }

    public static int[] intArray (ArrayList<Integer> als) {
        if (als == null) {
            return null;
        }
        int[] a = new int[als.size()];
        for (int j = 0; j < a.length; j++) {
            a[j] = als.get(j);
        }
        return a;
    }

    //
    //   Max is a privately used method
    //


    private static int max (int[] S1, int[] S2) {
        int max = Integer.MIN_VALUE;
        for (int i1 = 0; i1 < S1.length; i1++) {
            if (S1[i1] > max) {
                max = S1[i1];
            }
        }
        for (int i2 = 0; i2 < S2.length; i2++) {
            if (S2[i2] > max) {
                max = S2[i2];
            }
        }
        return max;
    } /* max *******/


    //
    //   MAIN
    //


    public static void main (String[] argv) {
        int[] S1 = new int[] {1, 2, 3, 4, 5, 6};
        int[] S2 = new int[] {9, 1};
        Mathematica.println ("S1=", S1);
        Mathematica.println ("S2=", S2);
        System.out.println ("max(S1,S2)="+max(S1,S2));
        Mathematica.println ("head(S1,3)=", head (S1,3));
        Mathematica.println ("head(S1,6)=", head (S1,6));
        Mathematica.println ("head(S1,9)=", head (S1,9));
        Mathematica.println ("append(S1,S2)=", append (S1, S2));
        Mathematica.println ("append(S2,7)=", append (S2, 7));
        Mathematica.println ("setminus_sorted_unsorted(S1,S2)=", setminus_sorted_unsorted (S1, S2));
        Mathematica.println ("setminus(S1,S2)=", setminus (S1, S2));
        System.out.println ("neq(S1,S2)="+neq (S1,S2));
        System.out.println ("neq(S2,S2)="+neq (S2,S2));
        Mathematica.println ("complement(S1,9)=", complement (S1,9));
    }
} // Subsets
