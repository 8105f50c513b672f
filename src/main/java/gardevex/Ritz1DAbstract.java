/*
 * Implements RitzAbstract's hooks for a basis held as double[][], one basis vector per row, by
 * casting each Object and delegating to Linalg and Gram; subclasses only supply dotMatMat, which
 * combines the basis with the input X.
 */
package gardevex;

/* One-dim input, 2D basis */
public abstract class Ritz1DAbstract extends RitzAbstract {
    /* return the dot products of QtA. */
    public abstract double[][] dotMatMat(double[][] Qt, Object X);
    Object dotQtA(Object _Qt, Object X) {
        double[][] Qt = (double[][])_Qt;
        return dotMatMat(Qt, X);
    }
    int lengthQt(Object _Qt) {
        return ((double[][])_Qt).length;
    }
    Object rowi(Object _Qt, int i) {
        return ((double[][])_Qt)[i];
    }
    double dotRowRow(Object _a, Object _b) {
        double[] a = (double[])_a;
        double[] b = (double[])_b;
        return Linalg.dot(a,b);
    }
    void dot(Object _Qt, double[][] matrix, Object _QtA) {
        double[][] Qt = (double[][])_Qt;
        double[][] QtA = (double[][])_QtA;
        Linalg.dot(Qt, matrix, QtA);
    }
    void Gram(Object _Qt) {
        double[][] Qt = (double[][])_Qt;
        Gram.Gram(Qt);
    }
    /**
     * oneIter calls this only for a positive shift lambda, and afterwards maps each eigenvalue e
     * back to lambda-e.
     */
    void lQt_Zt(Object _QtA, Object _Qt, double lambda) {
        double[][] QtA = (double[][])_QtA;
        double[][] Qt = (double[][])_Qt;
        Linalg.addlin(QtA, -lambda, Qt);
        Linalg.negate(QtA);
    }
}
