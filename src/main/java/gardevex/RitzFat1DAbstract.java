/*
 * Supplies RitzFatAbstract's hooks for a basis stored as double[][], one vector per row, casting
 * each Object and delegating to Linalg and Gram.
 */
package gardevex;

import java.util.ArrayList;

public abstract class RitzFat1DAbstract extends RitzFatAbstract {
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
    void lQt_Zt(Object _QtA, Object _Qt, double lambda) {
        double[][] QtA = (double[][])_QtA;
        double[][] Qt = (double[][])_Qt;
        Linalg.addlin(QtA, -lambda, Qt);
        Linalg.negate(QtA);
    }
    Object zeroCopy(Object _Qt) {
        double[][] Qt = (double[][])_Qt;
        // The copy takes its width from Qt[0], so Qt must hold at least one row; Java zero-fills
        // the new array, which dotQtA relies on when it accumulates into it.
        return new double[Qt.length][Qt[0].length];
    }
    void incrementOuter(Object _p, double[] a, Object _row) {
        double[][] p = (double[][])_p;
        double[] row = (double[])_row;
        Linalg.incrementOuter(p,a,row);
    }
    Object listToArray(ArrayList<Object> list) {
        // toArray fills the one-slot template only when the list holds exactly one row; for more
        // rows it allocates a new double[][] of the list's size.
        return  list.toArray(new double[1][]);
    }
    Object MatDotQt(double[][] matrix, Object _Qt) {
        double[][] Qt = (double[][])_Qt;
        return Linalg.dot(matrix, Qt);
    }
}
