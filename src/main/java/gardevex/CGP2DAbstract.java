/*
 * Works like the one-dimensional variant but for double[][] values. The Object overloads cast to
 * arrays of rows and forward to the subclass's products, the inner product uses Linalg.dot2, and
 * scaleVec scales a matrix in place through Linalg.scaleInplace.
 */
package gardevex;

abstract public class CGP2DAbstract extends CGPAbstract
{
    abstract public double[][] MatDotVec(Object B, double[][] vecs);
    abstract public double[][] MatTransposeDotVec(Object B, double[][] vecs);
    Object MatDotVec(Object B, Object vecs)
    {
	return MatDotVec(B, (double[][]) vecs);
    }
    Object MatTransposeDotVec(Object B, Object vecs)
    {
	return MatTransposeDotVec(B, (double[][]) vecs);
    }
    Object DiffVecs(Object x1, Object x2)
    {
	return Linalg.diffvecs((double[][]) x1, (double[][]) x2);
    }
    Object copyVec(Object x)
    {
	return Linalg.copy((double[][]) x);
    }
    /**
     * x0 receives x1 plus c times x2, computed by Linalg on the two-dimensional arrays.
     */
    void addlin(Object x0, Object x1, double c, Object x2)
    // "x0=x1 + c x2
    {
	double[][] x_2 = (double[][]) x2;
	double[][] x_1 = (double[][]) x1;
	Linalg.addlin((double[][]) x0, x_1, c, x_2);
    }
    double VecDotVec(Object x1, Object x2)
    {
	return Linalg.dot2((double[][]) x1, (double[][]) x2);
    }
    double norm2vec(Object x)
    {
	return Linalg.norm2((double[][]) x);
    }
    void printlnVec(Object x)
    {
	Mathematica.println((double[][]) x);
    }
    void scaleVec(Object x, double c)
    {
	Linalg.scaleInplace(c, (double[][]) x);
    }
    /**
     * Casts the inherited Object result back to double[][].
     */
    public double[][] cgPseudoInverse(Object B, double[][] b)
    {
	return (double[][]) super.cgPseudoInverse(B, b);
    }
}
