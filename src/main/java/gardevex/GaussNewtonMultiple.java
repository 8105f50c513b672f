package gardevex;

/**
* solves the Gauss Newton algorithm for minimizing a sum over the parts of a composite GNInfo
* F(x) = [B.Vec(x)].Vec(x) - 2 b.Vec(x)
* Hess = jacT B jac H=dvec1_dv0t Bdvec1_dv0, grad = dvec1_dv0t(Bv-bhat)
*/
public class GaussNewtonMultiple extends GaussNewton
{
    /**
     * multiple version of GaussNewton.getMinimizer
     */
    @Override
    public double[] getMinimizer(GNInfo inf, double[] xmin, int maxIter, double deltaFCnvg, double minGrad)
    {
        int n=xmin.length;
        double[] min=xmin;
        double[] next=new double[n];//next calculated point. min used as temp
        // One slot per part; each part has its own size n1 but shares the dimension n of x.
        int NINFO=inf.length();
        double[][][] J=new double[NINFO][][], best_J=new double[NINFO][][];
        double[][] vec=new double[NINFO][], best_vec=new double[NINFO][];
        double[][] Bv=new double[NINFO][], best_Bv=new double[NINFO][];

        for(int i=0; i<NINFO; i++) {
	    int n1=inf.gninfo(i).n();
	    J[i]=new double[n1][n]; best_J[i]=new double[n1][n];
	    vec[i]=new double[n1]; best_vec[i]=new double[n1];
	    Bv[i]=new double[n1]; best_Bv[i]=new double[n1];
	}	    
        // F sums the single-part values, filling vec, Bv and J for each part.
        double f0=F(inf,min,vec,Bv,J);
	if(DEBUG) Errors.errprnt("Multiple: F0="+f0);
        for(int i=0; i<maxIter; i++) {
            double f1=oneCycle(inf,min, J, vec,f0, Bv, next, best_J, best_vec, best_Bv, minGrad);
	    if(DEBUG) Errors.errprnt("Multiple: F1="+f1);
            // Same stopping rule as the single version, applied to the summed F.
            if(f0-f1 <= deltaFCnvg) return next;
            Linalg.copy(min, next);
            Linalg.copy(J, best_J);
            Linalg.copy(vec, best_vec);
            f0=f1;
            Linalg.copy(Bv, best_Bv);
        }
        return next;
    }
    /**
     * sum of the single functionals, return also vec=Vec(xpt), Bvec, and Jac=dvec_dxpt for each part
     */
    private double F(GNInfo ginfo, double[] xpt, double[][] vec, double[][] Bvec, double[][][] Jac)
    {
	int NINFO=vec.length;
	double sum=0.0;
	for(int i=0; i<NINFO; i++) sum += super.f(ginfo.gninfo(i),xpt,vec[i],Bvec[i],Jac[i]);
	return sum;
    }
    /**calculate GaussNewton H,g summed over all parts
     */
    private void getHh(GNInfo ginfo, double[][][] Jac, double[][] vec, double[][] H, double[] g)
    {
	int NINFO=Jac.length;
	int ns=H.length;
	double[][] HI = new double[ns][ns];
	double[] gi = new double[ns];
	// The first part writes H and g directly, and the later parts are added through HI and gi, so
	// at least one part is required.
	super.getHh(ginfo.gninfo(0), Jac[0], vec[0], H, g);
	for(int i=1; i<NINFO; i++) {
	    super.getHh(ginfo.gninfo(i), Jac[i], vec[i], HI, gi);
	    Linalg.increment(H,HI);
	    Linalg.increment(g,gi);
	}
    }
    /**
     * solve for next point from H,g at xpt. return the slope along the step. does not change inf
     */
    private double oneGNiter(GNInfo ginfo, double[] xpt, double[][][] Jac, double[][] vec, double[] next)
    {
	if(DEBUG) Errors.errprnt("Multiple: oneGNiter");
	int n=xpt.length;
        double[] g=new double[n];
        double[][] H=new double[n][n];
	getHh(ginfo,Jac,vec,H,g);
	// Uses the inherited a1FromHh, so the step and slope rules match the single version.
	return a1FromHh(xpt,H,g,next);//g,H should not be changed
    }
    private double oneCycle(GNInfo inf, double[] min, double[][][] J, double[][] vec, double f0, double[][] Bvec, double[] next, double[][][] best_J, double[][] best_vec, double[][] best_Bv, double minGrad)
    {
	if(DEBUG) Errors.errprnt("Multiple: oneCycle");
        // These private methods overload the inherited ones with per-part arrays. This
        // getMinimizer calls these overloads, not the inherited methods.
        double g0=oneGNiter(inf, min, J, Bvec, next);//min,J are not changed, next set
	if(DEBUG) Errors.errprnt("Multiple: g0="+g0);
	if(g0>0) Errors.errprnt("Multiple: encountered positive g0="+g0);
	// A negligible slope resets next to min and returns f0, which stops the outer loop.
	if(-g0<minGrad) {//gradient negligible
	    Linalg.copy(next, min); Linalg.copy(best_J,J); Linalg.copy(best_vec,vec); Linalg.copy(best_Bv,Bvec);
	    return f0;
	}
        double dftry=F(inf,next,best_vec,best_Bv,best_J);
        if(dftry<f0) return dftry;//min acceptable and vec,Bv,J set wrt next
        return oneCycle2p(inf, min, J, vec, f0, Bvec, g0, next, best_J, best_vec, dftry, best_Bv, 0);
    }
    private double oneCycle2p(GNInfo inf, double[] min, double[][][] J, double[][] vec, double f0, double[][] Bvec, double g, double[] try1, double[][][] best_J, double[][] best_vec, double dftry, double[][] best_Bv, int i1)
    {
	if(DEBUG) Errors.errprnt("Multiple: oneCycle2p");
        // Same quadratic shortening as the single version, clamped at 0.01. For example f0=10,
        // g=-4, dftry=12 gives a = 1/3.
        double a=-g/(2*(dftry-f0-g));
	if(a<0.01) a=0.01;
	//try1 is not needed outside and is free to be modified
	double[] dx=Linalg.diffvecs(try1,min);	
	double b=Linalg.norm(dx);
	Linalg.addlin(try1,min, b==0? 0: a/b, dx);
	// Re-evaluates every part at the shortened point so best_* match try1.
	dftry=F(inf, try1, best_vec,best_Bv,best_J);
	if(dftry<f0) return dftry;
	// After MAX2pITERS+1 attempts it keeps the current point and returns f0.
	if(i1>=MAX2pITERS) {
	    Linalg.copy(try1, min); Linalg.copy(best_J,J); Linalg.copy(best_vec,vec); Linalg.copy(best_Bv,Bvec);
	    return f0;
	}
	return oneCycle2p(inf, min, J, vec, f0, Bvec, g, try1, best_J, best_vec, dftry, best_Bv, i1+1);
    }
}
