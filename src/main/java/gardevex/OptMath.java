/*
 * Computes integer powers of a double with a short, fixed chain of multiplications for exponents 0
 * to 10.
 */
package gardevex;

public class OptMath {
	
	public static double power( double x, int exp ) {
		
		switch( exp ) {
		case 0: return 1.0;
		case 1: return x;
		case 2: return x * x;
		case 3: return x  * x  * x;
		case 4: {
			double square = x * x;
			return square * square;
		}
		case 5: {
			double squared = x * x;
			return squared * squared *x;
		}
		case 6: {
			double cubed = x * x * x;
			return cubed * cubed;
		}
		case 7: {
			double cubed = x * x * x;
			return cubed * cubed *x;
		}
		case 8: {
			double squared = x * x;
			double fourthed = squared * squared;
			return fourthed * fourthed;
		}
		case 9: {
			double cubed = x * x * x;
			return cubed * cubed *cubed;
		}
		case 10: {
			double squared = x * x;
			double fourthed = squared * squared;
			return fourthed * fourthed *squared;
		}		
		// Above 10, squares the power of exp/2 and multiplies by x once more when exp is odd; e.g.
		// 13 gives power(x, 6)^2 * x.
		default: {
			if ( exp % 2 == 0) {
				double power_exp_2 = power( x, exp / 2 );  // recursion !
			    return power_exp_2 * power_exp_2;
			} else {
				double power_exp_2 = power( x, exp / 2 );
			    return power_exp_2 * power_exp_2 * x;
			}
		}
		}
	}
}
