/*
 * Adapts the generic routines of LanczosAbstract to plain double[] vectors, with no DiskArray
 * storage hooks. Each method casts its Object arguments to double[] and passes the work to Linalg
 * or to MatVec and initVector, which a concrete subclass supplies. Any argument of another type
 * makes the cast throw ClassCastException.
 */
package gardevex;

/**
 * This is useful for extending 
 * <t>LanczosAbstract</t> to a 1-D problem
 * (i.e. the eigenvector U is stored as a 1-dim vector).
 */
public abstract class Lanczos1DAbstract extends LanczosAbstract
{
  public
  abstract double [] MatVec(Object context, double [] u);
  public
  abstract double [] initVector(Object context);

  /**
   * Normalizes the array returned by Linalg.copy, not X.
   */
  Object makeUnitFrom(Object X)
  {
    final double [] Xd = (double []) X;
    final double [] copy = Linalg.copy(Xd);
    Linalg.makeUnitVector(copy);

    return copy;
  }
  Object MatDotVec(Object context, Object u)
  {
    final double [] ud = (double []) u;
    return MatVec(context, ud);
  }
  double VecDotVec(Object X, Object Y)
  {
    final double [] Xd = (double []) X;
    final double [] Yd = (double []) Y;
    return Linalg.dot(Xd, Yd);
  }
  // Y = Y + a*X
  void addlin(Object Y, double a, Object X)
  {
    final double [] Yd = (double []) Y;
    final double [] Xd = (double []) X;
    Linalg.addlin(Yd, a, Xd);
  }
  double normvec(Object X)
  {
    final double [] Xd = (double []) X;
    return Linalg.norm(Xd);
  }
  void increment(Object IOtarget, Object input)
  {
    final double [] IOtargetd = (double []) IOtarget;
    final double [] inputd = (double []) input;
    Linalg.increment(IOtargetd, inputd);
  }
  /**
   * q becomes r/beta and r becomes -beta times the old q. For example, beta=2, q[i]=1 and r[i]=4
   * give q[i]=2 and r[i]=-2. beta must be nonzero.
   */
  void update(Object q, Object r, double beta )
  {
    final double [] qd = (double []) q;
    final double [] rd = (double []) r;

      // could use BLAS AXPY for speed
    for (int i=0; i<qd.length; ++i) {
      double qd_i = qd[i];
      qd[i] = rd[i]/beta;
      rd[i] = - beta*qd_i;
    }

  }
  Object scale(double d, Object x)
  {
    final double [] xd = (double []) x;
    return Linalg.scale(d, xd);
  }

  Object initialVector(Object context)
  {
    return initVector(context);
  }
}
