package gardevex;

public class PreFFT {

	   public int n = 0;                // size of the matrix
	   public int log_n = 0;            // log_2(n)
	   public double[] tabn_r = null;  // roots of 1 for fft
	   public double[] tabn_i = null;  // (real, imaginary) parts dimension n

	   public int[] swapn = null;      // table of swap bits in bit reversion
	                                   // dimension n
	   public int[] neg_n = null;      // table to remap negative frequencies
	                                   // dimension n/2+1

	/**
	 * initialize the table of roots of 1 for fft
	 */
	
	static void roottable2(int n, double[] tabn_r, double[] tabn_i) {
	        // Fills entry k with the cosine and sine of 2*pi*k/n. n must be a power of 2.
	        int i,j;
	        double sin2,cos2;
	        if (n<1) Errors.errexit("roottable2 of length < 1 ?");
	        // 2 cannot be a cosine, so it marks the entries still to be filled.
	        for ( i=0; i<n; i++) tabn_r[i]=2;
	        i=n;
	        tabn_r[0]=1; tabn_i[0]=0;
	        if (i==1) return; // no double site
	        if (i%2!=0) Errors.errexit("size of table not a power of 2");
	        i/=2;tabn_r[i]=-1;tabn_i[i]=0;
	        if (i==1) return; // no double site
	        if (i%2!=0) Errors.errexit("size of table not a power of 2");
	        i/=2;
	        tabn_r[i]=0; tabn_i[i]=1;
	        tabn_r[n-i]=0; tabn_i[n-i]=-1;
	        if (i==1) return;
	        sin2=1;cos2=0; // (cos2,sin2) = angle of 90 degrees
	        // Each pass halves the angle, going from index n/4 down to index 1, and fills the
	        // mirror entries by symmetry. The half-angle roots are valid because the angles stay
	        // within 0..90 degrees. For n=8 the loop runs once with cos=sin=sqrt(1/2) and fills
	        // every entry.
	        while (i>1) {
	                if (i%2!=0) Errors.errexit("size of table not a power of 2");
	                i/=2;
	                // half the angle
	                sin2=Math.sqrt((1-cos2)/2);
	                cos2= Math.sqrt((1+cos2)/2);
	                tabn_r[i]=cos2;
	                tabn_i[i]=sin2;
	                tabn_r[n/4-i]=sin2;
	                tabn_i[n/4-i]=cos2;
	                tabn_r[n/4+i]=-sin2;
	                tabn_i[n/4+i]=cos2;
	                tabn_r[n/2-i]=-cos2;
	                tabn_i[n/2-i]= sin2;
	                tabn_r[n/2+i]=-cos2;
	                tabn_i[n/2+i]=-sin2;
	                tabn_r[3*(n/4)-i]=-sin2;
	                tabn_i[3*(n/4)-i]=-cos2;
	                tabn_r[3*(n/4)+i]=sin2;
	                tabn_i[3*(n/4)+i]=-cos2;
	                tabn_r[n-i] = cos2;
	                tabn_i[n-i] = -sin2;
	                }
	        /* obtain remaining values by rotating the previous entry */
	        for (j=2; j<n; j++) {
	                // After the loop, (cos2, sin2) is the angle of index 1, so each gap entry is
	                // the previous entry rotated by 2*pi/n. Rounding error grows along each gap
	                // until the next exact entry.
	                if (tabn_r[j]==2) {
	                        tabn_r[j]=cos2*tabn_r[j-1]-sin2*tabn_i[j-1];
	                        tabn_i[j]=sin2*tabn_r[j-1]+cos2*tabn_i[j-1];
	                        }
	                }//for
	  }//roottable2


    private static int[] findpower (int sx) {
	/**
	 * find the smallest power of 2 not less than sx, check sx>=1
	 * @param sx : size x of the array. 
	 * @return {n, log_n} with n the power of 2 and log_n = log_2(n)
	 */

	int i, n, log_n;
	final int[] sic = new int[2];
        if (sx<1) {Errors.errexit ("findpower called with n < 1");}
	log_n=0; int sq=0;i=sx;
	// Any odd value on the way down means sx is not a power of 2 and adds one more doubling: 12
	// gives n=16, log_n=4; 8 gives 8, 3; 1 gives 1, 0.
	while (i>1) {
	        if (i%2 != 0) {
	                sq=1;
	                } // we are not at a size power of two
	        i/=2;
	        log_n++;
	}//while
	if (sq==1) log_n++; // round highest power of two upwards
	i=1;
	for (int p=1; p<=log_n; p++) {
	        i*=2;
	}//for
	n=i;
        sic[0] = n;       /* smallest power of 2 not less than sx */
        sic[1] = log_n;
	return sic;
    }//findpower


    /**
     * tabn[i] holds the bit reversal of i only when that reversal is greater than i, otherwise 0.
     * Each swap pair is therefore listed once, and 0 means no swap. For n=8: tabn[1]=4, tabn[3]=6,
     * all others 0.
     */
    private static int[] swaptable(int n) {
	/**
	 * initialize the bit swapping table tabn
	 * @param n: size of the table (a power of 2)
	 */

	int i,j,ri, k3;
	final int tabn[] = new int[n];
	i=0;ri=0;j=n-1;k3=n/2;
	while (i<j) {
	        if (ri>i) tabn[i]=ri;
	        else tabn[i]=0;
	        k3=n/2;
	        // Adds 1 to ri counted from its top bit, which steps ri through the bit-reversed
	        // sequence.
	        while (k3<=ri) {
	                ri-=k3;
	                k3/=2;
	                }
	        ri+=k3;
	        i++;
	 }//while
	tabn[j]=0;
	return tabn;
    }//swaptable


 	/** Constructor.
 	 *  @param sx   : size x of images.              
 	 *  @param type : "fft2" for FFTs of image of size n x n */
 	 PreFFT (int sx, String type) {
 	int[] sic = findpower (sx);
 	n=sic[0];
 	log_n=sic[1];
 	// Only "fft2" rejects a size that is not a power of 2; other types use the rounded-up n.
 	if (sx!=n && "fft2".equals(type)) { Errors.errexit ("size not power of 2");}
 	/* compute table of roots of 1 */
 	tabn_r = new double[n];
 	tabn_i = new double[n];
 	roottable2(n, tabn_r, tabn_i);
 	/* compute table of bit swapping */
 	swapn = swaptable(n);
 	/* compute index to handle negative frequencies */
 	neg_n = new int[n/2+1];
 	neg_n[0]=n/2;
 	// neg_n[i] = n-i for 1 <= i < n/2, neg_n[0] = n/2, and neg_n[n/2] stays 0. For n=8 this gives
 	// {4, 7, 6, 5, 0}.
 	for ( int i=1; i<n/2; i++) neg_n[i] = n-i;
 }//constructor
}//class PreFFT
