package gardevex;

/**
 * <p>Fast Walsh transform for 2-dimensional double-valued data</p>
 * <p>both dimensions are assumed to be powers of 2 (repeats Walsh1d)</p>
 */


public class Walsh2dDouble {


    /**
     * Whole columns are permuted: n is the column count, and every row gets the same swap.
     */
    private static void bitrevHorizontal(double[][] arrin, int n, int numbits) {

        int i, j, k;
        int m = arrin.length;
        for (i = 0; i < n; i++) {
            k = i;
            j = Integer.reverse(k);

            j = Integer.rotateLeft(j, numbits); // bit-reversed index of i in numbits bits
            if (i < j)      //exchange columns 
            {
                for (int r = 0; r < m; r++) {
                    double tmp = arrin[r][i];
                    arrin[r][i] = arrin[r][j];
                    arrin[r][j] = tmp;
                }
            }
        }
    }

    private static void bitrevVertical(double[][] arrin, int n, int numbits) {

        int i, j, k;
        // Here m is the row length, so each swap moves a full row.
        int m = arrin[0].length;
        for (i = 0; i < n; i++) {
            k = i;
            j = Integer.reverse(k);

            j = Integer.rotateLeft(j, numbits); // bit-reversed index of i in numbits bits
            if (i < j)      //exchange rows 
            {
                for (int r = 0; r < m; r++) {
                    double tmp = arrin[i][r];
                    arrin[i][r] = arrin[j][r];
                    arrin[j][r] = tmp;
                }
            }
        }
    }

    /**
     * Every row is assumed to have the length of row 0. Only that length is checked for being a
     * power of two.
     */
    private static void forwardHorizontal(double[][] arrin) {  //arrin is input and output: each row is transformed
        int m = arrin.length;      //number of rows
        int n = arrin[0].length;   //number of columns should be 2^a
        if (Integer.bitCount(n) != 1)
            Errors.errexit("input length=" + n + " is not a positive power of 2");

        int a = Integer.numberOfTrailingZeros(n);
        bitrevHorizontal(arrin, n, a);
        int ipd, ipdm1, jpd, jpdp1;
        ipd = n;
        jpd = 1;
        ipdm1 = (ipd >> 1);
        jpdp1 = (jpd << 1);
        for (int l = 0; l < a; l++)       //main loops
        {
            for (int j = 1, i0 = 0; j <= jpd; j++, i0 += ipd)
                for (int i1 = 0; i1 < ipdm1; i1++) {
                    int ii0 = i0 + i1;
                    int ii1 = ii0 + ipdm1;
                    // One butterfly is applied across every row before moving to the next pair of
                    // columns.
                    for (int i = 0; i < m; i++) {
                        double tmp0 = arrin[i][ii0];
                        double tmp1 = arrin[i][ii1];
                        arrin[i][ii0] = tmp0 + tmp1;
                        arrin[i][ii1] = tmp0 - tmp1;
                    }
                }

            ipd = ipdm1;
            jpd = jpdp1;
            ipdm1 = (ipd >> 1);
            jpdp1 = (jpd << 1);

        }
    }


    /**
     * Every row is assumed to have the length of row 0. Only the row count is checked for being a
     * power of two.
     */
    private static void forwardVertical(double[][] arrin) {  //arrin is input and output: each column is transformed
        int m = arrin.length;      //number of rows and should be 2^b
        int n = arrin[0].length;   //number of columns
        if (Integer.bitCount(m) != 1)
            Errors.errexit("input length=" + m + " is not a positive power of 2");

        int b = Integer.numberOfTrailingZeros(m);
        bitrevVertical(arrin, m, b);
        int ipd, ipdm1, jpd, jpdp1;
        ipd = m;
        jpd = 1;
        ipdm1 = (ipd >> 1);
        jpdp1 = (jpd << 1);
        for (int l = 0; l < b; l++)       //main loops
        {
            for (int j = 1, i0 = 0; j <= jpd; j++, i0 += ipd)
                for (int i1 = 0; i1 < ipdm1; i1++) {
                    int ii0 = i0 + i1;
                    int ii1 = ii0 + ipdm1;
                    // One butterfly is applied across every column before moving to the next pair
                    // of rows.
                    for (int i = 0; i < n; i++) {
                        double tmp0 = arrin[ii0][i];
                        double tmp1 = arrin[ii1][i];
                        arrin[ii0][i] = tmp0 + tmp1;
                        arrin[ii1][i] = tmp0 - tmp1;
                    }
                }
            ipd = ipdm1;
            jpd = jpdp1;
            ipdm1 = (ipd >> 1);
            jpdp1 = (jpd << 1);
        }

    }


    public static void forward(double[][] arrin)
    // Walsh2dDouble.forward(Axx) gives the Walsh transform in place
    {
        // Rows are transformed first, then columns. The two passes act on separate indices, so in
        // exact arithmetic their order does not change the result.
        forwardHorizontal(arrin);
        forwardVertical(arrin);
    }

    public static void inverse(double[][] arrin) {  //arrin is input and output: forward transform divided by m*n
        // A 4x8 array is multiplied by 32 by the two forward passes, so each entry is divided by
        // 32.
        forward(arrin);
        int m = arrin.length;
        int n = arrin[0].length;
        int a = n * m;       //number of entries
        for (int i = 0; i < m; i++)
            for (int j = 0; j < n; j++) {
                arrin[i][j] /= a;
            }
    }

    public static double[][] basisfunction(int mval, int m, int nval, int n)
/*Generate the (mval,nval) basis function. nodal value 1
(== WH[mval][nval])
each element is exactly 1/-1
*/
    {
        // Both sizes must also be powers of two, or forward exits.
        if ((mval < 0) || (mval >= m) || (nval < 0) || (nval >= n))
            Errors.errexit("out of range values in basisfunction");
        double[][] WH = new double[m][n];
        WH[mval][nval] = 1;
        forward(WH);
        return WH;
    }
}
