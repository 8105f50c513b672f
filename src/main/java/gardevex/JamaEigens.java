/*
 * Wraps Jama's eigenvalue decomposition and singular value decomposition for the program's
 * double[][] matrices. The eigen routine writes its result back into the caller's arrays, and the
 * SVD routines return one set of singular vectors. When a matrix has more columns than rows, the
 * SVD routines work on its transpose.
 */
package gardevex;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

public class JamaEigens {

/*---------------------------------------------------------------------------*
   Rewrites A to contain the eigenvectors (one per row),
   and fills eigenvalues with the eigenvalues.
 *---------------------------------------------------------------------------*/

public static void eigensDestroyM(double[] eigenvalues, double[][] A) {
    // Only the real parts of the eigenvalues are kept; A must be square, and eigenvalues must have
    // room for A.length entries.
    Matrix Jam = new Matrix(A);
    EigenvalueDecomposition eVal = Jam.eig();

    double[] tempEVal = eVal.getRealEigenvalues();

    double[][] tempEVec = eVal.getV().getArray();;

    int dim = A.length;

    int knt = 0;
    for (int i = 0; i < dim; i++) {

/*
  Reverse the order of the eigenvalues and eigenvectors given by Jama.
 */
        knt = dim - i - 1;

        eigenvalues[i] = tempEVal[knt];

        for (int j = 0; j < dim; j++) {
            // Row i of A takes column knt of V, so each row stays paired with eigenvalues[i]; for
            // dim=3, i=0 takes Jama's entry 2.
            A[i][j] = tempEVec[j][knt];
        }
    }
}

/*---------------------------------------------------------------------------*
Returns the left singular vectors, which occupy the columns of U.
*---------------------------------------------------------------------------*/

public static double[][] SVD_UdestroyA(double[][] A, String svEchoFlag) {
    int M = A.length;
    int N = A[0].length;
    JamaSVD jamSVD = null;

    double[][] U = null;

    // For a wide matrix, A^T = V·S·U^T, so the right singular vectors of the transpose are the
    // left singular vectors of A.
    if (M >= N) {
        jamSVD = new JamaSVD(A, "wantU", "noV");
        U = jamSVD.getU();
    } else {
        A = Linalg.transpose(A);
        jamSVD = new JamaSVD(A, "noU", "wantV");
        U = jamSVD.getV();
    }
    // A null svEchoFlag throws NullPointerException here.
    if (svEchoFlag.equalsIgnoreCase("printSValues")) {
        Mathematica.println("singular values:", jamSVD.getS());
    }

    return U;
}

public static double[][] SVD_VdestroyA(double[][] A, String svEchoFlag) {
    int M = A.length;
    int N = A[0].length;
    JamaSVD jamSVD = null;

    double[][] V = null;

    if (M >= N) {
        jamSVD = new JamaSVD(A, "noU", "wantV");
        V = jamSVD.getV();
    } else {
        // Mirror of SVD_UdestroyA: the left singular vectors of the transpose are the right
        // singular vectors of A.
        A = Linalg.transpose(A);
        jamSVD = new JamaSVD(A, "wantU", "noV");
        V = jamSVD.getU();
    }
    if (svEchoFlag.equalsIgnoreCase("printSValues")) {
        Mathematica.println("singular values:", jamSVD.getS());
    }

    return V;
}

} /* --- end-of-class JamaEigens --- */
