package gardevex;

import java.util.ArrayList;

public abstract class CGAbstract extends CGBasicAbstract
{
    boolean notPositiveSemiDefinite = false; // flag for positive-definiteness.
    public abstract ArrayList<Object> MatDotVecs(Object B, ArrayList<Object>vecs);

    ArrayList<Object>copyVecArray(ArrayList<Object>vecs)
    {
	int R = vecs.size();
	ArrayList<Object> result = new ArrayList<Object>(R);
	for (int i = 0; i < R; i++)
	    result.add(i, copyVec(vecs.get(i)));
	return result;
    }

    /**
     * All right-hand sides share one loop and one B product per iteration; each stops on its own,
     * but negative curvature on any stops all.
     */
    public ArrayList<Object> cgpd(Object B, ArrayList<Object> bs)
    // conjugate gradient
    // solves "Y= B^-1 b" with B PSD for each b in bs
    // this routine just runs CG until the residual errors are small.
    // CAUTION: for B=0 and nonzero b this stops silently with Y=0.
    {
	int R  = bs.size();
	// Copied from bs only to get the right shapes, then zeroed.
	ArrayList<Object> Y = copyVecArray(bs);
	for (int i = 0; i < R; i++)
	    zeroVec(Y.get(i)); // <-- Y_0 = 0
        // With Y_0 = 0 the first residual is b itself, and the first direction equals it.
        ArrayList<Object> r = copyVecArray(bs);
	ArrayList<Object> p = copyVecArray(r);
        double f_tolerance2 = f_tolerance*f_tolerance;
	boolean[] badforrhs = new boolean[R];
	for (int i = 0; i < R; i++) badforrhs[i] = false;
	int iter = 0;
	boolean breakerror = false;
	// Reset on every call so the flag describes this solve only.
	notPositiveSemiDefinite = false;
	while (iter < maxIters && !breakerror && !notPositiveSemiDefinite)
        {
	    iter++;
	    // Also multiplies directions of right-hand sides already finished; those products are
	    // ignored.
	    ArrayList<Object>p2 = MatDotVecs(B,p);
	    for (int i = 0; i < R; i++)
	    // "foreach b in bs"
	    {
		if (!badforrhs[i])
                {
		    Object q   = p2.get(i);
		    Object y_i = Y.get(i);
		    Object p_i = p.get(i);
		    Object r_i = r.get(i);
		    //
                    // d <- p^T r
                    double d = VecDotVec(p_i, r_i);
		    // With the default f_tolerance of 0, the r2 test below never holds and this one holds
		    // only for negative d.
		    if (d<f_tolerance2)
		    // means p_i aka p is too small
		        badforrhs[i] = true;
		    else
                    {
                        double top = d;
                        // d <- p^T B p
                        d = VecDotVec(p_i, q);
			if (debug>1)
			{
			    System.out.println("iter="+iter+" j="+i+" d="+d);
			}
			// Near-zero curvature stops only this right-hand side; only clearly negative
			// curvature, below -zeroTolerance, flags B and ends the whole loop.
			if (d<zeroTolerance)
                        {
			    /* "B" is not positive definite */
                            badforrhs[i] = true;
			    notPositiveSemiDefinite = (d<-zeroTolerance);
                        }
                        else
			/* d is normal. */
                        {
                            //
			    /* next step, with alpha = (p^T r) / (p^T B p):
			     *
			     *  Y = Y + alpha p
			     *  r = r - alpha q
			     */
                            //
			    /* Step size */
                            double alpha = top/d;
			    /* Y is updated by alpha*p */
			    addlin(y_i, y_i, alpha, p_i);
                            /* r is updated by -alpha*p2 */
			    addlin(r_i, r_i, -alpha, q);
			    /* length2 of the new residual */
			    double r2 = norm2vec(r_i);
			    if (r2<f_tolerance2)
			    {
                                badforrhs[i] = true;
			    }
			    else
                            {
                                // "p <- r + beta p" with beta = r2 / (p^T r)
				addlin(p_i, r_i, r2 / top, p_i);
                            }
                        }
                    }
                    if (debug>1)
		    {
			System.out.print("x=");
			printlnVec(y_i);
		    }
                } // end if !badforrhs
            } // end for i=...
	    // now check if done
	    breakerror = true;
	    for (int i = 0; i < R; i++) breakerror = (breakerror && badforrhs[i]);
	} // end of while
	if (debug>0)
	{
	    if (notPositiveSemiDefinite())
	    {
		System.out.println("B not Positive-Semi-Definite");
	    }
	    if (breakerror) Errors.errprnt("early termination.");
	    Errors.errprnt("terminated in "+iter+" iterations");
	    for (int i = 0; i < R; i++)
		printlnVec(Y.get(i));
	}
        return Y;
    }

    public boolean notPositiveSemiDefinite() { return notPositiveSemiDefinite; }
}
