package gardevex;

import java.util.ArrayList;

/**
 * Subclasses choose the vector and matrix types, and the routines below touch them only through
 * these hooks. addlin, increment and update return nothing, so the Lanczos steps depend on them
 * changing their first argument in place.
 */
public abstract class LanczosAbstract {


    abstract Object makeUnitFrom(Object vec);

    abstract Object MatDotVec(Object mat, Object vec);

    abstract double VecDotVec(Object vec1, Object vec2);

    abstract void addlin(Object vecsum, double k, Object vec1);

    abstract double normvec(Object vec);

    abstract void increment(Object vecsum, Object vec);

    abstract void update(Object oldA, Object oldB, double belta);

    /**
     * Must return a new object each time, because changeBasis keeps one result per eigenvector and
     * then changes each one in place through addlin.
     */
    abstract Object scale(double k, Object u);

    abstract Object initialVector(Object mat);

    //local variable
    private double ZEROEPSILON = 1e-15;

    public void setZeroEpsilon(double eps) {
        this.ZEROEPSILON = eps;
    }

    /**
     * The tolerance grows with the dimension. For example, dim 1000 and eps 1e-15 give 1e-12.
     */
    public void setZeroEpsilon(int dim, double eps) {
        setZeroEpsilon(dim * eps);
    }


    public double ZeroEpsilon() {
        return this.ZEROEPSILON;
    }

    private boolean VERBOSE = false;

    public void setVerbose(boolean _tf) {
        VERBOSE = _tf;
    }

    public boolean verbose() {
        return VERBOSE;
    }

    double[][] diag3(int n, Object M_ABS, Object u0) {

        //Lanczos algorithm to compute the diagonal and co-diagonal
        //elements of a symmetric tridiagonal matrix T using NO
        //reorthogonalization.  Iteration stops once `norm q_j' is no
        //longer above ZeroEpsilon(); only the m completed steps are
        //returned, so T may be smaller than n.

        //Returns {alf, bet}: alf holds the diagonal of T, bet the
        //co-diagonal elements (the last entry is the final residual norm).

        int j, m = 0;
        double alfj, betj;

        double[] alf = new double[n];
        double[] bet = new double[n];

        //=============== Begin ===============

        // The first unit vector is parallel to u0.
        Object u0_ABS = makeUnitFrom(u0);   // normalized u0 -> u0_ABS


        Object u1;

        // Calculate q_0=u1 and q_1.

        u1 = MatDotVec(M_ABS, u0_ABS);       //  u1 = M_ABS * u0_ABS;

        alf[0] = alfj = VecDotVec(u0_ABS, u1); //  alfj = u0_ABS . u1
        addlin(u1, -alfj, u0_ABS);      //  u1 = u1 - alfj u0_ABS = A*u0-alfj*u0

        betj = normvec(u1);              //  betj = ||u1||
        bet[0] = betj;

        // m counts completed Lanczos steps, and the first step is done above.
        m = 1;


        //=====================================================
        // Calculate the remaining alfj and betj's
        //=====================================================
        for (j = 1; j < n; j++) {

            // Once betj is at or below the tolerance it is never recomputed, so every later
            // iteration does nothing. This fills alf and bet without gaps up to index m-1, which
            // the copy below relies on.
            if (betj > ZeroEpsilon()) {

                m++;

                // advance the pair of Lanczos vectors to the next step
                update(u0_ABS, u1, betj);

                increment(u1, MatDotVec(M_ABS, u0_ABS));  //  u1 = u1 + M_ABS * u0_ABS

                alfj = VecDotVec(u0_ABS, u1);   //  alfj = u0_ABS . u1
                addlin(u1, -alfj, u0_ABS);      //  u1 = u1 - alfj u0_ABS

                betj = normvec(u1);           //  betj = ||u1||
                if (verbose()) {
                    System.out.println("norm q" + j + " = " + betj);
                }

                alf[j] = alfj;
                bet[j] = betj;
            }
        }    // DO LOOP FINISHED


        //Prepare alf and bet for output as "T" = alf+bet
        double[][] alfbet = new double[2][m];
        for (j = 0; j < m; j++) {
            alfbet[0][j] = alf[j];
            alfbet[1][j] = bet[j];
        }
        return alfbet;
    }

    public void debug(int n, Object M_ABS) {
        double[][] T = this.diag3(n, M_ABS, this.initialVector(M_ABS));
        Mathematica.println("T=", T);
    }

    public double[] eigenvalues(int n, Object M_ABS) {
        return this.eigenvalues(n, M_ABS, this.initialVector(M_ABS));
    }

    double[] eigenvalues(int n, Object M_ABS, Object vec0) {
        double[][] ab = this.diag3(n, M_ABS, vec0);
        ArrayList<Object> eig = MDEigens.diag3Eigens(ab[0], ab[1], null, MDEigens.maxIters(), true);
        // With values only, the eigenvalues come back as one double[] at index 0.
        return (double[]) eig.get(0);
    }


    ArrayList<Object> LanczosEigens(int n, Object M_ABS, Object vec0) {


        // get the alf and bet of diag3: {alf,bet}=diag3(M_ABS, vec0)
        double[][] ab = this.diag3(n, M_ABS, vec0);

        // Initialize W to the m x m identity matrix I.
        int m = ab[0].length;
        // W is m x m, the size of T rather than n, so each eigenvector read below has one
        // coordinate per completed Lanczos step. changeBasis uses those coordinates.
        double[][] W = new double[m][m];


        for (int i = 0; i < m; i++) {
            W[i][i] = 1;
        }

        // Call MDEigens' routine diag3Eigens
        ArrayList<Object> result = MDEigens.diag3Eigens(ab[0], ab[1], W, MDEigens.maxIters(), false);

        int nl = result.size();

        double[][] vecs = new double[nl][];
        double[] vals = new double[nl];

        for (int i = 0; i < vals.length; i++) {
            // Each entry is a pair {eigenvalue, eigenvector}.
            ArrayList<Object> sv = (ArrayList<Object>) result.get(i);
            vals[i] = (double) sv.get(0);
            vecs[i] = (double[]) sv.get(1);
        }

        // Return the eigenvalues and eigenvectors
        ArrayList<Object> resultRE = new ArrayList<Object>(2);
        resultRE.add(0, vals);
        resultRE.add(1, vecs);

        return resultRE;

    }


    public ArrayList<Object> eigensystem(int k, int n, Object mat) {
        // initialVector is called once and the same vector goes to both passes. The Lanczos
        // vectors rebuilt in changeBasis only match the coordinates from diag3 when both start
        // from the same vec0.
        return this.eigensystem(k, n, mat, this.initialVector(mat));
    }


    //At the end, perform a change of basis from the Lanczos basis
    //to the basis of M_ABS.
    ArrayList<Object> eigensystem(int k, int n, Object M_ABS, Object vec0) {


        if (k > n) {
            Errors.errexit("k > d in Lanczos eigensystem");
        }

        // If k < 0, then k = |k|; the eigenpairs are then taken from the end
        int n_eig = (k < 0) ? -k : k;


        // Save the computed eigenstuff
        ArrayList<Object> temp = LanczosEigens(n, M_ABS, vec0);
        double[] temp_ev = (double[]) temp.get(0);
        double[][] temp_eV = (double[][]) temp.get(1);
        // the selected eigenvalues and their eigenvectors in the Lanczos basis
        double[] ev = new double[n_eig];
        double[][] eV = new double[n_eig][];

        for (int i = 0; i < n_eig; i++) {
            // For example, k = -2 with 5 steps done picks indices 4 and 3, in that order; an
            // early stop leaves fewer than n.
            int idx = (k < 0) ? temp_ev.length - 1 - i : i;
            ev[i] = temp_ev[idx];
            eV[i] = temp_eV[idx];
        }

        // Convert eV from the Lanczos basis to the basis of M_ABS
        ArrayList<Object> LeV = changeBasis(eV, n, M_ABS, vec0);

        // results back to upper routines
        ArrayList<Object> result = new ArrayList<Object>(2);
        result.add(0, ev);
        result.add(1, LeV);
        return result;
    }


    /**
     * Repeats the recurrence of diag3 step for step, with the same start and tolerance, so the
     * j-th vector generated here is the one that coordinate A[i][j] refers to. Any change to one
     * loop must also be made to the other.
     */
    private ArrayList<Object> changeBasis(double A[][], int n, Object M_ABS, Object vec0) {

        // Build "LeV", the eigenvectors in the basis of M_ABS, from their
        // coordinates A in the Lanczos basis: the Lanczos iteration is
        // run again and A[i][j] times the j-th Lanczos vector is
        // accumulated into the i-th eigenvector.

        int j, m = 0, k;
        double alfj, betj;

        Object u0_ABS = makeUnitFrom(vec0);       //    u0_ABS = vec0/||vec0||


        double[] alf = new double[n];
        double[] bet = new double[n];

        int nl = A.length;
        ArrayList<Object> LeV = new ArrayList<Object>(nl);
        for (int i = 0; i < nl; i++) {
            // The coordinate along the first Lanczos vector seeds each result.
            LeV.add(i, scale(A[i][0], u0_ABS));
        }

        Object u1;


        u1 = MatDotVec(M_ABS, u0_ABS);       //  u1 = M_ABS * u0_ABS;

        alfj = VecDotVec(u0_ABS, u1);  //  alfj = u0_ABS . u1

        alf[0] = alfj;
        addlin(u1, -alfj, u0_ABS);    //  u1 = u1 - alfj u0_ABS

        betj = normvec(u1);              //  betj = ||u1||
        bet[0] = betj;
        m = 1;                           //  m is the counter of alf's and bet's


        //=====================================================
        // Calculate the remaining alfj and betj's
        //=====================================================
        for (j = 1; j < n; j++) {
            // This is the same stopping test as in diag3, so j stays below the m steps taken there
            // and A[k][j] stays within each row.
            if (betj > ZEROEPSILON) {
                m++;

                // advance the pair of Lanczos vectors to the next step
                update(u0_ABS, u1, betj);

                increment(u1, MatDotVec(M_ABS, u0_ABS));    //  u1 = u1 + M_ABS * u0_ABS

                alfj = VecDotVec(u0_ABS, u1);   //  alfj = u0_ABS . u1
                addlin(u1, -alfj, u0_ABS);      //  u1 = u1 - alfj u0_ABS

                betj = normvec(u1);          //  betj = ||u1||

                alf[j] = alfj;
                bet[j] = betj;

                // LeV[k] += A[k][j] * (j-th Lanczos vector)
                for (k = 0; k < nl; k++) {
                    addlin(LeV.get(k), A[k][j], u0_ABS);
                }
            }
        }    // do loop over j terminated


        return LeV;
    }


}
