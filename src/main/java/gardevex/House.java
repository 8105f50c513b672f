package gardevex;

public class House{
	private static double EPSILON = 1e-16;
    /** Get householder vector whose last k elements forma the 
    	householder vector for x.   Makes new h array.  Does not replace
    	x.  Does not do any computations involving first length-k elements of
    	x, and therefore that part of x can simply be an initializaed array without 
    	values, or partially valid doubles.  This property can be important during a QR factorization. 
    	Requires 0<=k<=x.length else exiterror. */
	public static double[] houseVector(double[] x, int k){
		// h layout: h[0] is beta, and h[1..k-1] hold v[1..k-1] of the Householder vector v with
		// implicit v[0]=1, acting on x[n-k..n-1]. The loop copies the last k-1 entries, all but
		// x[n-k], and sums their squares into sigma.
		int n = x.length;  
		if(n < k || k < 0) Errors.errexit("x.length="+n+" k="+k+" not 0<=k<=n");
		double[] h=new double[k];
		if (k==0) {return h;}
		double sigma=0.0;
		for(int i=0; i<(k-1); i++){ double hi=x[n-1-i];  h[k-1-i]=hi;  sigma += hi*hi; }
		double x0 = x[n-k];
		// The tail is already zero within EPSILON relative to x0, so tiny columns are still
		// reflected. An all-zero h gives beta 0, so P is the identity.
		if (sigma <= EPSILON * x0 * x0) {Linalg.zero(h);  return h;}
		
		double mu = Math.sqrt(x0 * x0 + sigma);
		// For x0>0, x0-mu equals -sigma/(x0+mu) algebraically, but subtracting two nearly equal
		// numbers would lose precision. The second form avoids that.
		double v0 = (x0 <= 0) ? x0 - mu : -sigma / (x0 + mu);
		double v0inv = 1/v0;
		// Scaling by 1/v0 makes v[0] equal 1, which frees h[0] to store beta.
		for (int i=1; i<k; i++) { h[i]*=v0inv;  }
		// beta = 2/(v^t v) for the scaled v. Example: x={4,3,2,3}, k=2 gives x0=2, sigma=9,
		// mu≈3.606, v0≈-1.605, h[1]≈-1.869, beta≈0.445. P then maps (2,3) to about (3.606,0).
		h[0]=2.0*v0*v0/(sigma + v0*v0);
		return h;
	}
	public static double[] houseVector(double[] x){  return houseVector(x, x.length); }
    /** Returns v from householder vector h: a copy of h with first element 1. */
	public static double[] v_from_h(double[] h){   double[] v=Linalg.copy(h);  v[0]=1.0;  return v; }
	/* -- Householder stuff -- */
      /**  A <-  P . A */
    public static void P_dot_A_inplace(double[] h, double[][] a){
    	double[] v = v_from_h(h);
    	P_dot_A_inplace(h[0], v, a);
    }
    
    /** Updates each col x of A <-  P . A */
    public static void P_dot_A_inplace(double beta, double[] v, double[][] a){
    	// a has n rows of m columns, and v acts on the last nV rows. w = v^t A over those rows,
    	// then each touched row gets vi*w added: the rank-one update A - beta v (v^t A).
    	int n = a.length;  int m=a[0].length;  int nV=v.length;
    	if (nV>n) Errors.errexit("A,v dimensions conflict: P_dot_A_inplace");
    	int idx=n-nV;
    	double[]  w=new double[m];
      	for (int j=0; j<m; j++){
    		double dot=0.0;
    		for (int i=0; i<nV; i++){ dot+=v[i]*a[idx+i][j]; }
    		w[j]=dot;
    	}
    	// Folding -beta into w once keeps the update loop to a single multiply-add.
    	Linalg.scaleInplace(-beta, w);
      	for (int i=0; i<nV; i++){
      		double vi=v[i];
      		idx=n-nV+i;
      		for (int j=0; j<m; j++){ a[idx][j]+=vi*w[j]; }
      	}
    }
	 /** A <- (P . A^t)^t */
   public static void P_dot_A_transpose_inplace(double[] h, double[][] a){
    	double[] v = v_from_h(h);
    	P_dot_A_transpose_inplace(h[0], v, a);
    }
    /** Updates each row x of A <- P . x, where a is in row major order */
   public static void P_dot_A_transpose_inplace(double beta, double[] v, double[][] a){
    	int n = a.length;  int m=a[0].length;  int nV=v.length;
    	// Each row is handled as a vector, so v must fit within the row length m.
    	if (nV>m) Errors.errexit("A,v dimensions conflict");
       	for (int i=0; i<n; i++){ P_dot_x_inplace(beta, v, a[i]);  }	
    }
	/* -- Alternate between representations where vector versus householder vector --- */
	/** Updates x <- P.x, where P=I-beta v v^t acts on the last v.length elements of x */
   public static void P_dot_x_inplace(double beta, double[] v, double x[]){
    	int n=x.length;
    	int nv=v.length;
    	// Only x[n-nv..n-1] change. Leading entries are neither read nor written.
    	int idx_offset=n-nv;
    	double vDotX=0.0;
    	for (int i=0; i<nv; i++) { vDotX+=v[i]*x[idx_offset+i]; }
    	double fac=-beta*vDotX;
     	for (int i=idx_offset; i<n; i++) {x[i]+=fac*v[i-idx_offset];   } 	
    }
    /** Returns P.x as a new array, where P=I-beta v v^t. */
    public static double[] P_dot_x(double beta, double[] v, double[] x){
    	double[] res=Linalg.copy(x);
    	P_dot_x_inplace(beta, v, res);
    	return res;
    }		
    /** Updates x <- P.x, where h[0] is beta and the rest of h is v
		without its leading 1.   */
    public static void P_dot_x_inplace(double[] h, double[] x){
    	int n=x.length, iv, n1=h.length;
    	int offset=n-n1;
    	double dot=0.0;
    	for (int i=1; i<n1; i++){
    		iv=offset+i;
    		dot+=h[i]*x[iv];
    	}
    	// x[offset] stands for the implicit v[0]=1 term, so x[offset]+dot is v^t x over the tail.
    	double f=-h[0]*(x[offset]+dot);
    	x[offset]+=f;
       	for (int i=offset+1; i<n; i++){
       		x[i]+=f*h[i-offset];
    	}
     }
    /** Modifies sparse vector x <- P.x, with h as in the dense version   */
    public static void P_dot_x_inplace(double[] h, SparseVector x){
    	// Same convention as the dense version: h acts on the last h.length entries of x.
    	int offset= x.length()-h.length;
    	double dot=SparseVector.dot_tail(h.length-1, h, x);
    	double f=-h[0]*(x.valueAt(offset)+dot);
    	x.set_one(offset, x.valueAt(offset)+f );
    	SparseVector.addlin_tail(h.length-1, x, f, h); 
     }
    /** Returns P.x as a new array, with h as in P_dot_x_inplace   */
    public static double[] P_dot_x(double[] h, double[] x){
     	double[] res=Linalg.copy(x);
    	P_dot_x_inplace(h, res);
    	return res;
    }	
    /** Returns P.x as a new sparse vector, with h as in P_dot_x_inplace   */
    public static SparseVector P_dot_x(double[] h, SparseVector x){
     	SparseVector res=x.copy();
    	P_dot_x_inplace(h, res);
    	return res;
    }	
    /** Returns matrix P = I-beta v v^t.  */
    private static double[][] P(double beta, double[] v ){
    	int n=v.length;
    	double[][] P=new double[n][n];
    	for (int i=0; i<n; i++) P[i][i]=1.0;
        // P is symmetric and n by n, with n=v.length.
        for (int i=0; i<n; i++) for (int j=0; j<n; j++)   P[i][j]+= -beta*v[i]*v[j];  	
    	return P;
    }
    /** Returns matrix P = I-beta v v^t, with beta and v taken from h.  */
    private static double[][] P(double[] h){
     	double[] v = v_from_h(h);
    	return P(h[0], v);
    }

    public static void main(String[] args){
    	double[] x=new double[]{4.0, 3.0, 2.0, 3.0};  Mathematica.println("x=", x);
    	int k=2;
    	double[] h=houseVector(x, k);  Mathematica.println("h with k="+k, h);
     	double[] v=v_from_h(h);
    	double beta=h[0];
    	Mathematica.println("beta="+beta+"v=", v);
    	Mathematica.println("using H with beta v  P.x=", P_dot_x(beta,v,x));
    	Mathematica.println("using H with h P.x=", P_dot_x(h,x));
    	P_dot_x_inplace(h,x);
    	Mathematica.println(" using H wih h inplace P.x inplace=", x);
    }

}
