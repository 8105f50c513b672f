package gardevex;

import java.util.Formatter;

/** printing 'nice' doubles */
public class Format {

	/**  prepend 0's to a string */
	public static String leadingZeros(int i, int max) {
    // Pads i to the length of max's decimal string. For example, leadingZeros(7, 100) gives "007".
    int len = ("" + max).length();
		String ret = "" + i;
		while(ret.length() < len)
			ret = "0" + ret;
		return ret;
	}
  
  private static String trimTrailingZeros(String number) {    
    if(!number.contains(".")) {
        return number;
    }
    // "1.500" becomes "1.5" and "2.000" becomes "2". Strings without '.' are returned unchanged,
    // so "100" keeps its zeros.
    return number.replaceAll("0*$", "").replaceAll("\\.$", "");
}
  
  /** print nice double - integer if powerably small, or use
   * widely available utilities to format
   * @param d - double value
   * @param ndigits - number of decimal digits
   * @param tol - if abs(d - int(d)) < tol then print as integer
   * print double
   * @return string of nice string representing the double
   */
  public static String niceDouble (double d, int ndigits, double tol) {
    Formatter f = new Formatter();
    // A value within tol of its nearest integer prints as that integer. For example, (2.0004, 3,
    // 0.001) gives "2", and (2.5, 2, 0.001) gives "2.50".
    int i = (int)Math.round(d);
    if (Math.abs(d - i) < tol)
      return f.format("%d", i).toString();
    else
      return f.format("%1." + ndigits + "f", d).toString();
  }
  
  /** print nice double - integer if powerably small, or use alternative if not
   * @param d - double value
   * @param ndigits - number of decimal digits
   * @param tol - if abs(d - int(d)) < tol then print as integer
   */
	public static void printNicely (double d, int ndigits, double tol) {
		// This uses the same integer rule as niceDouble but writes directly to System.out.
		int i = (int)Math.round(d);
		if (Math.abs(d - i) < tol)
			System.out.printf("%d", i);
		else {
			String s = "%1." + ndigits + "f";
			System.out.printf(s, d);
		}
	}
	
	/** print nice double list
   * @param dd - double array
   * @param ndigits - number of decimal digits
   * @param tol - if abs(d - int(d)) < tol then print as integer
   * @see #printNicely(double, int, double)
	 */
	public static void printNicely
	(double [] dd, int ndigits, double tol) {
	  System.out.printf("{");
		// The last element is printed outside the loop so that no separator follows it, which
		// means dd needs at least one element.
		for (int i = 0; i < dd.length-1; ++i) {
			printNicely (dd[i], ndigits, tol);
			System.out.printf(", ");
		}
		printNicely (dd[dd.length-1], ndigits, tol);
		System.out.printf("}");
	}
	
  /** print nice double list and end the line
   * @param dd - double array
   * @param ndigits - number of decimal digits
   * @param tol - if abs(d - int(d)) < tol then print as integer
   * @see #printNicely (double, int, double)
   * @see #printNicely (double[], int, double)
   */
	public static void printlnNicely(double [] dd, int ndigits, double tol) {
		printNicely (dd, ndigits, tol);
		System.out.println();
	}
	
  /** print nice double list with an openFrame label
   * @param dd - double array
   * @param openLabel - label to start drawing
   * @param ndigits - number of decimal digits
   * @param tol - if abs(d - int(d)) < tol then print as integer
   * @see #printNicely (double, int, double)
   */
	public static void printNicely(String openLabel, double [] dd, int ndigits, double tol) {
	  System.out.printf("%s", openLabel);
	  printNicely (dd, ndigits, tol);
	}

  /** print nice double list with an openFrame label
   * @param dd - double array
   * @param openLabel - label to start drawing
   * @param ndigits - number of decimal digits
   * @param tol - if abs(d - int(d)) < tol then print as integer
   * @see #printNicely (double, int, double)
   */
	public static void printlnNicely(String openLabel, double [] dd, int ndigits, double tol) {
		// The label is printed on its own line, unlike printNicely with a label, which prints it
		// inline.
		System.out.printf("%s\n", openLabel);
	  printlnNicely (dd, ndigits, tol);
	}
	
  /** print 2D nice array with closing frame
   * @param dd - double matrix
   * @param ndigits - number of decimal digits
   * @param tol - if abs(d - int(d)) < tol then print as integer
   * @see #printNicely (double, int, double)
   */
	private static void printlnNicely
	(double [][] dd, int ndigits, double tol) {
	  // Each row goes on its own line and the last row has no trailing comma. This variant is
	  // reached only through the labelled overload.
	  System.out.printf("{\n");
		for (int i = 0; i < dd.length-1; ++i) {
			printNicely (dd[i], ndigits, tol);
			System.out.printf(",\n");
		}
		printNicely (dd[dd.length-1], ndigits, tol);
		System.out.printf("\n}\n");
	}
  /** print 2D nice array with closing frame and openFrame label
   * @param dd - double matrix
   * @param openlabel - label to start drawing
   * @param ndigits - number of decimal digits
   * @param tol - if abs(d - int(d)) < tol then print as integer
   * @see #printNicely (double, int, double)
   */
	public static void printlnNicely
	(String openlabel, double [][] dd, int ndigits, double tol){
	  System.out.println(openlabel);
	  printlnNicely (dd, ndigits, tol);
	}
}
