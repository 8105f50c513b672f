/*
 * Dense conjugate-gradient solver: MatDotVecs multiplies the double[][] B by each vector, and
 * solve limits iterations to b.length before calling cgpd.
 */
package gardevex;

import java.util.ArrayList;

public class CG1D extends CG1DAbstract
{
    public ArrayList<Object> MatDotVecs(Object B, ArrayList<Object>vecs)
    // B.vecs
    {
	int R = vecs.size();
	ArrayList<Object> result = new ArrayList<Object>(R);
	for (int r = 0; r < R; r++)
	    result.add(r, Linalg.dot((double[][])B, (double[])vecs.get(r)));
	return result;
    }
    public double[] solve(double[][] B, double[] b)
    {
	set_maxIters(b.length);
	return cgpd(B, b);
    }
}
