package gardevex;

import java.io.BufferedWriter;
import java.io.IOException;

public class ANNinfo {// constants
	static final String ANNversion =  "0.1";	// ANN version and information
	static final double ANN_DIST_INF =  Double.MAX_VALUE ;	// point is infinitely far away

		static final boolean ANN_ALLOW_SELF_MATCH  =  true ;
	// kd-tree construction parameters
	public static final int ANN_KD_STD  =  0 ;           // standard kd-splitting rule
	public static final int ANN_KD_MIDPT  =  1 ;         // midpoint split
	public static final int ANN_KD_FAIR  =  2 ;          // fair split
	public static final int ANN_KD_SL_MIDPT  =  3 ;      // sliding midpoint splitting method
	public static final int ANN_KD_SL_FAIR  =  4 ;       // sliding fair split method
	public static final int ANN_KD_SUGGEST  =  3 ;       // suggested default
	
	// bd-tree construction parameters
	public static final int ANN_BD_NONE  =  0 ;          // no shrinking at all
	public static final int ANN_BD_SIMPLE  =  1 ;  
	public static final int ANN_BD_CENTROID  =  2 ;  
	public static final int ANN_BD_SUGGEST  =  1 ;      // suggested default
	
	static final int STD = 0;
	static final int PRI = 1;		   
	static final int LO          = 0   ;
	static final int HI          = 1   ;
	static final int IN          = 0   ;
	static final int OUT         = 1   ;
	
	static final  int ANNwarn = 0;
	static final  int ANNabort = 1;
		
	/**
	 * Maps a splitting-rule constant to its name. Unknown values go to annError at abort level,
	 * and null is returned only if that call comes back.
	 */
	public static String getSplitName( int split) {
		switch(split) {
			case ANN_KD_STD:
			return "ANN_KD_STD"; // standard kd-splitting rule
			case ANN_KD_MIDPT:
			return "ANN_KD_MIDPT"; // middle splitting rule
			case ANN_KD_FAIR:
			return "ANN_KD_FAIR"; // fair-split rule
			case ANN_KD_SL_MIDPT:
			return "ANN_KD_SL_MIDPT"; // sliding midpt rule
			case ANN_KD_SL_FAIR:
			return "ANN_KD_SL_FAIR"; // sliding fair-split rule
			default:
			annError( "unknown split method" ,  ANNabort) ;
			break;
		}
		return null;
	}
	// return the name of a shrinking method; unknown values give an error
	public static String getShrinkName( int shrink) {	
		switch(shrink) {
			case ANN_BD_NONE:
			return "ANN_BD_NONE"; // no shrinking at all
			case ANN_BD_SIMPLE:
			return "ANN_BD_SIMPLE"; // simple splitting
			case ANN_BD_CENTROID:
			return "ANN_BD_CENTROID"; // centroid splitting
			default:
			annError( "unknown shrink method" ,  ANNabort) ;
			return null;
		}
	}
	
	private static int	annMaxPtsVisited	 =  0 ;		// maximum number of pts visited
	public static int annMaxPtsVisited() {
		return annMaxPtsVisited;
	}
	public static void annMaxPtsVisit(int maxPts) {
		annMaxPtsVisited	= maxPts;
	}
	
	// squared euclidean distance
	public static double annDist(double []p, double []q) {
		double diff;
		double dist;
	
		int n = p.length;
		dist = 0;
		for (int d = 0; d < n; d++) {
			dist = dist + (diff = p[d] - q[d]) * diff;
		}
		return dist;
	}

	/**
	 * Write failures are printed to standard output and swallowed, so callers never see the
	 * IOException.
	 */
	public static void annPrintln(BufferedWriter out, String s) {
		try {
			out.write(s);
			out.newLine();
		} catch (IOException ex) {
			System.out.println(ex);
		}
	}
	public static void annPrint(BufferedWriter out, String s) {
		try {
			out.write(s);
		} catch (IOException ex) {
			System.out.println(ex);
		}
	}
	/**
	 * Coordinates are separated by two spaces with none after the last, then a line break.
	 */
	public static void annPrintPt(BufferedWriter out, double []pt) {
		int dim = pt.length;
		String s = "";
		for (int i = 0; i < dim; i++) {
			s += pt[i];
			if (i < dim-1)
				s += "  ";
		}
		annPrintln(out, s);
	}

	public static double [] annCopyPt(double [] source) {
		int dim = source.length;
		double [] dest = new double[dim];

		for (int i = 0; i < dim; i++) {
			dest[i] = source[i];
		}
		return dest;
	}

	/**
	 * Copies only source.length rows; dest needs at least that many, each indexable by LO and HI.
	 */
	public static void annAssignRect(double [][]dest, double [][]source) {
		for (int i = 0; i < source.length; i++) {
			dest[i][LO] = source[i][LO];
			dest[i][HI] = source[i][HI];
		}	
	}
	
	/**
	 * ANNabort goes to Errors.errexit; every other level, ANNwarn included, goes to
	 * Errors.errprnt.
	 */
	public static void annError(String msg, int level) {
		if (level == ANNabort)
			Errors.errexit(msg);
		else
			Errors.errprnt(msg);
	}
}
