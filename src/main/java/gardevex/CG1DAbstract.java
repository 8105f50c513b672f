package gardevex;

import java.util.ArrayList;

/**
 * Implements the CG vector hooks for vectors stored as double[].
 */
public abstract class CG1DAbstract extends CGAbstract
{
    Object copyVec(Object x)
    {
	return Linalg.copy((double[]) x);
    }
    void addlin(Object x0, Object x1, double c, Object x2)
    // "x0=x1 + c x2
    {
	double[] x_2 = (double[]) x2;
	double[] x_1 = (double[]) x1;
	Linalg.addlin((double[]) x0, x_1, c, x_2);
    }
    double VecDotVec(Object x1, Object x2)
    {
	return Linalg.dot((double[]) x1, (double[]) x2);
    }
    double norm2vec(Object x)
    {
	return Linalg.norm2((double[]) x);
    }
    void printlnVec(Object x)
    {
	Mathematica.println((double[]) x);
    }
    void zeroVec(Object x)
    {
	Linalg.zero((double[]) x);
    }

    /**
     * Wraps the single right-hand side in a one-element list.
     */
    public double[] cgpd(Object B, double[] b)
    // compute "Y= B^-1 b" with B PSD
    // this routine just runs CG until the residual errors are small.
    // CAUTION: for B=0 and nonzero b this stops silently with Y=0.
    {
	ArrayList<Object> bs = new ArrayList<Object>(1);
	bs.add(0, b);
	return (double[]) cgpd(B, bs).get(0);
    }
    /**
     * Each row of b is solved separately; row r of the result answers row r of b.
     */
    public double[][] cgpd(Object B, double[][] b)
    // compute "Y= B^-1 b" with B PSD, one row of b at a time
    // this routine just runs CG until the residual errors are small.
    // CAUTION: for B=0 and nonzero b this stops silently with Y=0.
    {
	ArrayList<Object> bs = new ArrayList<Object>(b.length);
	for (int r = 0; r < b.length; r++)
	    bs.add(r, b[r]);
	ArrayList<Object> Y = cgpd(B, bs);
	double[][] result = new double[b.length][];
	for (int r = 0; r < b.length; r++)
	    result[r] = (double[]) Y.get(r);
	return result;
    }
}
