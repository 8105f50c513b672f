package gardevex;

import java.util.ArrayList;
import java.util.Arrays;

public class HouseFactored{
    private final static double EPSILON = 1e-12;
    
    /** qt.x */
	public static void Qt_dot_x_inplace(double[][] hs, double[] x){
		// Applies hs[0] first, so x becomes P_{k-1}...P_0 x = Q^t x. Each P is symmetric and
		// orthogonal, giving Q = P_0 P_1 ... P_{k-1}.
		for (int i=0; i<hs.length; i++){ House.P_dot_x_inplace(hs[i], x);  }
	}
	/** Q.x */
	public static void Q_dot_x_inplace(double[][] hs, double[] x){
		// Running the Qt loop in reverse order yields Q x.
		for (int i=hs.length-1; i>=0; i--){ House.P_dot_x_inplace(hs[i], x);  }
	}
	/**  C <- C  x Q */
	public static void C_dot_Q_inplace(double[][] hs, double[][] c){
		// Row c[i] of C Q equals (Q^t c[i]^t)^t, so updating each row by Q^t gives C Q.
		for (int i=0; i<c.length; i++) {  Qt_dot_x_inplace(hs, c[i]);  }
	}
	/**  C <- C  x Q^t */
	public static void C_dot_Qt_inplace(double[][] hs, double[][] c){
		for (int i=0; i<c.length; i++) {  Q_dot_x_inplace(hs, c[i]);  }
	}
	/** Does not alter hs.  Returns maximum dimension of x in hs array. */
	private static int dimQ(double[][] hs){
		// After QR_inplace hs[i] has length m-i, so the maximum is the length of hs[0]. An empty
		// hs gives 0.
		int m=0;
		for (int i=0; i<hs.length; i++){
			int n=hs[i].length;  if (n>m) m=n;
		}
		return m;
	}
	/** Uses the information in hs to produce return Q	Does not alter hs. */
	public static double[][] Q(double[][] hs, int m){
		if (m==0) return new double[0][0];
		double[][] c=Linalg.IdentityMatrix(m);
		// Starting from the identity, each row e_i becomes row i of Q.
		HouseFactored.C_dot_Q_inplace(hs, c);
		return c;
	}	/** Uses the information in hs to produce return Q	Does not alter hs. */
	public static double[][] Q(double[][] hs){  return Q(hs, dimQ(hs) ); }
	
	/** qt.e_i  where e_i=(0,..,1,..,0) is the ith unit vector */
	public static double[] rowQ(double[][] hs, int i){
		return rowQ(hs, i, dimQ(hs));
	}
	/** qt.e_i  where e_i=(0,..,1,..,0) is the ith unit vector */
	public static double[] rowQ(double[][] hs, int i, int n){
		// Q^t e_i is column i of Q^t, that is, row i of Q. Requires 0<=i<n.
		double[] x=new double[n];  x[i]=1.0;
		Qt_dot_x_inplace(hs, x);  return x;
	}
	/** q.e_i is the ith column of q */
	public static double[] colQ(double[][] hs, int j){
		return colQ(hs,j, dimQ(hs));
	}
	/** q.e_i is the ith column of q */
	public static double[] colQ(double[][] hs, int i, int n){		
		double[] x=new double[n];  x[i]=1.0;
		Q_dot_x_inplace(hs, x);  return x;
	}
	/** Returns columns p through q of Q, as rows */
	public static double[][] Qpqt(double[][] hs, int p, int q){ return Qpqt(hs, p, q, dimQ(hs));	}
	/** Returns columns p through q of Q, as rows */
	public static double[][] Qpqt(double[][] hs, int p, int q, int n){
		// q=p-1 gives an empty result. A smaller q makes a negative array size and throws
		// NegativeArraySizeException.
		int len=q-p+1;
		double[][] qt=new double[len][];
		for (int i=0; i<len; i++){ qt[i]=HouseFactored.colQ(hs, i+p, n); }
		return qt;
	}
	/** ret Q_{1:n}^t. This is very slow.*/
	public static double[][] Q1t(double[][] hs){ return Q1t(new ArrayList<double[]>(Arrays.asList(hs))); }
	/** ret Q_{1:n}^t. This is very slow.*/
	public static double[][] Q1t(ArrayList<double[]> hs){  return Q1t(hs, hs.size()); }
	/** ret Q_{1:n}^t This is very slow. */
	public static double[][] Q1t(ArrayList<double[]> hs, int n){ return Q1t(hs.toArray(new double[0][]), n); }
	/** ret Q_{1:n}^t where Q is mxm matrix.   This is very slow. */
	public static double[][] Q1t(double[][] hs, int n){  return Q1t(hs, n, dimQ(hs)); }
	/** ret Q_{1:n}^t where Q is mxm matrix. This is very slow. */
	public static double[][] Q1t(double[][] hs, int n, int m){ return Qpqt(hs, 0, n-1, m); }
	
	/** Changes A, stored as rows a[i] of length m, into R of the
		factorization A=Q.R, with R left in the rows of a.
		Returns the householder vectors that generate Q, the ith of
		length m-i.  There are min(n, m) of them.
     */
	public static double[][] QR_inplace(double[][] a){
		// Rows of a are the columns of A. A is m by n, stored as n rows of length m, and
		// k=min(n,m) reflectors are built. Step i builds its reflector from the last m-i entries
		// of row i.
		int n = a.length, m=a[0].length, k=(m<n ?  m: n);
		double[][] hs = new double[k][];
		for(int i = 0; i < k; i++){
		    double[] h = House.houseVector(a[i], m-i);  hs[i] = h;
		    // Rows before i are already zero from position i on, so P would leave them unchanged
		    // and they are skipped.
		    for(int z = i; z < n; z++)  House.P_dot_x_inplace(h, a[z]);
		    double[] row_a_i = a[i];
		    // P ideally maps these entries to zero. Writing 0.0 discards the round-off left
		    // behind.
		    for (int j=i+1; j< m; j++)  row_a_i[j]=0.0;
		}
		return hs;
	}
	    
    /** Requires a.length not to exceed a[0].length.  Runs QR_inplace on a,
    returns the square n x n matrix R, and replaces the rows of a by the
    householder vectors that represent Q.  Alters A.
    */
	public static double[][] thinQR_destroysA(double[][] a){
		int n = a.length;
		int m = a[0].length;
		if(n > m) Errors.errexit("A is not thin");
		double[][] hs = QR_inplace(a);  
		double[][] r=new double[n][n];
		for (int i=0; i<n; i++){
			// a[j] holds column j of R, so this transposes back. Entries with i>j were zeroed in
			// QR_inplace, which leaves r upper triangular.
			for (int j=0; j<n; j++) { r[i][j]=a[j][i]; }
		}
		int hLen = hs.length;
		// store the householder vectors in a
		for (int i=0; i<hLen; i++){a[i]=hs[i]; }
		for (int i=hLen; i<n; i++) a[i] = null;		
		return r;
	}
	/** Returns true if value within tol of 0. */
	private final static boolean zero(double value, double tol){
		if (value > tol) return false;
	    if (value < -tol) return false;
		return true;
	}
	/** Assuming A is the result of HouseFactored.QR_inplace, extracts the
		non trivial block of R by removing trailing columns of A that are
		all zero, and returns it in transposed form.
		This is useful for Least Squares fitting problems.  For example,
		to solve  A.x=b in a least squares sense it is necessary to solve
		RR.x=(Q^^t.b)_{1:k}  where k is row length of RR. */
	public static double[][] essentialR(double[][] a){
		return essentialR(a, HouseFactored.EPSILON);
	}
		
	/** Same as other essentialR but lets user specify within what
	tolerance a value is deemed equal to zero. */
	public static double[][] essentialR(double[][] a, double tol){
		return essentialR(a, tol, Integer.MAX_VALUE);
	}
		
	/** Same as other essentialR but lets user specify maximum number
     	of rows of the desired (transposed) result, so that it is possible to 
     	get exact number of rows desired for the resulting matrix. */
	public static double[][] essentialR(double[][] a, double tol, int keepDim){
		int n = a.length;
		int m = a[0].length;
		int k=0;   boolean delimFound=false; 
		// Scans stored positions from the end. k is one past the last position holding an entry
		// beyond tol in any row. If all entries are within tol, k=0 and the result is empty.
		for (int j=m-1; !delimFound && j>=0; j--){
			// test for col j all zeros	
			for (int i=n-1; !delimFound && i>=0; i--){
				if (!zero(a[i][j], tol) ){
					k=j+1;  delimFound=true; 
				}
			}
		}
		if (k>keepDim) k=keepDim;
		// ok found k 
		double[][] retR=new double[k][n];
		for (int i=0; i<k; i++){
			for (int j=0; j<n; j++){
				// retR is k by n: row i collects position i of every stored row.
				retR[i][j]=a[j][i];  // cheap transpose
			}
		}
		return retR;
	}
	
   /** Given overdetermined linear set of equations A x = b ,
    	find the x that minimizes |A x - b| using Householder factorization.
  If a has no rows then returns an empty array.
    Alters both A and b.  */	
	public static double[] ls_destroys_args(double[][] a, double[] b){
		int m=b.length;
		// This guard comes first because thinQR_destroysA reads a[0].
		if (a.length==0) return new double[0];
		// Each a[j] is a column of A. thinQR_destroysA exits unless there are no more columns than
		// entries per column.
		double[][] R = thinQR_destroysA(a);  // householder vectors are in a after this
		// Must follow the factorization, which left the reflectors in a. b becomes Q^t b.
		Qt_dot_x_inplace(a, b);
		double[] x = TriangMatrix.Rinv_dot(R, b);
		return x;
	}
	
	public static void main(String[] args){
		// Rows 2 to 5 repeat, so a has rank 2. The test factors a through its transpose and
		// compares Q1 R1 with a.
		double[][] a=new double[][]{
			{1.0, 2.0, 3.0, 4.0, 5.0},
			{5.0, 7.0, 2.0, 4.0, 8.0},
			{5.0, 7.0, 2.0, 4.0, 8.0},
			{5.0, 7.0, 2.0, 4.0, 8.0},
			{5.0, 7.0, 2.0, 4.0, 8.0}
		};  Mathematica.println("A=", a);
		double[][] at=Linalg.transpose(a);
		
		double[][] hs=QR_inplace(at);
		double[][] R1t=essentialR(Linalg.copy(at));
		Mathematica.println("R1 =", R1t);
		int r=R1t.length; System.out.println("r="+r);
		double[][] res=Linalg.t_dot(Q1t(hs, r), R1t);
		Mathematica.println("diff2="+Linalg.dist2(a, res), res);
	}
}
