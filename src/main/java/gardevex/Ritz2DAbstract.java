package gardevex;

/**
 * Implements the same hooks as the one-dimensional case, but each basis element is a 2D array, so
 * Qt is double[][][] and elements are compared with Linalg.dot2; subclasses supply QtXXt to
 * combine the basis with X.
 */
public abstract class Ritz2DAbstract extends RitzAbstract {
    public abstract double[][][] QtXXt(double[][][] Qt, Object X);
    Object dotQtA(Object _Qt, Object X) {
        double[][][] Qt = (double[][][])_Qt;
        return  QtXXt(Qt, X);
    }
    int lengthQt(Object _Qt) {
        return ((double[][][])_Qt).length;
    }
    Object rowi(Object _Qt, int i) {
        return ((double[][][])_Qt)[i];
    }
    double dotRowRow(Object _a, Object _b) {
        double[][] a = (double[][])_a;
        double[][] b = (double[][])_b;
        return Linalg.dot2(a,b);
    }
    void dot(Object _Qt, double[][] matrix, Object _QtA) {
        double[][][] Qt = (double[][][])_Qt;
        double[][][] QtA = (double[][][])_QtA;
        Linalg.dot(Qt, matrix, QtA);
    }
    void Gram(Object _Qt) {
        double[][][] Qt = (double[][][])_Qt;
        Gram.Gram(Qt);
    }
    /**
     * oneIter calls this only for a positive shift lambda, and then maps each eigenvalue e back to
     * lambda-e.
     */
    void lQt_Zt(Object _QtA, Object _Qt, double lambda) {
        double[][][] QtA = (double[][][])_QtA;
        double[][][] Qt = (double[][][])_Qt;
        Linalg.addlin(QtA, -lambda, Qt);
        Linalg.negate(QtA);
    }
}
