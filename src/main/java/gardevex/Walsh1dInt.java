package gardevex;

/**
 * <p>Fast Walsh transform for 1-dimensional integer-valued data</p>
 * <p>n is (power of 2) assumed</p>
 */


public class Walsh1dInt {

    private static void bitrevorder(int[] arrin, int n, int numbits) {
        int i, j, k;
        for (i = 0; i < n; i++) {
            k = i;
            // With numbits bits, index i maps to its bit-reversed index. For n=8, 3 (011) maps to
            // 6 (110).
            j = Integer.reverse(k);
            j = Integer.rotateLeft(j, numbits);
            if (i < j)      //exchange elements
            {
                int tmp = arrin[i];
                arrin[i] = arrin[j];
                arrin[j] = tmp;
            }
        }
    }

    /**
     * Sums and differences stay in int and wrap on overflow. Outputs can reach n times the largest
     * input magnitude.
     */
    public static void forward(int[] arrin) {  //arrin is input and output: arrin =Wx 
        int n = arrin.length;
        if (Integer.bitCount(n) != 1)
            Errors.errexit("input length=" + n + " is not a positive power of 2");

        int m = Integer.numberOfTrailingZeros(n);     //n=2^m
        bitrevorder(arrin, n, m);
        int ipd, ipdm1, jpd, jpdp1;
        ipd = n;
        jpd = 1;
        ipdm1 = (ipd >> 1);
        jpdp1 = (jpd << 1);
        for (int l = 0; l < m; l++)       //main loops
        {
            for (int j = 1, i0 = 0; j <= jpd; j++, i0 += ipd)
                for (int i1 = 0; i1 < ipdm1; i1++) {
                    int ii0 = i0 + i1;
                    int ii1 = ii0 + ipdm1;
                    int tmp0 = arrin[ii0];
                    int tmp1 = arrin[ii1];
                    arrin[ii0] = tmp0 + tmp1;
                    arrin[ii1] = tmp0 - tmp1;
                }

            ipd = ipdm1;
            jpd = jpdp1;
            ipdm1 = (ipd >> 1);
            jpdp1 = (jpd << 1);
        }
    }

    public static void inverse(int[] arrin)
    {
        //arrin is input and output: arrin =W^{-1}y, the forward result is divided by n=2^m
        forward(arrin);
        int n = arrin.length;
        int m = Integer.numberOfTrailingZeros(n);
        for (int i = 0; i < n; i++) {
            // The shift floors, so -3 >> 1 is -2. It is exact only when every entry is divisible
            // by n, which holds for values that came from forward.
            arrin[i] = arrin[i] >> m;
        }
    }


    /**
     * i must lie in 0..n-1, and entries are exactly 1 or -1, with no rounding.
     */
    public static int[] basisfunction(int i, int n)
    //ith basis function (0<=i<n) in n-length Walsh basis: hadamardv(i)=hadamardm(n)[:,i]
    //precise without round off
    {
        int[] Wv = new int[n];
        Wv[i] = 1;
        forward(Wv);
        return Wv;
    }
}
