package gardevex;

import java.util.ArrayList;

/* Ritz algorithm for fat (kinda sparse case). 
   we need
   1- return lengthX
   2- return atoms in X
*/
public abstract class RitzFatAbstract extends RitzAbstract {
    public abstract int lengthX(Object X);
    public abstract Object rowX(Object X, int i);
    abstract Object zeroCopy(Object Qt);
    abstract void incrementOuter(Object p, double[] a, Object row);
    abstract Object listToArray(ArrayList<Object> list);
    abstract Object MatDotQt(double[][] C, Object Qt);
    /**
     * Builds the product one row of X at a time (a = Qt·x, then incrementOuter with x), so no
     * square matrix over the data is ever formed. Cost is N times k row products.
     */
    public Object dotQtA(Object _Qt, Object X) {
        int k = lengthQt(_Qt); // k is the size of the basis
        int N = lengthX(X);
        Object QtA = zeroCopy(_Qt); 
        for (int row=0; row < N; row++) {
            Object _xrow = rowX(X,row);
            double[] a = new double[k];
            for (int i=0; i<k; i++) {
                Object qri = rowi(_Qt, i);
                double dot = dotRowRow(_xrow, qri);
                a[i] = dot;
            }
            incrementOuter(QtA, a, _xrow);
        }
        return QtA;
    }
    private double[][] dotQtXt(Object _Qt, Object X) {
        int k = lengthQt(_Qt); // k is the size of the basis
        int N = lengthX(X);
        // ret[i][row] is the product of basis vector i with row `row` of X, giving k by N.
        double[][] ret = new double[k][N];
        for (int row=0; row < N; row++) {
            Object _xrow = rowX(X,row);
            for (int i=0; i<k; i++) {
                Object qri = rowi(_Qt, i);
                double dot = dotRowRow(_xrow, qri);
                ret[i][row] = dot;
            }
        }
        return ret;
    }
    public Object initEstimate(Object X, int posN) {
        // No basis is built for a non-positive posN.
        if (posN <= 0) return null;
        int N = lengthX(X);
        // The basis cannot be larger than the number of rows.
        int k = (posN < N) ? posN : N;
        ArrayList<Object> first = new ArrayList<Object>(k);
        // Takes k evenly spaced rows, never row 0, e.g. N=10, k=4 gives spacing 2.0 and rows 2, 4,
        // 6, 8; the index stays below N.
        double itemsPerGroup = ((double)N)/(k+1);
        for (int i=0; i<k; i++) {
            Object item = rowX(X, (int)(itemsPerGroup*(i+1)));
            first.add(i,item);
        }
        Object Qt = listToArray(first);
        Gram(Qt);
        return Qt;
    }

    /* This code is to handle thin but dense X and k-dense result.  We do not do dense X with already fat k basis.

       returns an array of 3 objects: an Object approximation to EVD, eigenvalues and coefficients of X in Qt basis for the reduction to U, S, V.*/
    public ArrayList<Object> approxEVD(Object X, int posN, int npasses, double errtolerance, boolean verbose) {
        Object Qt = initEstimate(X, posN);
        if (verbose) Errors.errprnt("finished computing initial estimate");
        double[] eigen = new double[lengthQt(Qt)];
        int iters = manyIters(X,Qt, eigen, npasses,
                              errtolerance, verbose, 0);
        if (verbose) Errors.errprnt("Ritz terminated in "+iters+" iterations out of"+npasses);
        // we now continue to do the 1'st step of SVD on fat.
        double[][] Vt = dotQtXt(Qt,X);
        ArrayList<Object> retlist =  new ArrayList<Object>(3);
        retlist.add(0,Qt);  // Qt is the approximate basis.
        retlist.add(1,eigen);
        retlist.add(2,Vt);
        return retlist;
    }
    /* SVD built on approxEVD.
       returns Ut, the singular values and Vt dotted with the basis.
     */
    public ArrayList approxSVD(Object X, int posN, int npasses, double errtolerance, boolean verbose) {
        ArrayList retlist = approxEVD(X, posN, npasses, errtolerance, verbose);
        Object Qt = retlist.get(0);
        double[][] Vt = (double[][])retlist.get(2);
        // The SVD runs on the small k by N coefficient matrix rather than on X.
        FatSVD F = new FatSVD(Vt);
        double[][] Uhatt = null; // best thin approximation of Ut
        double[] S = null;
        Vt = F.Vt();
        S = F.sigma();
        Uhatt = F.Ut();
        // Rotates the basis by the Vt from FatSVD.
        Object second = MatDotQt(Vt, Qt);
        retlist = new ArrayList<Object>(3);
        retlist.add(0,Uhatt);
        retlist.add(1,S);
        retlist.add(2,second);
        return retlist;
    }
}
