package gardevex;

public class PreDCT extends PreFFT {

	   public double[] tab4n_r = null;  	// roots of 1 for dct
	   public double[] tab4n_i = null;  	// dimension 4*n

	/*
	 * set of pre-computed tables for fft or dct computing
	 */

	/** Constructor.
	 *  @param sx   : image size. 
	 *  @param type : "dct2" for DCTs of image of size n x n */  
	PreDCT (int sx, String type ) {
	        /* preDCT stuff */
	        super(sx,"fft");
	        // super is built with "fft", so the power-of-2 check happens here and only for "dct2".
	        // The table holds 4n roots: sx=8 gives 32 entries.
	        if ((sx!=n) && "dct2".equals(type)) Errors.errexit ("size not power of 2");
	        /* compute table of roots of 1 */
	        tab4n_r = new double[4*n];
	        tab4n_i = new double[4*n];
			roottable2 (4*n, tab4n_r, tab4n_i);
       }//construtor

}//class PreDCT
