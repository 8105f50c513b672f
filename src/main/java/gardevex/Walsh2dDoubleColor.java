/*
 * Applies Walsh2dDouble's forward or inverse transform either to the whole array or, when
 * ColorStuff.isColor accepts the string, separately to each plane that ColorStuff.overlayColor
 * builds from it.
 */
package gardevex;

public class Walsh2dDoubleColor {

	public static void forward(double[][] a_array) {
		double[][][] rgb = ColorStuff.overlayColor(a_array);
		// Only planes 0 to 2 are transformed, one at a time.
		for (int i=0; i<3; i++)
			Walsh2dDouble.forward(rgb[i]);
	}

	public static void inverse(double[][] a_array) {
		double[][][] rgb = ColorStuff.overlayColor(a_array);
		for (int i=0; i<3; i++)
			Walsh2dDouble.inverse(rgb[i]);
	}

	public static void forward(double[][] a_array, String s) {
		if (ColorStuff.isColor(s))
			forward(a_array);
		else
			Walsh2dDouble.forward(a_array);
	}

	public static void inverse(double[][] a_array, String s) {
		if (ColorStuff.isColor(s))
			inverse(a_array);
		else
			Walsh2dDouble.inverse(a_array);
	}

}
