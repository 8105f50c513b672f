package gardevex;

public  class Horner{
    /** arr[0] +arr[1]*x +...+arr[deg]*x^deg 
    	Requires 0<=deg<arr.length */
    static public double poly(double[] arr, int deg, double x){
		// Horner's scheme uses deg multiplications and additions. Example: arr={1,2,3}, deg=2, x=2
		// gives res=3, then 3*2+2=8, then 8*2+1=17, which is 1+2*2+3*4.
		double res=arr[deg];
		for (int i=1; i<=deg; i++){ res=res*x+arr[deg-i]; }
		return res;
    }
    /** arr[0] +arr[1]*x +...+arr[n]*x^n,  where n=arr.length-1 */
    static public double poly(double[] arr, double x){
    	int deg = arr.length-1;
    	return poly(arr, deg, x);
    }
    /** arr[0][0]        +arr[0][1]*x       	+...+arr[0][m]*x^m +			0
    	arr[1][0]*y      +arr[1][1]*y*x  		+...+arr[1][m]*y*x^m +			1
    	...																	:
    	arr[n][0]*y^n 	 +arr[n][1]*y^n*x      	+...+arr[n][m]*y^n*x^m 	 	n 

	where m = arr[0].length-1, used for every row.
	Cannot handle important case of one array, arr[i], per degree. */
	static public double poly(double[][] arr, double x, double y){
		// Every row needs at least m+1 entries, since m is taken from row 0.
		int n=arr.length-1, m=arr[0].length-1;
		double res=poly(arr[n], m, x);
		// Horner in y, where each coefficient is itself a polynomial in x evaluated by Horner.
		for (int i=1; i<=n; i++){ res=res*y+poly(arr[n-i], m, x); }
		return res;
    }
   /** Sum over i of arr[i](x)*y^i, where arr[i] holds the coefficients
	of a polynomial in x of degree n-i, so the total degree is n,
	where n=arr.length-1.
     */
	static public double polyTotalDegree(double[][] arr, double x, double y){
		int n=arr.length-1;
		// Row n is a constant, and row n-i is read as degree i, so arr[n-i] needs at least i+1
		// entries.
		double res=arr[n][0];
		for (int i=1; i<=n; i++){ res=res*y+poly(arr[n-i], i, x); }
		return res;
    }
   
}
