/*
 * Transposes an array of SparseVector rows into one SparseVector per column. When more than a
 * third of the entries are nonzero it goes through a dense Linalg.transpose; otherwise it uses one
 * bucket per column. Both paths return null when row lengths differ.
 */
package gardevex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class SparseTranspose {
    
    public static boolean isSparse(SparseVector array[])  {
	// An empty array counts as sparse.
	for(int i=0; i<array.length; i++) {
	    if(!array[i].isSparse())
		return false;
	}
	return true;
    }

    public static int nonzeros(SparseVector array[]) {
	int result = 0;
	for(int i=0; i<array.length; i++) {
	    result += array[i].nonzeros();
	}
	return result;
    }

    private static SparseVector[] transposeDense(SparseVector A[]) {
	int rows = A.length;
	int cols = -1;
	double X[][] = new double[rows][];
	for(int r=0; r<rows; r++) {
	    X[r] = A[r].double_array();
	    if(r==0) {
		cols = X[0].length;
	    }
	    // A row whose length differs from the first abandons the transpose with null.
	    if(X[r].length != cols) {
		return null;
	    }
	}
	double T[][] = Linalg.transpose(X);
	SparseVector result[] = new SparseVector[cols];
	for(int i=0; i<cols; i++) {
	    result[i] = new SparseVector(T[i]);
	}
	return result;
    }

    private static SparseVector[] transposeSparse(SparseVector A[]) {
	int rows = A.length;
	int cols = A[0].length();
	ArrayList<ArrayList<Integer> > arows = new ArrayList<ArrayList<Integer> >();
	ArrayList<ArrayList<Double> > avals = new ArrayList<ArrayList<Double> >();
	// Each column gets one list of row indices and one of values; rows are visited in order, so
	// each column's indices come out ascending whatever order the hashtable keys arrive in.
	for(int i=0; i<cols; i++) {
	    arows.add(new ArrayList<Integer>());
	    avals.add(new ArrayList<Double>());
	}
	for(int r=0; r<rows; r++) {
	    SparseVector vr = A[r];
	    if(vr.length() != cols)
		return null;
	    if(!vr.isSparse()) {
		double v[] = vr.double_array();
		for(int c=0; c<v.length; c++) {
		    double x = v[c];
		    // Explicit zeros are dropped, so the result stores only nonzeros.
		    if(x != 0.0) {
			arows.get(c).add(r);
			avals.get(c).add(x);
		    }
		}
	    }
	    else {
		Hashtable<Integer,Double> s = vr.S;
		Set<Integer> keys = s.keySet();
		for(Integer c : keys) {
		    double x = s.get(c);
		    if(x != 0.0) {
			arows.get(c).add(r);
			avals.get(c).add(x);
		    }
		}
	    }
	}
	SparseVector result[] = new SparseVector[cols];
	for(int i=0; i<cols; i++) {
	    result[i] = new SparseVector(arows.get(i), avals.get(i), rows);
	}
	return result;
    }

    public static SparseVector[] transpose(SparseVector A[]) {
	if(A==null)
	    return null;
	if(A.length == 0)
	    return new SparseVector[0];
	double density = SparseVector.density(A);
	// A density of 0.5 takes the dense path and 0.2 the sparse one; exactly one third goes sparse.
	return (density > (1.0/3.0)) ?
	    transposeDense(A) :
	    transposeSparse(A) ;
    }
    
}
