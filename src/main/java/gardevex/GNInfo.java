/*
 * Describes the quadratic form F(x) = [B.Vec(x)].Vec(x)/2 - b.x that the Gauss-Newton solvers
 * minimize, where a string flag chooses the map Vec. An instance is either a leaf holding B, b, an
 * optional vector V and the flag, or a composite whose leaves are built one per flag from sliced
 * arrays. Leaves treat a null B as the identity and a null b as zero. The solvers call vecGrad
 * first to get Vec and its Jacobian, then combine B and b with them.
 */
package gardevex;

/**
 * used to compute GaussNewton minima
 * functional has form
   F(x) = [B.Vec(x)].Vec(x)/2 - bhat.x
 * F grad = BVec(x) - bhat. Hess = B
  if Vec(x)=u is given by vecGrad
*/
public class GNInfo
{
    /**
     * Child parts of a composite; null for a leaf, so length() reports 0.
     */
    private GNInfo[] inf=null;
    public GNInfo gninfo(int i) {return inf[i];}
    public int length() {if(inf == null) return 0; else return inf.length;}
    GNInfo(GNInfo[] infi) {inf=infi;}
    private double[] V=null;//vector used by the translation/affine maps
    /**
     * Leaf i gets B[i], b[i] and V[i]; a null B, b or V gives every leaf a null one, and non-null
     * arrays need at least FLAG.length entries.
     */
    private void set(double[][][] B, double[][] b, double[][] V, String[] FLAG)
    {
	int n=FLAG.length;
	inf=new GNInfo[n];
	for(int i=0; i<n; i++) {
	    double[][] B1=B==null? null: B[i];
	    double[] b1=b==null? null: b[i];
	    if(V != null) inf[i]=new GNInfo(B1,b1,V[i],FLAG[i]);
	    else inf[i]=new GNInfo(B1,b1,FLAG[i]); 
	}
    }
    public GNInfo(double[][][] B, double[][] b, double[][] V, String[] FLAG)
    {set(B,b,V,FLAG);}
    public GNInfo(double[][][] B, double[][] b, String[] FLAG)
    {set(B,b,null,FLAG);}
    public GNInfo(double[][] B0, double[][] B1, double[] b0, double[] b1, double[] V0, double[] V1, String FLAG0, String FLAG1)
    {set(new double[][][]{B0,B1},new double[][]{b0,b1},new double[][]{V0,V1},new String[]{FLAG0,FLAG1});}
    public GNInfo(double[][] B0, double[][] B1, double[] b0, double[] b1, String FLAG0, String FLAG1)
    {set(new double[][][]{B0,B1},new double[][]{b0,b1},null,new String[]{FLAG0,FLAG1});}
    /**
     * Only a leaf can answer this: the rows of B, else the length of b; a composite has neither
     * and exits.
     */
    public int n(){if(B != null) return B.length; else if(b != null) return b.length; else Errors.errexit("Both B and b are null. can't figure out n"); return 0;}
    /**
     * With a null B the product is the identity's, so vec is copied unchanged.
     */
    public void BdotVec(double[] vec, double[] out) {if(B==null) Linalg.copy(vec, out); else Linalg.dot(vec,B,out);}
    /**
     * A null B reduces this to VtV, the Gauss-Newton Hessian under an identity metric.
     */
    public void VtBV(double[][] dest, double[][] V) {if(B==null) Linalg.t_dot(dest,V,V);else Linalg.VtAV(dest,V,B);} 
    public double bx(double[] vec) {if(b==null) return 0.0; else return Linalg.dot(b,vec);}
    /**
     * A null b acts as a zero vector, so the zero result has the length the product would have.
     */
    public double[] MATdot_b(double[][] Jac)
    {
	if(b==null) return new double[Jac.length]; else return Linalg.dot(Jac,b);
    }
    public double[] MATtransposeDot_b(double[][] Jac)
    {
	if(b==null) return new double[Jac[0].length]; else return Linalg.t_dot(Jac,b);
    }
    public GNInfo(double[][] BB, double[] bb, String FLAGG) {B=BB; b=bb; FLAG=FLAGG;}
    public GNInfo(double[][] BB, double[] bb, double[] VV, String FLAGG) {B=BB; b=bb; V=VV; FLAG=FLAGG;}//VV is kept by reference
    private double[][] B=null;//want f(vec) = vec_t B vec/2 - bvec
    private double[] b=null;
    private String FLAG="unset";
    /**
     * Requires a known FLAG; the two total-degree maps also need V from a constructor that takes
     * it.
     */
    public void vecGrad(double[] vec0, double[] vec1, double[][] dvec1_db)//vec0 is the point, vec1=Vec(vec0), dvec1_db its Jacobian
    {
             if(FLAG.equals("test1")) test1(vec0,vec1,dvec1_db);
        else if(FLAG.equals("TranslationTotalDegree")) TranslationTotalDegree(vec0,vec1,dvec1_db);
        else if(FLAG.equals("AffineTotalDegree")) AffineTotalDegree(vec0,vec1,dvec1_db);
	else Errors.errexit("flag "+FLAG+" is unknown");
    }
    private void test1(double[] b, double[] v, double[][] M)
    {//quadratic function with identity metric
	// Vec is the identity: the point goes into v and M becomes the k-by-k identity, k being M's
	// row count.
	int k=M.length, n1=M[0].length;
	Linalg.copy(v, b);//identity metric
	Linalg.copy(M, Linalg.IdentityMatrix(k));
    }
    private void TranslationTotalDegree(double[] v0, double[] v1, double[][] dv1_dv0)
    {
	if(V==null) Errors.errexit("Must exit because V is null");
	AffineTranslation.translation(v0, V, v1, dv1_dv0);
    }
    private void AffineTotalDegree(double[] v0, double[] v1, double[][] dv1_dv0)
    {
	if(V==null) Errors.errexit("Must exit because V is null");
	AffineTranslation.affine(v0, V, v1, dv1_dv0);
    }
}
