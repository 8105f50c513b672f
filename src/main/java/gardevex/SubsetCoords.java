/*
 * Holds a list of index tuples (length 1 or 2) that name cells of a 1-D or 2-D array. It applies
 * copy, linear update, dot product, zeroing, difference and printing only over those cells. The
 * 1-D methods read just the first index of each tuple, and the 2-D methods read the first two.
 */
package gardevex;

import java.util.ArrayList;
import java.util.Collection;

public class SubsetCoords extends ArrayList<int[]> {

    public SubsetCoords(Collection<int[]> v) {
	super(v);
    }

    public SubsetCoords() {
	super();
    }

    /**
     * Selects every position 0..n-1 in order.
     */
    public SubsetCoords(int n) {
	super(n);
	for (int i=0; i<n; i++) {
	    this.add(new int[]{i});
	}
    }

    /**
     * Selects the positions i where p[i]==pi, in increasing order, so for p={1,2,1} and pi=1 it
     * selects {0} and {2}.
     */
    public SubsetCoords(int[] p, int pi) {
	int n=p.length;
	for (int i=0; i<n; i++) {
	    if (p[i]==pi) {
		this.add(new int[]{i});
	    }
	}
    }

    /**
     * Selects all m*n pairs in row-major order.
     */
    public SubsetCoords(int m, int n) {
	super();
	for (int i=0; i<m; i++) {
	    for (int j=0; j<n; j++) {
		this.add(new int[]{i,j});
	    }
	}
    }

    /**
     * Every row is scanned to the width of p[0], so p is taken as rectangular.
     */
    public SubsetCoords(int[][] p, int pi) {
	super();
	for (int i=0; i<p.length; i++) {
	    for (int j=0; j<p[0].length; j++) {
		if (p[i][j]==pi) {
		    this.add(new int[]{i,j});
		}
	    }
	}
    }

    public void copy(double[] dest, double[] src) {
	for (int[] i : this) {
	    int i0 = i[0];
	    dest[i0] = src[i0];
	}
    }

    public void copy(double[][] dest, double[][] src) {
	for (int[] ij : this) {
	     int   i0 = ij[0];
	     int   i1 = ij[1];
	     dest[i0][i1] = src[i0][i1];
	}
    }


    /**
     * Sets dest = a1 + a2*a3 on the selected cells only; every other cell of dest keeps its value.
     */
    public void addlin(double[]  dest,
		       double[]  a1,
		       double    a2,
		       double[]  a3) {
	for (int[] i : this) {
	    int i0 = i[0];
	    dest[i0] = a1[i0] + a2*a3[i0];
	}
    }

    public void addlin(double[][] dest,
		       double[][] a1,
		       double     a2,
		       double[][] a3) {
	for (int[] ij : this) {
	     int i = ij[0];
	     int j = ij[1];
	     dest[i][j] = a1[i][j] + a2*a3[i][j];
	}
    }

    public double dot(double[]  a1, double[]  a2) {
	double ans=0;
	for (int[] ij : this) {
	     int i0 = ij[0];
	     ans += a1[i0]*a2[i0];
	}
	return ans;
    }
    
    public double dot(double[][] a1, double[][] a2) {
	double ans=0;
	for (int[] ij : this) {
	     int i = ij[0];
	     int j = ij[1];
	     ans += a1[i][j]*a2[i][j];
	}
	return ans;
    }
   
    /**
     * Returns the sum of squares over the selected cells, with no square root.
     */
    public double norm2(double[]  a1) {
	return dot(a1,a1);
    }

    public double norm2(double[][]  a1) {
	return dot(a1,a1);
    }
    
    public void zeroVec(double[]  a) {
	for (int[] i : this) {
	    a[i[0]] = 0;
	}
    }
    public void zeroVec(double[][]  a) {
	for (int[] ij : this) {
	     int i = ij[0];
	     int j = ij[1];
	     a[i][j] = 0;
	}
    }
    public void diff(double[] a, double[] b, double[] c) {
	for (int[] i : this) {
	    int i0 = i[0];
	    a[i0] = b[i0] - c[i0];
	}
    }
    public void diff(double[][] a, double[][] b, double[][] c) {
	for (int[] ij : this) {
	     int i = ij[0];
	     int j = ij[1];
	     a[i][j] = b[i][j] - c[i][j];
	}
    }
    

	
    /**
     * Each value is followed by a comma, the last one included, and then a newline is printed.
     */
    public void println(double[] a) {
	for (int[] ij : this) {
	     int i = ij[0];
	     System.out.print(a[i] + ",");
	}
	System.out.println();
    }

    public void println(double[][] a) {
	for (int[] ij : this) {
	     int i = ij[0];
	     int j = ij[1];
	     System.out.print(a[i][j] + ",");
	}
	System.out.println();
    }

}
