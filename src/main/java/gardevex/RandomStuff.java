/*
 * Picks distinct integers from 0 to R-1 in random order with a partial Fisher-Yates shuffle, and
 * uses it for full and two-dimensional permutations. All draws share one static generator. The
 * overloads taking a seed or a Random replace it, so later calls without one continue from that
 * generator.
 */
package gardevex;

import java.util.Random;

public class RandomStuff {

    private static Random generator = new Random();


    public static int[] randomWithoutReplacement(int L,int R,Random r)
    {
        generator = r;
        return randomWithoutReplacement(L,R);
    }

    public static int[] randomWithoutReplacement(int L,int R,int seed)
    {
        generator = new Random(seed);
        return randomWithoutReplacement(L,R);
    }

    // main algorithm
    public static int[] randomWithoutReplacement(int L,int R)
    {
        int[] a = new int[R];
        for (int i=0; i<R; i++) { a[i] = i; }
        int[] q = new int[L];
        for (int i=0; i<L; i++) {
            // a[0..R-i-1] holds the values not yet picked, and the picked slot is refilled with
            // the last unpicked value. Example: R=5 and j=1 at i=0 pick 1 and move 4 into slot 1.
            // L above R makes the bound zero, which nextInt rejects.
            int j = generator.nextInt(R-i);
            q[i] = a[j];
            a[j] = a[R-i-1];
        }
        return q;
    }

    public static int[] randomPermutation(int R,Random r)
    {
        return randomWithoutReplacement(R,R,r);
    }

    public static int[] randomPermutation(int R,int seed)
    {
        return randomWithoutReplacement(R,R,seed);
    }

    public static int[] randomPermutation(int R)
    {
        return randomWithoutReplacement(R,R);
    }

    public static int[][] randomPermutation2D(int W,int H)
    {
        int[][] q = new int[W*H][2];
        int[] perm1D = randomPermutation(W*H);

        for (int i=0; i<W*H; i++) {
            int i1 = perm1D[i];
            // Row-major decoding: with H=3, cell 7 becomes (2,1).
            q[i][0] = i1 / H;
            q[i][1] = i1 % H;
        }
        return q;
    }

    public static int[][] randomPermutation2D(int W,int H,int seed)
    {
        generator = new Random(seed);
        return randomPermutation2D(W,H);
    }

}
