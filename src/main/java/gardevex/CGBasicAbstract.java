/*
 * Base for the conjugate-gradient solvers: each vector operation calls errexit unless a subclass
 * overrides it. The tolerances, iteration limit and debug level are static, so a setter called on
 * any solver changes them for all solvers.
 */
package gardevex;

public abstract class CGBasicAbstract
{
    Object copyVec(Object x)
    {
	Errors.errexit("copyVec should be overloaded");
	return null;
    }
    void addlin(Object x0, Object x1, double c, Object x2)
    // "x0=x1 + c x2
    {
	Errors.errexit("addlin should be overloaded");
    }
    double VecDotVec(Object x1, Object x2)
    {
	Errors.errexit("VecDotVec should be overloaded");
	return 0.0;
    }
    double norm2vec(Object x)
    {
	Errors.errexit("norm2vec should be overloaded");
	return 0.0;
    }
    void printlnVec(Object x)
    {
	Errors.errexit("printlnVec should be overloaded");
    }
    void zeroVec(Object x)
    {
	Errors.errexit("zeroVec should be overloaded");
    }
    
    // stop once the squared residual drops below f_tolerance^2
    public static double f_tolerance  =  0.0;
    /**
     * If the curvature p^T B p falls below this value, the run stops for that right-hand side.
     */
    public static double zeroTolerance  =  1e-10;
    public static int    maxIters  =  2;
    public static int    debug=0;
    //
    public void set_f_tolerance(double f_tol)       { f_tolerance = f_tol; }
    public void set_zeroTolerance(double f_zeroTol) { zeroTolerance = f_zeroTol;}
    public void set_maxIters(int maxit) { maxIters = maxit; }
    public void set_debug(int dbug) { debug = dbug; }
    public int debug() { return debug; }
}
