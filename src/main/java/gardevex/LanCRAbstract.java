/*
 * Runs a Lanczos iteration with full reorthogonalization on an operator reached only through
 * abstract vector hooks, so one body serves 1-D and 2-D vectors. getDiag builds the tridiagonal
 * coefficients alpha and beta and writes each Lanczos vector to a DiskArray. eigenvalues and
 * LanczosEigens pass those coefficients to MDEigens.diag3Eigens, and eigensystem maps the chosen
 * tridiagonal eigenvectors back through the stored vectors with changeBasis. Whoever ends up
 * holding the DiskArray must dispose it: eigenvalues does so at once, eigensystem only after
 * changeBasis has read it.
 */
package gardevex;

import java.util.ArrayList;

public abstract class LanCRAbstract extends LanczosAbstract
{
  abstract void store(DiskArray G, int index, Object X);
  abstract Object fetch(DiskArray G, int index);

  private
  void orthogonalize(Object q, Object qj)
  {
    double qqj = VecDotVec(q, qj);
    addlin(q, - qqj, qj);
  }
  /**
   * Removes the q component along qj and then along stored vectors iter down to 0; the projection
   * is exact only if those vectors have unit norm.
   */
  private
  void orthogonalize(Object q, Object qj, DiskArray Q, int iter)
  {
    orthogonalize(q, qj);

    for (int i=iter; i>=0; --i) {
      final Object Qi = fetch(Q, i);
      orthogonalize(q, Qi);
    }
  }
  /**
   * Runs the whole pass twice to remove the rounding left behind by the first pass.
   */
  private
  void orthogonalize2(Object q, Object qj, DiskArray Q, int iter)
  {
    orthogonalize(q, qj, Q, iter);
    orthogonalize(q, qj, Q, iter);
  }
  private
  void Orthogonalize(Object q, Object qj, DiskArray Q, int iter)
  {
    orthogonalize2(q, qj, Q, iter);
  }

  /**
   * Runs the Lanczos iteration and returns the tridiagonal
   * (alpha, beta) and the DiskArray of Lanczos vectors.
   */ 
  private
  ArrayList<Object> getDiag(int dim, Object context, Object b)
  {
    final double [] alpha = new double[dim];
    final double [] beta  = new double[dim];
    final DiskArray Q  = new DiskArray();


    // Works on a normalized copy, so the caller's b is not rescaled.
    Object bn = makeUnitFrom(b); //  normalize(b) !
    Object z = MatDotVec(context, bn);

    // First diagonal entry: alpha[0] = bn·A·bn, and z keeps only the part of A·bn orthogonal to
    // bn.
    final double zbn = VecDotVec(bn, z);
    addlin(z, -zbn, bn);
    double normZ = normvec(z);

    store(Q, 0, bn);
    alpha[0] = zbn;
    beta[0] = normZ;

    for (int j=1; j<dim; ++j) {
      // Once normZ falls to ZeroEpsilon() or below, it never changes again, so every later j does
      // nothing. The result is then shortened to Q.length().
      if (normZ > ZeroEpsilon()) { //   beta[j-1] != 0.0
	// bn becomes z/normZ, and z becomes -normZ times the previous vector, ready to have A·bn
	// folded in.
	update(bn, z, normZ );

	// compute (pinned context) z = A (matrix) bn
	increment(z, MatDotVec(context, bn));

	final double aj = VecDotVec(bn, z);
	addlin(z, -aj, bn);

	// re-orthogonalize against all previous Lanczos vectors
	Orthogonalize(z, bn, Q, j-1);

	normZ = normvec(z);
	if (verbose())
	  System.out.println("norm q"+j+" = "+normZ);

	store(Q, j, bn);

	alpha[j] = aj;
	beta[j] = normZ;
      } // if beta[j]
    }

    // The diagonals are cut to Q.length() so that they match the vectors actually stored after an
    // early stop.
    int dimTrue = Q.length();
    final double [][] diag3 = new double[2][dimTrue];
    for (int i=0; i<dimTrue; ++i) {
      diag3[0][i] = alpha[i];
      diag3[1][i] = beta[i];
    }

      // return the tridiagonal and the Q vectors (kept in a DiskArray)
    ArrayList<Object> r = new ArrayList<Object>(2);
    r.add(0, diag3);
    r.add(1, Q);
    return r;
  }


  double [] eigenvalues(int dim, Object context, Object b)
  {
    final ArrayList<Object> al = getDiag(dim, context, b);
    DiskArray Q  = (DiskArray) al.get(1);
    // Only eigenvalues are wanted here, so the stored vectors are released before diagonalizing,
    // and R stays null.
    Q.dispose();
    final double [][] diag3 = (double [][]) al.get(0);
    double [] alpha = diag3[0];
    double [] beta = diag3[1];
    double [][] R = null;
    final ArrayList eigenAL = MDEigens.diag3Eigens(alpha, beta, R, MDEigens.maxIters(), true);

    return (double []) eigenAL.get(0);
  }

  ArrayList<Object> LanczosEigens(int dim, Object context, Object b)
  {
    final ArrayList<Object> al = getDiag(dim, context, b);
    final double [][] diag3 = (double [][]) al.get(0);
    final DiskArray Q  = (DiskArray) al.get(1);
    int dimTrue = Q.length();

    // eigenvectors are wanted here, so start the rotation from the identity
    double [][] R = new double[dimTrue][dimTrue];
    // R starts as the dimTrue by dimTrue identity, so diag3Eigens can collect the rotations that
    // form the eigenvectors.
    for (int i=0; i<dimTrue; ++i)
      R[i][i] = 1.0;

    double [] alpha = diag3[0];
    double [] beta = diag3[1];
    final ArrayList eigenAL = MDEigens.diag3Eigens(alpha, beta, R, MDEigens.maxIters(), false);

    final double [] eigens = new double[eigenAL.size()];
    final double [][] eigenVecs = new double[eigenAL.size()][];

    // Each entry of eigenAL is a list holding the eigenvalue as a Double at 0 and its tridiagonal
    // eigenvector at 1.
    for (int i=0; i<eigens.length; ++i) {
      final ArrayList r = (ArrayList) eigenAL.get(i);
      eigens[i] = (Double) r.get(0);
      eigenVecs[i] = (double []) r.get(1);
    }

    final ArrayList<Object> result = new ArrayList<Object>(3);
    result.add(0, eigens);
    result.add(1, eigenVecs);
    // Q is returned undisposed, so the caller must dispose it after its last fetch.
    result.add(2, Q);
    return result;
  }

  public
  ArrayList<Object> eigensystem(int dim1L, int dim1S, int dim2, 
			       Object context, Object b)
  {
    if (dim2 < dim1L || dim2 < dim1S)
      Errors.errexit("d="+dim2+" is not enough for "+dim1L+
		    " large and "+dim1S+" small");

    final ArrayList<Object> al = LanczosEigens(dim2, context, b);
    final double [] eigens = (double []) al.get(0);
    final double [][] eigenVs = (double [][]) al.get(1);
    final DiskArray Q  = (DiskArray) al.get(2);
    int dimTrue = Q.length();

    int dim1L_true = dim1L;
    int dim1S_true = dim1S;
    // If fewer eigenvalues exist than requested, an error is printed and the request is reduced,
    // not aborted.
    if (eigens.length < dim1L) {
      Errors.errprnt("requesting "+dim1L+" eigens."+
		    " Only "+eigens.length+" were computed in diag3");
      dim1L_true = eigens.length;
    }
    if (eigens.length < dim1S) {
      Errors.errprnt("requesting "+dim1S+" eigens."+
		    " Only "+eigens.length+" were computed in diag3");
      dim1S_true = eigens.length;
    }

    final double [] largeEigens = new double[dim1L_true];
    final double [][] largeEigenVecs = new double[dim1L_true][];
    final double [] smallEigens = new double[dim1S_true];
    final double [][] smallEigenVecs = new double[dim1S_true][];

    for (int i=0; i<dim1L_true; ++i) {
      largeEigens[i] = eigens[i];
      largeEigenVecs[i] = eigenVs[i];
    }
    // Small eigenvalues are read backwards from the end. With dimTrue=5 and dim1S=2, indices 4 and
    // 3 are taken.
    for (int i=0; i<dim1S_true; ++i) {
      // smallest eigenvalues are in the back
      smallEigens[i] = eigens[dimTrue-1-i];
      smallEigenVecs[i] = eigenVs[dimTrue-1-i];
    }

    final ArrayList largeEigenspace = changeBasis(largeEigenVecs, Q);
    final ArrayList smallEigenspace = changeBasis(smallEigenVecs, Q);


    // Disposal has to follow both changeBasis calls, since each fetches from Q.
    Q.dispose();

    final ArrayList<Object> result = new ArrayList<Object>(5);
    result.add(0, largeEigens);
    result.add(1, largeEigenspace);
    result.add(2, smallEigens);
    result.add(3, smallEigenspace);
    result.add(4, eigens);
    return result;
  }

  ArrayList<Object> eigensystem(int dim1, int dim2, 
			       Object context, Object b)
  {
    ArrayList<Object> result = new ArrayList<Object>(2);
    // Positive dim1 asks for that many largest pairs and gives a 2-entry list. Negative asks for
    // the smallest: dim1=-3 calls eigensystem(0, 3, ...) and fills slots 2 and 3. Zero ends the
    // run.
    if (dim1 > 0) {

      final ArrayList<Object> r = eigensystem(dim1, 0, dim2, context, b);
      result.add(0, r.get(0));
      result.add(1, r.get(1));

    } else if (dim1 < 0) {

      final ArrayList<Object> r = eigensystem(0, -dim1, dim2, context, b);
      // slots 0 and 1 (large eigens) stay empty
      result.add(0, null);
      result.add(1, null);
      result.add(2, r.get(0));
      result.add(3, r.get(1));

    } else
      Errors.errexit("argument k="+dim1+" in eigensystem is unacceptable");

    return result;
  }


  /**
   * Expresses the given eigenvectors (in the Lanczos basis) in the
   * coordinate space of the Lanczos vectors stored in Q.
   * @param eigenVs eigenvectors in the Lanczos basis, one per row.
   */
  private
  ArrayList<Object> changeBasis(double [][] eigenVs, DiskArray Q)
  {
    int dim = Q.length();
    int howMany = eigenVs.length;
    final ArrayList<Object> eigenVectorList = new ArrayList<Object>(howMany);
    final Object Qfirst = fetch(Q, 0);
    // Each result vector starts as its first coordinate times Q_0; scale is expected to give a new
    // object so later addlin calls leave Q_0 alone.
    for (int j=0; j<howMany; ++j) {
      eigenVectorList.add(j, scale(eigenVs[j][0], Qfirst));
    }

    // Each stored vector is fetched once and added into every result, so Q is read in a single
    // pass. Each eigenVs row needs at least Q.length() entries.
    for (int i=1; i<dim; ++i) {
      final Object Qi = fetch(Q, i);

      for (int j=0; j<howMany; ++j) {
	addlin(eigenVectorList.get(j), eigenVs[j][i], Qi);
      }
    }
    return eigenVectorList;
  }
}
