/*
 * Holds an eigensystem, with eigenvalues l and eigenvectors as rows of Vt, either given directly
 * or computed from a matrix. From it, it derives the eigenvalues after adding or subtracting the
 * outer product of a vector x. For x, the projections onto the eigenvectors are squared and merged
 * within runs of eigenvalues closer than epsilon. They are then split into eigenvalues whose
 * weight is at most epsilon squared and the rest, and both lists plus the weights go to Gragg1.
 * Results come all at once, as the k largest, or one by one through set_incremental followed by
 * repeated next.
 */
package gardevex;

import java.util.ArrayList;

/** Class for quick rank-1 updates of eigensystems*/
public class Rank1Update {
    private final double default_epsilon=1e-10;
    private double epsilon;

    private double[][] Vt; // eigenvectors as rows
    private double[] l;    // eigenvalues
    /**
     * Pairs {first index, count} for runs of adjacent eigenvalues within epsilon, ordered by first
     * index and rebuilt from l on every set.
     */
    private int [][] repeats_l;
    private boolean posdef;

    public double [][] Vt(){ return Vt; }
    public double [] l() { return l;  }

    /** returns eigenvalues and eigenvectors as rows */
    public Object[] eigensystem(){
	return new Object[] {l, Vt};
    }
    
    private void set(double[][] Vt, double[] l, boolean posdef, double epsilon){
	this.Vt = Vt;
	this.l  = l;
	this.epsilon = epsilon;
	this.repeats_l = repeats(l, epsilon);
	this.posdef = posdef;
    }

    private void set(double[][] B, boolean posdef, double epsilon){
	double Bc[][] = Linalg.copy(B);
	double[] l = new double[Bc.length];
	Eigens.eigens(l,Bc);
	set(Bc,l, posdef, epsilon);
    }

    /** eigenvectors are rows */
    public Rank1Update(double[][] Bc, double[] l, boolean posdef, double epsilon){
	set(Bc,l,posdef, epsilon);
    }

    /** eigenvectors are rows */
    public Rank1Update(double[][] Bc, double[] l, boolean posdef){
	set(Bc,l,posdef, default_epsilon);
    }

    /** computes the eigensystem of the matrix B */
    public Rank1Update(double[][] B, boolean posdef){
	set(B,posdef, default_epsilon);
    }


    public Rank1Update(double[][] B, double epsilon){
	set(B,posdef, epsilon);
    }

    /** compute repeated values and corresponding indicies with epsilon >=0.*/
    private static int[][] repeats(double [] L, double epsilon){
	int n = L.length;
	ArrayList<int[]> res=new ArrayList<int[]>();
	// Scanning from the end, each value is compared with the run's anchor last, which stays fixed
	// while the run grows. Example l={1,2,2,2,3,4}: 4 and 3 start no run, the three 2s make cnt 3,
	// and 1 closes that run as {1,3}, so the result is {{1,3}}. L must be non-empty.
	double last=L[n-1];
	int cnt=1;
	for(int i=n-2;i>=0;i--){
	    double c = L[i];
	    if(Math.abs(c-last)<=epsilon) cnt++;
	    else if(cnt==1) last=c;
	    else{
		res.add(new int[] {i+1,cnt});
		last=c;
		cnt=1;
	    }
	}
	if(cnt>1) res.add(new int[] {0,cnt});

	int cn_r = res.size();
	int[][] ret = new int[cn_r][];
	// res was filled from high indices to low, so reversing it gives ascending first indices.
	for(int i=0;i<cn_r;i++) ret[i] = res.get(cn_r-i-1);

	return ret;
    }
    /** project x onto the eigenvectors and deflate the projections */
    private double[][] deflation_Vtx(double[] x){
	double xv[] = Linalg.dot(Vt, x);
	return deflation(xv);
    }

    /** process projections to eigenvectors */
    private double[][]  deflation(double[] xv){
	double rho2 = epsilon*epsilon;
	int n = xv.length;
	double[] w = new double[n];
	for(int i=0;i<n;i++){
	    double a = xv[i];
	    w[i]=a*a;
	}
	for(int j=0;j<repeats_l.length; j++){
	    int[] jc = repeats_l[j];
	    int dex = jc[0];
	    int num = jc[1];
	    double big=0.0;
	    // Each run's squared projections are summed into its first slot and the other slots are
	    // zeroed, so a run of equal eigenvalues keeps one weight; w={4,1,1,1,0,9} with run {1,3}
	    // becomes {4,3,0,0,0,9}.
	    for(int i=0;i<num;i++){
		big+= w[dex+i];
	    }

	    for(int i=0;i<num;i++){
		w[dex+i]=0.0;
	    }

	    w[dex]=big;
	}

	int small_len=0;
	for(int i=0;i<n;i++){
	    // Weights at most epsilon squared, i.e. projections no larger than epsilon, count as
	    // deflated; in the example above indices 2, 3 and 4 are deflated.
	    if(w[i]<=rho2) small_len++;
	}

	int n1 = n-small_len;
	double[] l1 = new double[n1];
	double[] w1 = new double[n1];

	double[] l2 = new double[small_len];
	int i2=0;
	int i1=0;
	// Both lists keep the original eigenvalue order, so the example gives l2={l[2],l[3],l[4]},
	// l1={l[0],l[1],l[5]} and w1={4,3,9}.
	for(int i=0;i<n;i++){
	    if(w[i]<=rho2) l2[i2++]=l[i];
	    else {
		l1[i1] = l[i];
		w1[i1] = w[i];
		i1++;
	    }
	}

	return new double[][] {l2,l1,w1};
    }

    /** the k largest eigenvalues of the updated matrix */
    private double[] evalues_A_plusminus_xxt(int plusminus, double[] x, int k){
	double[][] v = deflation_Vtx(x);
	double[] l2 = v[0];
	double[] l1 = v[1];
	double[] w =  v[2];
	// A positive plusminus gives rho -1.0 and anything else +1.0; the same mapping is repeated in
	// the other two builders.
	double rho = (plusminus>0)?-1.0:1.0;
	Gragg1 g = new Gragg1(0.0,rho,w,l1,posdef,0,l2);
	return g.k_largest(k);
    }

    /** eigenvalues of the updated matrix */
    private double[] evalues_A_plusminus_xxt(int plusminus, double[] x){
	double[][] v = deflation_Vtx(x);
	double[] l2 = v[0];
	double[] l1 = v[1];
	double[] w  = v[2];
	double rho = (plusminus>0)?-1.0:1.0;
	Gragg1 g = new Gragg1(0.0,rho,w,l1,posdef,0,l2);
	return g.values();
    }

    /**
     * Set by set_incremental; next dereferences it, so calling next before set_incremental throws
     * NullPointerException.
     */
    private Gragg1 Gragg = null;
    /** incremental evaluation */
    public void set_incremental(int plusminus, double[] x){
	double[][] v = deflation_Vtx(x);
	double[] l2 = v[0];
	double[] l1 = v[1];
	double[] w =  v[2];
        double rho = (plusminus>0)?-1.0:1.0;
	this.Gragg = new Gragg1(0.0,rho,w,l1, posdef, 0, l2);
    }

    /** Mathematica: Dsigma=((Vt.x)^2)/(l-sigma) */
    public double[] evalues_A_minus_xxt(double[] x, int k){
        return evalues_A_plusminus_xxt(-1, x,k);
    }

    /** Mathematica: Dsigma=((Vt.x)^2)/(l-sigma) */
    public double[] evalues_A_plus_xxt(double[] x, int k){
        return evalues_A_plusminus_xxt(1, x,k);
    }

    /** Mathematica: Dsigma=((Vt.x)^2)/(l-sigma) */
    public double[] evalues_A_minus_xxt(double[] x)   {
        return evalues_A_plusminus_xxt(-1, x);
    }

    /** Mathematica: Dsigma=((Vt.x)^2)/(l-sigma) */
    public double[] evalues_A_plus_xxt(double[] x){
        return evalues_A_plusminus_xxt(1, x);
    }

    public Double next(){
	return Gragg.next();
    }

    public static void main(String[] argc){
	double[] l1=new double[]{1.0,2,2,2, 3, 4};
	double[] x= new double[]{11.0,12, 13, 14, 0, 16};
	double[][] B =Linalg.diagonalMatrix(l1);

	double x_old[] = Linalg.copy(x);
	Linalg.negate(x_old);

	double[] l = new double[l1.length];
	// B is replaced by its eigenvectors, B0 keeps the original matrix
	double[][] B0 = Linalg.copy(B);
	Eigens.eigens(l,B);
	Mathematica.println("l=",l);

	double[][] Bm = Linalg.copy(B0);
	Linalg.incrementOuter(Bm,x,x_old);
	double[] l2 = MDEigens.eigenvalues_destroy_matrix(Bm);
	Mathematica.println("true eigens of B-xxt=",l2);

	double[][] Bp = Linalg.copy(B0);
	Linalg.incrementOuter(Bp,x,x);
	double[] l3 = MDEigens.eigenvalues_destroy_matrix(Bp);
	Mathematica.println("eigens of B+xxt=",l3);

	Rank1Update r1u = new Rank1Update(B, l, false);
	double[] l2m = r1u.evalues_A_minus_xxt(x);
	Mathematica.println("B_minus_xxt l=",l2m);
	double[] l2p = r1u.evalues_A_plus_xxt(x);
	Mathematica.println("B_plus_xxt l=",l2p);
	Mathematica.println("error m=",Linalg.diffvecs(l2,l2m));
	Mathematica.println("error p=",Linalg.diffvecs(l3,l2p));

	// set_incremental must come before next; the loop prints values until next returns null.
	r1u.set_incremental(-1, x);
	Double lambda = null;
	while((lambda = r1u.next())!=null){
	    System.out.println(lambda);
	}

    }
}
