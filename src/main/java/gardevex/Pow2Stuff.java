package gardevex;

/** function in other classes require images with x and y sizes being a power of 2.
 */

public class Pow2Stuff {

	 
	 /**
	  * Keeps only the highest set bit: 12 gives 8, 8 gives 8, 0 gives 0. A negative len gives
	  * Integer.MIN_VALUE.
	  */
	 static public int smallerPow2(int len) {
	        // return the largest power of 2 smaller than len (if len is 
	        // a power of 2, same being returned)
	        return Integer.highestOneBit(len);
	 }//smallerPow2
	
	 
	 /* int[] pair = middle (h)
     *  this is used to find the largest centered slice of size a power of 2.
     *  given the length h, returns pair[] = {bdr,pow2}, where bdr is the
     *  start index of the slice and pow2 its length, so that bdr+pow2 <= h
     */
  	static public int[] middle(int h) {
  	        int p2 = smallerPow2(h);
  	        // An odd leftover goes to the end: h=13 gives p2=8 and bdr=2, so rows 2..9 are kept,
  	        // with 2 rows dropped before and 3 after.
  	        int bdr = (h-p2) / 2;  // assume bdr >= 0.
  	        int sic[] = new int[2];
  	        sic[0] = bdr;
  	        sic[1] = p2;
  	        return sic;
  	}//middle

	
	 
	 
	 /**
	  * Needs at least one row; the width is taken from row 0. A 12 x 20 array gives an 8 x 16
	  * result starting at row 2, column 2.
	  */
	 static public double[][] middle2D (double[][] s) {
	        // return the centered part of s whose sizes are powers of 2
	        int h = s.length;
	        int w = s[0].length;
	        int[] mh = middle (h);
	        int hm = mh[0];
	        int hp = mh[1];
	        int[] mw = middle (w);
	        int wm = mw[0];
	        int wp = mw[1];
	        double[][] m = new double [hp][wp];
                for (int j=0; j<hp; j++) {
                  int jh = hm+j;
                  for (int i=0; i<wp; i++) {
                    m[j][i] = s[jh][wm+i];
                  }
                } 
	        return m;
		}//middle2D

	 
	 
         static public int[][] middle2D (int[][] s) {
                // return the centered part of s whose sizes are powers of 2
                int h = s.length;
                int w = s[0].length;
                int[] mh = middle (h);
                int hm = mh[0];
                int hp = mh[1];
                int[] mw = middle (w);
                int wm = mw[0];
                int wp = mw[1];
                int[][] m = new int [hp][wp];
                for (int j=0; j<hp; j++) {
                  int jh = hm+j;
                  for (int i=0; i<wp; i++) {
                    m[j][i] = s[jh][wm+i];
                  }
                } 
                return m;
                }//middle2D



	 /**
	  * s holds three channels stacked by rows, each h/3 rows tall. Example: for 36 x 20, h2=12,
	  * hp=8 and hm=2, so source rows 2..9, 14..21 and 26..33 become result rows 0..7, 8..15 and
	  * 16..23.
	  */
	 static public double[][] middle2DColor (double[][] s) {
         // return the centered part of each of the 3 stacked color channels of s
         int h = s.length;
         int w = s[0].length;
         int h2 = h/3;
         int r = h-h2*3;
         if (r!= 0) Errors.errexit("Pow2Stuff: impossible dims of color double. Rows="+h); 
         int[] mh = middle (h2);
         int hm = mh[0];
         int hp = mh[1];
         int[] mw = middle (w);
         int wm = mw[0];
         int wp = mw[1];
         double[][] m = new double [3*hp][wp];
         // Start rows of the kept slice within each source channel.
         int rm = hm;
         int gm = hm+h2;
         int bm = gm+h2;
         //  row offsets of the 3 channels in the result
         int rp = 0;
         int gp = rp+hp;
         int bp = gp+hp;
         for (int j=0; j<hp; j++) {
           int jh = rm+j;
           int jr= rp+j;
           int jg = gm+j;
           int jgp = gp+j;
           int jb = bm+j;
           int jbp = bp+j; 
           double[] mjr = m[jr];    
           double[] mjgp = m[jgp];
           double[] mjbp = m[jbp];
           double[] sjh = s[jh];
           double[] sjg = s[jg];
           double[] sjb = s[jb];
           for (int i=0; i<wp; i++) {
             int ii = wm+i;
             mjr[i] = sjh[ii];
             mjgp[i] = sjg[ii];
             mjbp[i] = sjb[ii];
           }
         } 
         return m;
   }//middle2DColor
	 
	 
	 
	 static public double[][] middle2D(double[][] s, String mode) {
     // call middle2DColor 
     if (ColorStuff.isColor(mode)) {
        return middle2DColor (s);
     } else {
        return middle2D (s);
     }
	 }//middle2D


	 
	 
	 private static void zero(int[] s) {
	        int len = s.length;
	        for (int i=0; i<len; i++) {
	                s[i] = 0;
	        }
	}//zero

	 
	 /**
	  * Entries in [lower, upper) are kept; index upper itself is zeroed.
	  */
	 private static void zero(int[] s, int lower, int upper) {
	        // zero between 0 and lower, and between upper and s.length
	        int i;
	        for (i=0; i<lower; i++) {
	                s[i] = 0;
	        }
	        for (i=upper; i<s.length; i++) {
	                s[i] = 0;
	        }
	 }//zero


	 /**
	  * Zeroes in place everything outside the block that middle2D would return. The array keeps
	  * its size, and only that centred power-of-2 block keeps its values.
	  */
	 public static void zeroBorder(int[][] s) {
	        // zero the border of s
	        int h = s.length;
	        int w = s[0].length;
	        int[] mh = middle (h);
	        int hm = mh[0];
	        int hp = mh[1];
	        int[] mw = middle (w);
	        int wm = mw[0];
	        int wp = mw[1];
	        int j;
	        for (j=0; j<hm; j++) {
	                zero (s[j]);
	        }
	        for (j=hm; j<hm+hp; j++) {
	                zero (s[j], wm,wm+wp);
	        }
	        for (j=hm+hp; j<h; j++) {
	                zero (s[j]);
	        }
	 }//zeroBorder


    static public void zeroBorderColor (int[][] s) {
        // does nothing for color arrays
    }//zeroBorderColor


    static public void zeroBorder(int[][] s, String mode) {
        // call zeroborder(int[][]) 
        if (ColorStuff.isColor(mode)) {
              zeroBorderColor (s);
        } else {
              zeroBorder (s);
        }
    }//zeroBorder

}//class Pow2Stuff
