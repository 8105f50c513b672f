/*
 * Adapts the generic routines of LanczosAbstract to vectors held as double[][] matrices, with no
 * DiskArray storage hooks. Each method casts its Object arguments to double[][] and passes the
 * work to Linalg (dot2 for inner products) or to the subclass's MatVec and initVector. Arguments
 * of any other type make the casts throw ClassCastException.
 */
package gardevex;

/**
 * This is useful for extending 
 * <t>LanczosAbstract</t> to a 2-D problem
 * (i.e. the eigenvector U is stored as a 2-dim matrix).
 */
public abstract class Lanczos2DAbstract extends LanczosAbstract
{
  public
  abstract double [][] MatVec(Object context, double [][] u);
  public
  abstract double [][] initVector(Object context);

  Object makeUnitFrom(Object X)
  {
    final double [][] Xd = (double [][]) X;
    final double [][] copy = Linalg.copy(Xd);
    Linalg.makeUnitVector(copy);

    return copy;
  }
  Object MatDotVec(Object context, Object u)
  {
    final double [][] ud = (double [][]) u;
    return MatVec(context, ud);
  }
  double VecDotVec(Object X, Object Y)
  {
    final double [][] Xd = (double [][]) X;
    final double [][] Yd = (double [][]) Y;
    return Linalg.dot2(Xd, Yd);
  }
  // Y = Y + a*X
  void addlin(Object Y, double a, Object X)
  {
    final double [][] Yd = (double [][]) Y;
    final double [][] Xd = (double [][]) X;
    Linalg.addlin(Yd, a, Xd);
  }
  double normvec(Object X)
  {
    final double [][] Xd = (double [][]) X;
    return Linalg.norm(Xd);
  }
  void increment(Object IOtarget, Object input)
  {
    final double [][] IOtargetd = (double [][]) IOtarget;
    final double [][] inputd = (double [][]) input;
    Linalg.increment(IOtargetd, inputd);
  }
  /**
   * Element-wise q = r/beta and r = -beta times the old q. For example, beta=2, q=1 and r=4 give
   * q=2 and r=-2. Rows are sized by qd[0].length, so the matrices must be rectangular.
   */
  void update(Object q, Object r, double beta )
  {
    final double [][] qd = (double [][]) q;
    final double [][] rd = (double [][]) r;
    for (int i=0; i<qd.length; ++i) {
      for (int j=0; j<qd[0].length; ++j) {
	double qd_ij = qd[i][j];
	qd[i][j] = rd[i][j]/beta;
	rd[i][j] = - beta*qd_ij;
      }
    }
  }
  Object scale(double d, Object x)
  {
    final double [][] xd = (double [][]) x;
    return Linalg.scale(d, xd);
  }

  Object initialVector(Object context)
  {
    return initVector(context);
  }
}
