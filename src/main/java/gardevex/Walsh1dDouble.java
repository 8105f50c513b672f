/*
 * Computes an in-place fast Walsh transform of a double array whose length is a power of two.
 * forward swaps entries into bit-reversed order, then runs log2(n) butterfly passes of sums and
 * differences; inverse reuses forward and divides by n; basisfunction transforms a unit vector.
 */
package gardevex;

/**
 * <p>Fast Walsh transform for 1-dimensional double-valued data</p>
 * <p>n is (power of 2) assumed</p>
 */


public class Walsh1dDouble {

    /**
     * Swaps each entry with the one at its numbits-bit reversed index; the i<j test swaps each
     * pair once. Example: n=8, i=1 (001) gives j=4 (100).
     */
    private static void bitrevorder(double[] arrin, int n, int numbits) {
        int i, j, k;
        for (i = 0; i < n; i++) {
            k = i;
            j = Integer.reverse(k);
            j = Integer.rotateLeft(j, numbits);
            if (i < j)      //exchange elements
            {
                double tmp = arrin[i];
                arrin[i] = arrin[j];
                arrin[j] = tmp;
            }
        }
    }

    public static void forward(double[] arrin) {  //arrin is input and output: arrin =Wx 
        int n = arrin.length;
        // A single set bit rejects zero and lengths such as 6.
        if (Integer.bitCount(n) != 1)
            Errors.errexit("input length=" + n + " is not a positive power of 2");

        int m = Integer.numberOfTrailingZeros(n);     //n=2^m
        bitrevorder(arrin, n, m);
        int ipd, ipdm1, jpd, jpdp1;
        ipd = n;
        jpd = 1;
        ipdm1 = (ipd >> 1);
        jpdp1 = (jpd << 1);
        // Each pass halves the block size ipd and doubles the block count jpd; for n=8 the
        // butterfly offsets ipdm1 are 4, 2, then 1.
        for (int l = 0; l < m; l++)       //main loops
        {
            for (int j = 1, i0 = 0; j <= jpd; j++, i0 += ipd)
                for (int i1 = 0; i1 < ipdm1; i1++) {
                    int ii0 = i0 + i1;
                    int ii1 = ii0 + ipdm1;
                    double tmp0 = arrin[ii0];
                    double tmp1 = arrin[ii1];
                    arrin[ii0] = tmp0 + tmp1;
                    arrin[ii1] = tmp0 - tmp1;
                }

            ipd = ipdm1;
            jpd = jpdp1;
            ipdm1 = (ipd >> 1);
            jpdp1 = (jpd << 1);
        }
    }

    public static void inverse(double[] arrin) {

        // Applying the unscaled transform twice multiplies the data by n, so dividing by n
        // restores the input.
        forward(arrin);
        int n = arrin.length;
        for (int i = 0; i < n; i++) {
            arrin[i] /= n;
        }
    }

    public static double[] basisfunction(int i, int n)
    //ith basis function (0<=i<n) in n-length Walsh basis: hadamardv(i)=hadamardm(n)[:,i]
    // precise without round off
    {
        double[] Wv = new double[n];
        // A unit vector at i makes forward return column i, each entry exactly 1 or -1.
        Wv[i] = 1;
        forward(Wv);
        return Wv;
    }
}
