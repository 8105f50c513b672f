package gardevex;

/**
 * Solve in AX=LBX. return L>0 if B is pd else negative
 * if B not pd, L,X are returned for inverse problem BX=(1/L)AX
*/
public class GEigens
{
    /**
     * Solve in AX=LBX. returning the smallest e-value. if B not pd, error exit.
     * Eigenvalues and Eigenvectors are returned in decreasing order
     */
    public static double geigensBpd(double[] L, double[][] X, double[][] A, double[][] B)
    {
	// A positive value is B's smallest eigenvalue, so positive means B is pd.
	double v; if((v=geigensBpd_unsafe(L,X,A,B)) > 0) return v;
	else {Errors.errexit("B not pd in geigensBpd"); return v;}
    }
    /**
     * Solve in AX=LBX. returning the smallest e-value. if B not pd, return the neg smallest e-value.
     * @return the smallest eigenvalue of B, or 0 / that negative value if B is not pd
     */
    public static double geigensBpd_unsafe(double[] L, double[][] X, double[][] A, double[][] B)//solve AX=LBX returning the smallest e-value of B
    {
	// B counts as pd only if its smallest eigenvalue exceeds p.
	double p=1.e-12, min=p;
	int n = A.length;
	double[][] H = new double[n][n];

	// Only B's upper triangle is read. H is a working copy because eigensDestroyM overwrites its
	// matrix.
	for(int i=0; i<n; i++) for(int j=i; j<n; j++) H[i][j]=H[j][i]=B[i][j];
	JamaEigens.eigensDestroyM(L, H);
	min=L[n-1];
	if(min > p) ;
	else return (min>0? 0: min);
	double[] Di=new double[n];
	// Scaling by 1/sqrt of B's eigenvalues turns the generalized problem into a standard symmetric
	// one.
	for(int i=0; i<n; i++) Di[i]=1/Math.sqrt(L[i]);
	double[][] MA=Linalg.VAVt( H, A);
	for(int i=0; i<n; i++) for(int j=0; j<n; j++) MA[i][j]*=Di[i]*Di[j];
	// exactly symmetric, so Jama takes its symmetric path and returns the values sorted
	Linalg.symmetrizeInplace(MA);
	JamaEigens.eigensDestroyM(L,MA);
	for(int i=0; i<n; i++) {
	    double[] u=MA[i];
	    // Undo the scaling so the rows of X solve the original AX=LBX.
	    for(int j=0; j<n; j++) u[j]*=Di[j];
	    Linalg.t_dot(X[i], H, u);
	}
	return min;
    }
    /**
     * Solve in AX=LBX. return L>0 without error if B is pd else negative L for ordering ambiguities
     * @return {L,X} with eigenvalues L and eigenvectors X in decreasing order, or null
     */
    public static Object[] geigens(double[][] A, double[][] B)
    {
	int n=A.length;
	if(A[0].length != n || B.length != n || B[0].length != n) return null;
	double[] L = new double[n];
	double[][] X = new double[n][n];
	if(geigensBpd_unsafe(L, X, A, B) > 0) return new Object[]{L,X};
	// Neither A nor B is pd, so the problem is rejected.
	if(geigensBpd_unsafe(L, X, B, A) <= 0) return null;//solve BX=(1/L)AX. return +inf as an eval
	for(int i=0; i<n; i++) {
	    double v=L[i];
	    // The swapped problem gives mu = 1/L; for example mu=0.25 gives L=4. mu <= 0 becomes
	    // +infinity.
	    if(v < 0) v=0; if(v==0.0) L[i]=Double.POSITIVE_INFINITY; else L[i]=1/v;
	}
	// Taking reciprocals reverses the order, so reversing restores decreasing L.
	for(int i=0; i<n/2; i++) {
	    double[] l=X[i];
	    double v=L[i];
	    int j=n-i-1;
	    X[i]=X[j]; L[i]=L[j];
	    X[j]=l; L[j]=v;
	}
	return new Object[]{L,X};
    }
}
