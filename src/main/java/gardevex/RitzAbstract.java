package gardevex;

/* X is the input data, Qt is the approximate basis.
   The data structures are left to the subclasses. */
public abstract class RitzAbstract {
    // the Internal Data structures.  Could be anything.  Common ones are 2D dense array.
    abstract int lengthQt(Object Qt);
    // return the dot products of QtA.  QtA is usually whatever lQt_Zt operates on.
    abstract Object dotQtA(Object Qt, Object X); 
    abstract Object rowi(Object Qt, int i);
    /* return the dot products of row a of QtA with row b of Qt */
    abstract double dotRowRow(Object a, Object b);
    /* dot the matrix with Qt.  (assumed dot in the first index) . */
    abstract void dot(Object Qt, double[][] matrix, Object QtA);
    abstract void Gram(Object Qt);
    abstract void lQt_Zt(Object QtA, Object Qt, double lambda);

    /* We implement the main algorithm. */

    /* one Ritz iteration; returns the eigenvalues. */
    public double[] oneIter(Object X, Object Qt, double lambda) {
        // j is the basis size.
        int j = lengthQt(Qt);
        Object QtA = dotQtA(Qt, X);
        // With a positive shift the iteration runs on lambda*I - A; the eigenvalues are mapped
        // back below.
        if (lambda > 0) lQt_Zt(QtA, Qt, lambda);
        double[][] C = new double[j][j];
        for (int i=0; i<j; i++) 
            for (int k=0; k<=i; k++) {
                // C is symmetric, so only the lower triangle is computed and mirrored.
                C[i][k] = C[k][i] = dotRowRow(rowi(QtA,i), rowi(Qt,k));
            }
        double[] evals = new double[j];
        Eigens.eigens(evals,C);
        // new basis is C(Qt), still dense.
        dot(Qt, C, QtA);
        // Re-orthonormalizes the basis after the rotation by C.
        Gram(Qt);
        if (lambda > 0)
            for (int i=0; i<evals.length; i++) {
                // Eigenvalue mu of lambda*I - A corresponds to lambda - mu of A.
                evals[i] = lambda-evals[i];
            }
        return evals;
    }
    /* Use many std. Ritz iterations to reach a good solution.  Returns
       the number of iterations.  Writes into eigenvalues. 
    */
    public int manyIters(Object X, Object Qt, 
                         double[] eigenvalues, int maxIterations, 
                         double errtolerance, boolean verbose, double shift) {
        int j = lengthQt(Qt);
        if (eigenvalues.length != j) Errors.errexit("conflicting dims in manyIters");
        int iter=0;
        // With maxIterations <= 0 no iteration runs: the eigenvalues stay zero and 0 is returned.
        boolean converged = (iter >= maxIterations);
        Linalg.zero(eigenvalues);
        while (!converged) {
            double[] evals = oneIter(X, Qt, shift);
            // The first pass compares against the zeros set above.
            double error = Linalg.dist2(eigenvalues,evals);
            if (verbose) Errors.errprnt("Eigenvalues change squared is "+error);
            // Stops at maxIterations or once the squared change is at most errtolerance.
            converged = (++iter >= maxIterations) || (error <= errtolerance);
            Linalg.copy(eigenvalues,evals);
        }
        return iter;
    }
}
