package gardevex;

import gardevex.Verrill.QR_j;

public class VerrillQR {
    /** Calls dqrdc without pivoting; V is overwritten.
    */
    public static void QR_NoPivoting (double[][] V, double[] qraux) {
        // V holds one row per equation, and qraux needs at least one entry per column.
        int equationCount = V.length;
        int verrillVarsCount = V[0].length;
        if (qraux.length < verrillVarsCount) {
            Errors.errexit ("dimensions conflict in QR_NoPivoting");
        }
        // Job 0 means no pivoting, so null is passed for jpvt and the work array.
        QR_j.dqrdc_j (V, equationCount, verrillVarsCount, 
                      qraux, null, null, 0);
    }
    
    public static void QR_Pivoting (double[][] V, double[] qraux, int[] jpvt) {
        int equationCount = V.length;
        int verrillVarsCount = V[0].length;
        if (qraux.length < verrillVarsCount 
            || (jpvt.length != verrillVarsCount)) {
            Errors.errexit ("dimensions conflict in QR_Pivoting");
        }
        // Job 1 turns pivoting on; jpvt arrives zero-filled from its callers here, and the work
        // array has one entry per column.
        QR_j.dqrdc_j (V, equationCount, verrillVarsCount, 
                      qraux, jpvt, new double[verrillVarsCount], 1);
    }
    
    /** R is just the upper triangle of the QR decomposition, k by k.
     */
    public static double[][] R (double[][] V) { 
        // The input is copied because the factorization overwrites V.
        V = Linalg.copy (V);
        int r = V.length;
        int k = V[0].length;
        VerrillQR.QR_NoPivoting (V, new double[k]);
        // For a square V, zeroing the strict lower triangle in place leaves R.
        if (r == k) {
            // Just make the lower triangle zero!
            int i = 0;
            while (i < r) {
                int j = 0;
                while (j < i) {
                    V[i][j] = 0.0;
                    j++;
                }
                i++;
            }
            return V;
        }        
        else {
            // Otherwise V needs at least k rows, and the upper triangle of its top k-by-k block is
            // copied out.
            double[][] RA = new double [k][k];
            for (int i = 0; i < k; i++) {
                for (int j = i; j < k; j++) {
                    RA[i][j] = V[i][j];
                }
            }
            return RA;
        }
    } /* Verrill_R */

    /** Does QRP on the input and
        returns the 0-based column permutation array.
        
        input matrix V is not copied so this method 
        is destructive.
     */
    public static int[] permutation_Destroys_Input (double[][] V) {
        int k = V[0].length;
        double[] qraux = new double[k];
        int[] jpvt = new int[k];
        VerrillQR.QR_Pivoting (V, qraux, jpvt);
        // convert jpvt back to 0-based:
        for (int i = 0; i < k; i++) {
            // jpvt comes back 1-based; e.g. {2, 1, 3} becomes {1, 0, 2}.
            jpvt[i]--;
        }
        return jpvt;
    } /* permutation */

    /**
     * @return the 0-based column permutation array.
     * <br>
     * @param V not destroyed, a copy is pivoted.
     */
    public static int[] permutation (double[][] V) { // Not_Destroyed
        return permutation_Destroys_Input (Linalg.copy (V));
    } /* Not Destroyed permutation */
} /* end of Verrill QR */
