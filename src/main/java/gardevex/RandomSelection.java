/*
 * Draws indexes at random with probability in proportion to given nonnegative weights. selectOne
 * walks the weights directly and can skip excluded entries. The other draws build a table of
 * cumulative cut points once and binary-search it for each uniform value. The draw without
 * replacement rejects repeats until half the weight is taken, then recurses on the entries left.
 */
package gardevex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

public class RandomSelection {

    public static int selectOne(double u, double[] a, double a_total)
    {
        return selectOne(u,a,a_total,null);
    }

    public static int selectOne(double u, double[] a, double a_total, boolean[] not_wanted)
    {
        // A nonpositive total selects index 0 whatever the weights.
        if (a_total <= 0.0) { return 0; } // default selection.
        double lim = u*a_total;
        double b = 0.0;
        int i;
        // a_total is expected to equal the sum of the wanted weights. Example: a={1,2,3}, total 6,
        // u=0.4 gives lim 2.4, first exceeded after a[1] (sum 3), so 1 is returned. u=0.5 gives
        // lim 3, which is not below 3, so the walk goes on to index 2.
        for (i=0; i<a.length; i++) {
            if (not_wanted != null && not_wanted[i]) {
                continue;
            }
            b += a[i];
            if (lim < b) break;
        }
        // If lim reached a_total, through u of one or rounding, the last wanted entry with nonzero
        // weight is chosen instead, and at least one such entry must exist.
        if (lim < a_total) return i;
        i = a.length-1;
        if (not_wanted != null) {
            while (not_wanted[i] || a[i] == 0.0) { i--; }
        } else {
            while (a[i] == 0.0) { i--; }
        }
        return i;
    }

    private static double[] cutpointsFromProbabilities(double[] a)
    {
        int len = a.length;
        // cut[i] is the weight before entry i and cut[len] is the total. Example: weights {1,2,2}
        // give {0,1,3,5}.
        double[] cut = new double[len+1];
        double sum = 0.0;
        for (int i=0; i<len; i++) {
            cut[i] = sum;
            sum += a[i];
        }
        cut[len] = sum;
        return cut;
    }

    private static int selectIndex(double[] cut,double val)
    {
        int ind = Arrays.binarySearch(cut,val);
        if (ind < 0) {
            // A miss returns -(insertion point)-1, so this yields the entry whose interval holds
            // val. Example: cut {0,1,3,5} and val 2 give -3, then 3-2=1; an exact hit on a cut
            // point returns that point's index directly.
            ind = ((-ind) - 2);
        }
        return ind;
    }

    public static int index(double[] cut,double u)
    {
        int i = cut.length - 1;
        double M = cut[i];
        // With u in [0,1), val stays below the total, so the last cut point, which starts no
        // interval, is not chosen.
        double val = M*u;
        int ind = selectIndex(cut,val);
        return ind;
    }

    public static int[] randomWithReplacement(double[] p,int L,Random r)
    {
        double[] cut = cutpointsFromProbabilities(p);
        int[] perm = new int[L];
        for (int i=0; i<L; i++) {
            double u = r.nextDouble();
            int ind = index(cut,u);
            perm[i] = ind;
        }
        return perm;
    }

    public static int[] randomWithoutReplacementArray(double[] p,int L,Random r)
    {
        ArrayList<Integer> al = randomWithoutReplacement(p,L,r);
        int[] perm = new int[L];
        for (int i=0; i<L; i++) {
            perm[i] = al.get(i);
        }
        return perm;
    }


    public static ArrayList<Integer> randomWithoutReplacement(double[] p,int L,Random r)
    {
        if (L > p.length) {
            Errors.errexit("can't select " + L + " out of " + p.length);
        }
        // Rejecting repeats costs little while little weight is taken. Once half the total has
        // been drawn, the remaining picks come only from the entries not yet chosen.
        final double fraction_trial = 0.5;
        HashSet<Integer> hs = new HashSet();
        double total = 0;
        ArrayList<Integer> al = new ArrayList();
        double[] cut = cutpointsFromProbabilities(p);
        double limit = fraction_trial*cut[cut.length-1];
        if (limit == 0.0) {
            // No weight is left, so the remaining entries are drawn as equally likely.
            double[] ones = new double[p.length];
            Arrays.fill(ones, 1.0);
            return randomWithoutReplacement(ones,L,r);
        }
        // A draw that repeats a chosen entry is discarded and not counted.
        while (al.size() < L && total < limit) {
            int i = index(cut,r.nextDouble());
            if (!hs.contains(i)) {
                hs.add(i);
                total += p[i];
                al.add(i);
            }
        }
        if (al.size() == L) return al;
        int leftover = L-al.size();

        // Draw the rest from the entries not yet selected.
        double[] p_leftover = new double[p.length - al.size()];
        int[] leftover_indexes = new int[p_leftover.length];
        int ii=0;
        for (int i=0; i<p.length; i++) {
            if (!hs.contains(i)) {
                p_leftover[ii] = p[i];
                leftover_indexes[ii] = i;
                ii++;
            }
        }
        ArrayList<Integer> al2;
        // Positions in p_leftover are mapped back through leftover_indexes, and the recursion
        // falls back to equal weights if all remaining weight is zero.
        al2 = randomWithoutReplacement(p_leftover,leftover,r);
        for (int a2 : al2) {
            al.add(leftover_indexes[a2]);
        }
        return al;
    }

    public static void main(String[] argv)
    {
        int ARGV = 0;
        int L = Integer.parseInt(argv[ARGV++]);
        int seed = Integer.parseInt(argv[ARGV++]);
        double[] p = { 1, 2, 2, 3, 5, 10 };
        Mathematica.println("a=",p);
        Random r = new Random(seed);
        // Both draws share r, so the second result depends on how many values the first one
        // consumed.
        Mathematica.println("with",RandomSelection.randomWithReplacement(p,L,r));
        Mathematica.println("without",RandomSelection.randomWithoutReplacementArray(p,L,r));
    }

}
