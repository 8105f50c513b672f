package gardevex;

import java.util.ArrayList;

/* Abstract class for:
   X is a D dimensional array, with D >= 2, 
         specifying a set of N-dimensional arrays (e.g. N time frames X D dimensional rectangle
   Qt is the approximate basis for the N-dimensional array (G). 
         E.g. Qt or Z is a set of say k 2D arrays (with the same dims as each time frame).  
   One basis vector for the 2D arrays can be stored in a 3D array (as a 1D of 2D's).

*/
public abstract class RitzFat2DAbstract extends RitzFatAbstract {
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
    void lQt_Zt(Object _QtA, Object _Qt, double lambda) {
        double[][][] QtA = (double[][][])_QtA;
        double[][][] Qt = (double[][][])_Qt;
        Linalg.addlin(QtA, -lambda, Qt);
        Linalg.negate(QtA);
    }
    Object zeroCopy(Object _Qt) {
        double[][][] Qt = (double[][][])_Qt;
        // Needs a non-empty Qt; every basis array takes the shape of Qt[0].
        return new double[Qt.length][Qt[0].length][Qt[0][0].length];
    }
    void incrementOuter(Object _p, double[] a, Object _row) {
        double[][][] p = (double[][][])_p;
        double[][] row = (double[][])_row;
        Linalg.incrementOuter(p,a,row);
    }
    Object listToArray(ArrayList<Object> list) {
        // An empty list yields the length-1 array holding null, not an empty array.
        return  list.toArray(new double[1][][]);
    }
    Object MatDotQt(double[][] matrix, Object _Qt) {
        double[][][] Qt = (double[][][])_Qt;
        // Each result entry is a combination of the basis arrays weighted by a row of matrix.
        return Linalg.dot(matrix, Qt);
    }
}
