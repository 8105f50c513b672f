/*
 * Computes a Gram-Schmidt QR factorization, in place, of vectors stored as rows. It runs either in
 * input order or with pivoting by largest remaining norm, and can be told to take some rows first.
 * A QR or QRPivoting call overwrites At with orthonormal rows, fills R with projection
 * coefficients and sets RANK; pivoting also sets PERMUTATION. Qt() and R() read these results and
 * stop the program if no factorization has run. The pivoting steps share one squared-norm array
 * that each step downdates. The int constructor is a self-test that prints its results.
 */
package gardevex;

    // QR factorization with the Gram-Schmidt technique,
    // optionally with column pivoting.

public class QRGS
{
    /**
     * Rows of At are replaced by the orthonormal vectors as the factorization runs, and rows found
     * dependent become zero rows.
     */
    double[][] At = null;
    double[][] R = null;
    /**
     * -1 means no factorization has run yet; Qt() and R() check for it.
     */
    int RANK = -1;
    /**
     * PERMUTATION[p] is the At row placed at pivot position p; plain QR() leaves it null.
     */
    int[] PERMUTATION = null;

    // At holds the vectors to orthogonalize, one per row.

    public QRGS(double[][] inAt)
    {
        // Use a pointer or a copy for the source matrix?
        At = inAt;
    }

    public QRGS(double[][] inAt,String retainInput)
    {
        // Only the word retainInput, in any letter case, copies the matrix so the caller's rows
        // survive; any other string aliases it.
        At = retainInput.equalsIgnoreCase("retainInput")
          ? Linalg.copy(inAt) : inAt;
    }

    public QRGS(int x)
    {
        // Rows 0 to 2 are parallel and row 3 is orthogonal to them. Pivoting picks row 2 first, as
        // the first of the two squared norms of 9, then row 3. It then stops with rank 2 and
        // permutation 2,3,0,1.
        double[][] allzeros = { { 1,0,0,0,0  },
                                { 2,0,0,0,0  },
                                { 3,0,0,0,0  },
                                { 0,3,0,0,0  },
                                };
        double[][] At = allzeros;
        Mathematica.println("At=",At);
        double[][] Qt,R;
        this.At = At;
        QRPivoting();
        Qt = Qt();
        R = R();
        Mathematica.println("Qt=",Qt);
        Mathematica.println("R=",R);
        Mathematica.println("Permutation=",permutation());
        Mathematica.println("Q.R=",Linalg.t_dot(Qt,R));
    }

    public double[][] Qt() {
        if (RANK == -1) Errors.errexit("rank is not set in Qt()");
        // The returned rows are the same arrays as in At, taken in pivot order, so later changes
        // to At show through.
        double[][] At2 = new double[RANK][];
        for (int i=0; i<RANK; i++) {
            int k = (PERMUTATION==null) ? i : PERMUTATION[i];
            At2[i] = At[k];
        }
        return At2;
    }

    public double[][] R() {
        if (RANK == -1) Errors.errexit("rank is not set in R()");
        if (R == null) Errors.errexit("global R is not set in R()");
        // The stored array itself is returned when no trimming is needed; otherwise the first RANK
        // rows are shared, not copied.
        if (RANK == R.length) return R;
        double[][] R2 = new double[RANK][];
        for (int i=0; i<RANK; i++) {
            R2[i] = R[i];
        }
        return R2;
    }

    public int rank() { return RANK; }
    public int[] permutation() { return PERMUTATION; }

    public void QR() { QR("computeR"); }

    public void QR(String action)
    {
        int M = At.length;
        int N = At[0].length;
        // RANK is set to min(M,N) here and is not lowered when a row later turns out dependent.
        RANK = (M<N) ? M : N;
        boolean computeR = false;

        if (action.equalsIgnoreCase("computeR")) {
            computeR = true;
            // One row per vector: a zero row leaves a later row, past min(M,N), nonzero.
            R = new double[M][M];
        }

        double limit = 1.0E-10;	// check thresholds?

        for (int i=0; i<M; i++) {
            double[] A_i = At[i];
            // Linalg.norm2 yields the squared length, which is why its root is taken below, so the
            // limit applies to the squared length.
            double s = Linalg.norm2(A_i);
            // A negligible row is zeroed and takes part in no projections, so its row of R stays
            // zero.
            if (s < limit)
            {
                // Find a good zero pivot?
                Linalg.zero(A_i);
            } else {
                s = Math.sqrt(s);
                if (computeR) R[i][i] = s;
                Linalg.scaleInplace(1.0/s,A_i);
                // Each projection is removed from all later rows at once, so each later row is
                // normalized only after every earlier direction has been taken out. Example: a row
                // [3,4] has squared norm 25, so R[i][i]=5 and the row becomes [0.6,0.8].
                for (int j=i+1; j<M; j++) {
                    double[] A_j = At[j];
                    double t = Linalg.dot(A_i,A_j);
                    // R[i][j] is the coefficient of orthonormal row i in original row j.
                    if (computeR) R[i][j] = t;
                    Linalg.addlin(A_j,-t,A_i);
                }
            }
        }
    }

    private static void swap(int[] A,int a,int b)
    {
        int tmp = A[a];
        A[a] = A[b];
        A[b] = tmp;
    }

    private void swapR(int a,int b)
    {
        // Swapping columns keeps the coefficients from earlier steps aligned with the new order of
        // pivot positions.
        for (int i=0; i<R.length; i++) {
            double tmp = R[i][a];
            R[i][a] = R[i][b];
            R[i][b] = tmp;
        }
    }


    private double oneVector(boolean computeR, int itr, double[] norm2)
    {
        // itr is over columns of R

        int L = At.length;
        // k is the At row at pivot position itr; norm2 is indexed by At row and R by pivot
        // position.
        int k = PERMUTATION[itr];
        double[] X_k = At[k];

        double s = norm2[k];

        // The test uses the downdated squared norm; a negligible row is zeroed and writes nothing
        // to R.
        if (s < 1.0E-10) {
            Linalg.zero(X_k);
            norm2[k] = 0.0;
            s = 0;
        } else {
            s = Math.sqrt(s);
            if (computeR) R[itr][itr] = s;

            Linalg.scaleInplace(1.0/s,X_k);
            for (int j=itr+1; j<L; j++) {
                int m = PERMUTATION[j];
                double[] Y_m = At[m];
                double t = Linalg.dot(X_k,Y_m);
                if (computeR) R[itr][j] = t;
                Linalg.addlin(Y_m,-t,X_k);
                // X_k has unit length, so removing its component lowers the squared norm by
                // exactly t squared, which avoids recomputing the remaining norms from their rows.
                norm2[m] -= t*t;
                }

        }

        return s;
    }

    private double QRPivoting_range(boolean computeR,double[] norm2,
                                    int start,int end)
    {
        double s = 0;

            for (int itr = start; itr <= end; itr++)
            {
                int amax = itr;
                double smax = norm2[PERMUTATION[amax]];
                // Only positions not yet fixed are searched, and the strict comparison keeps the
                // earliest position on ties.
                for (int i = itr+1; i<At.length; i++)
                {
                    if (norm2[PERMUTATION[i]] > smax) {
                        amax = i;
                        smax = norm2[PERMUTATION[amax]];
                    }
                }

                swap(PERMUTATION,itr,amax);
                if (computeR)  swapR(itr,amax);
                s = oneVector(computeR,itr,norm2);
                // When the largest remaining norm is negligible, every remaining norm is too, so
                // RANK is the number of rows accepted so far.
                if (s == 0) {
                    RANK = itr;
                    return s;
                }
            }

        RANK = end+1;
        return s;
    }

    private double QRPivoting_indexes(boolean computeR,double[] norm2,
                                      int[] indexes)
    {
        double s = 0;

            // Each entry of indexes must be a distinct At row number, because its position is
            // searched forward from i with no bound.
            for (int i = 0; i < indexes.length; i++)
            {
                // Forced rows are taken in the given order without any norm comparison. Earlier
                // swaps may have moved row indexes[i], so its current position is looked up.
                int itr = i;
                while (PERMUTATION[itr] != indexes[i]) itr++;
                swap(PERMUTATION,i,itr);
                if (computeR)  swapR(i,itr);
                s = oneVector(computeR,i,norm2);
                // A negligible forced row ends the forced phase, with RANK equal to the number of
                // rows accepted.
                if (s == 0) {
                    RANK = i;
                    return s;
                }
            }

        RANK = indexes.length;
        return s;
    }

    public void QRPivoting() { QRPivoting("computeR"); }

    public void QRPivoting(String action)
    {
        int M = At.length;
        int N = At[0].length;
        boolean computeR = false;

        if (action.equalsIgnoreCase("computeR")) {
            computeR = true;
            int L = (M < N) ? M : N;
            // R gets min(M,N) rows, the most that can be nonzero, and one column per input row.
            R = new double[L][M];
        }

        // norm2 is indexed by original row number and is downdated as pivoting proceeds.
        double[] norm2 = new double[M];
        for (int i=0; i<M; i++)
            {
                norm2[i] = Linalg.norm2(At[i]);
            }

            PERMUTATION = new int[M];
            for (int i=0; i<M; i++)
            {
                PERMUTATION[i] = i;
            }

            // Any action other than computeR leaves R unset, so R() then stops the program unless
            // an earlier call filled it.
            QRPivoting_range(computeR,norm2,0,M-1);
    }

    public void QRPivoting(int[] indexes) {
        QRPivoting("computeR",indexes);
    }

    public void QRPivoting(String action,int[] indexes)
    {
        int M = At.length;
        int N = At[0].length;
        boolean computeR = false;

        if (action.equalsIgnoreCase("computeR")) {
            computeR = true;
            int L = (M < N) ? M : N;
            R = new double[L][M];
        }

        double[] norm2 = new double[M];
        for (int i=0; i<M; i++)
            {
                norm2[i] = Linalg.norm2(At[i]);
            }

            PERMUTATION = new int[M];
            for (int i=0; i<M; i++)
            {
                PERMUTATION[i] = i;
            }

        // The forced rows take pivot positions 0 to indexes.length-1 in the order given.
        QRPivoting_indexes(computeR,norm2,indexes);

        // The rows after the forced ones are pivoted by largest remaining norm, unless a forced row
        // already showed rank deficiency.
        if (RANK == indexes.length) QRPivoting_range(computeR,norm2,indexes.length,M-1);

    }

}
