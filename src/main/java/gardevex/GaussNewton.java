package gardevex;

/**
* solves the Gauss Newton algorithm for minimizing
* F(x) = [B.Vec(x)].Vec(x) - 2 b.Vec(x)
* Hess = jacT B jac H=dvec1_dv0t Bdvec1_dv0, grad = dvec1_dv0t(Bv-bhat)
*/
public class GaussNewton
{
    boolean DEBUG=true;
    int MAX2pITERS=10;
    public void setDebug(boolean b) {DEBUG=b;}
    public void setMAX2pITERS(int n) {MAX2pITERS=n;}
    /**
     * min aliases xmin, so the caller's array is overwritten with intermediate points. Stops when
     * one cycle lowers F by no more than deltaFCnvg.
     */
    public double[] getMinimizer(GNInfo inf, double[] xmin, int maxIter, double deltaFCnvg, double minGrad)//xmin is initial, next point is output result
    {
        int n=xmin.length;
        double[] min=xmin;
        double[] next=new double[n];//next calculated point. min used as temp
        int n1=inf.n();
        double[][] J=new double[n1][n], best_J=new double[n1][n];
        double[] vec=new double[n1], best_vec=new double[n1];
        double[] Bv=new double[n1], best_Bv=new double[n1];
        double f0=f(inf,min,vec,Bv,J);
	if(DEBUG) Errors.errprnt("f0="+f0);
        for(int i=0; i<maxIter; i++) {
            double f1=oneCycle(inf,min, J, vec,f0, Bv, next, best_J, best_vec, best_Bv, minGrad);
	    if(DEBUG) Errors.errprnt("f1="+f1);
            if(f0-f1 <= deltaFCnvg) return next;
            // After a cycle, the best_* arrays hold the state at next, and it becomes the current
            // state.
            Linalg.copy(min, next);
            Linalg.copy(J, best_J);
            Linalg.copy(vec, best_vec);
            f0=f1;
            Linalg.copy(Bv, best_Bv);
        }
        return next;
    }
    /**
     * F(x) = [B.Vec(x)].Vec(x) - 2 b.Vec(x), return also vec=Vec(xpt), Bvec, and Jac=dvec_dxpt
     */
    double f(GNInfo ginfo, double[] xpt, double[] vec, double[] Bvec, double[][] Jac)
    {
	ginfo.vecGrad(xpt, vec, Jac);//sets vec=vec(xpt), J=dvec_dxpt
	ginfo.BdotVec(Bvec, vec);//Bvecxpt = B(vec(xpt))
	double b=ginfo.bx(vec);
	return Linalg.dot(Bvec, vec)-2*b;
    }
    /**calculate GaussNewton H,g where H=JacT B Jac and g=JacT vec - JacT b
     */
    void getHh(GNInfo ginfo, double[][] Jac, double[] vec,  double[][] H, double[] g)
    {
	Linalg.t_dot(g,Jac,vec);//g=JacT vec
	double[] bbar=ginfo.MATtransposeDot_b(Jac);
	Linalg.diffvecs(g, bbar, g);
	ginfo.VtBV(H, Jac);
    }
    /**
     * solve for next point from H,g at xpt. return the slope along the step. does not change inf
     */
    private double oneGNiter(GNInfo ginfo, double[] xpt, double[][] Jac, double[] vec, double[] next)
    {
	if(DEBUG) Errors.errprnt("oneGNiter");
	int n=xpt.length;
        double[] g=new double[n];
        double[][] H=new double[n][n];
	getHh(ginfo,Jac,vec,H,g);
	return a1FromHh(xpt,H,g,next);
    }
    double a1FromHh(double[] xpt, double[][] H, double[] g, double[] next)
    {
	CG1D cg=new CG1D();	
	double[] Hinverse_g=cg.solve(H,g);//dx=H^-1 g
	if(cg.notPositiveSemiDefinite()) {
	    Mathematica.println("Impossible! Non positive semidefinite H =",H);
	    Errors.errexit();
	}
	// Step from xpt by the solution of H dx = g.
	Linalg.increment(next,xpt,Hinverse_g);
	double[] diff=Linalg.diffvecs(next,xpt);
	double a1 = Linalg.norm(diff);
	if(DEBUG) Errors.errprnt("diff norm = "+a1);
	// Slope of F along the unit step direction, using grad F = 2g. A zero-length step gives slope
	// 0.
	return a1==0? 0: -2*Linalg.dot(diff,g)/a1;
    }
    private double oneCycle(GNInfo inf, double[] min, double[][] J, double[] vec, double f0, double[] Bvec, double[] next, double[][] best_J, double[] best_vec, double[] best_Bv, double minGrad)
    {
	if(DEBUG) Errors.errprnt("oneCycle");
        double g0=oneGNiter(inf, min, J, Bvec, next);
	if(DEBUG) Errors.errprnt("g0="+g0);
	if(g0>0) Errors.errprnt("encountered positive g0="+g0);
	// Resets next to the current point and returns f0, so the caller sees no decrease and stops.
	if(-g0<minGrad) {//gradient negligible
	    Linalg.copy(next, min); Linalg.copy(best_J,J); Linalg.copy(best_vec,vec); Linalg.copy(best_Bv,Bvec);
	    return f0;
	}
        double dftry=f(inf,next,best_vec,best_Bv,best_J);
        // A full step that lowers F is accepted, and best_* already describe next.
        if(dftry<f0) return dftry;//min acceptable and J,vec set wrt next
        return oneCycle2p(inf, min, J, vec, f0, Bvec, g0, next, best_J, best_vec, dftry, best_Bv, 0);
    }
    private double oneCycle2p(GNInfo inf, double[] min, double[][] J, double[] vec, double f0, double[] Bvec, double g, double[] try1, double[][] best_J, double[] best_vec, double dftry, double[] best_Bv, int i1)
    {
	if(DEBUG) Errors.errprnt("oneCycle2p");
        // Fits f0 + g t + c t^2 to the failed try, with c = dftry - f0 - g, and takes its
        // minimizer. For example f0=10, g=-4, dftry=12 gives a = 4/12. The step never falls below
        // 0.01.
        double a=-g/(2*(dftry-f0-g));
	if(a<0.01) a=0.01;
	//try1 is not needed outside and is free to be modified
	double[] dx=Linalg.diffvecs(try1,min);	
	double b=Linalg.norm(dx);
	// Moves try1 to distance a from min along the previous try's direction.
	Linalg.addlin(try1,min, b==0? 0: a/b, dx);
	dftry=f(inf, try1, best_vec,best_Bv,best_J);
	if(dftry<f0) return dftry;
	// After MAX2pITERS+1 failed shortenings, gives up by returning f0, which ends the outer loop.
	// This also bounds the recursion depth.
	if(i1>=MAX2pITERS) {
	    Linalg.copy(try1, min); Linalg.copy(best_J,J); Linalg.copy(best_vec,vec); Linalg.copy(best_Bv,Bvec);
	    return f0;
	}
	return oneCycle2p(inf, min, J, vec, f0, Bvec, g, try1, best_J,best_vec,dftry,best_Bv, i1+1);
    }
}
