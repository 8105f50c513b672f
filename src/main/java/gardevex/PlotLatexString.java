package gardevex;

/**
*Functions for plotting using PGFPlots in Latex.
*/

public class PlotLatexString{

/**
 *Useful for plotting D sets of data on the same axis. 
 *See also {@link #addplot(double[][])}
 *Also {@link #labeledPoints(String, String[][][], String[], String, String, String, String)}
 *@param enviro The environment can be axis or semilogxaxis etc.
 *@param options Options to be prepended to tikzpicture
 *@param data D sets of data
 *@param s The names of the legends for the sets of data
 *@param legendvertic The vertical positioning of legend, can be an empty string
 *@param xlabel The xlabel of the axis
 *@param ylabel The ylabel of the axis
 *@param hdr The header for tex
 *@param ftr The footer for tex
*/
public static String plotsSameAxis(String enviro, String options, double[][][] data,
String[] s, String legendvertic, String xlabel, String ylabel, String hdr, String ftr){
return plotsSameAxisOneFile(enviro, options, data, s, legendvertic, xlabel, ylabel, hdr, ftr);
}

public static String onePlot(String enviro, String options, double[][] data,
                                String s, String legendvertic, String xlabel, String ylabel, String hdr, String ftr){
// A single data set and name are wrapped into one-element arrays, so the name count always matches
// the set count.
return plotsSameAxisOneFile(enviro, options, new double[][][]{data}, new String[]{s}, 
                                     legendvertic, xlabel, ylabel, hdr, ftr);
}
/**
*@param data1 Is an array of D1 elements. Each element of data1 is a set of data
*@param s1 The names of the legends for the D1 sets of data
*@param legendvertic1 The vertical positioning of legend, can be an empty string
*@param xlabel1 The xlabel of the axis
*@param ylabel1 The ylabel of the axis
*@param data2 Is an array of D2 elements. Each element of data2 is a set of data
*@param s2 The names of the legends for the D2 sets of data
*@param legendvertic2 The vertical positioning of legend, can be an empty string
*@param xlabel2 The xlabel of the axis
*@param ylabel2 The ylabel of the axis
*@param hdr The header for tex
*@param ftr The footer for tex
*/
public static String twoPlots(String options, double[][][] data1, String[] s1, String legendvertic1, String xlabel1, String ylabel1,
                                                                                 double[][][] data2, String[] s2, String legendvertic2, String xlabel2, String ylabel2, String hdr, String ftr){
return twoPlotsOneFile(options, data1, s1, legendvertic1, xlabel1, ylabel1, data2, s2, legendvertic2, xlabel2, ylabel2, hdr, ftr);
}

public static String twoPlots(String options, double[][] data1, String s1, String legendvertic1, String xlabel1, String ylabel1,
                                                                                 double[][] data2, String s2, String legendvertic2, String xlabel2, String ylabel2, String hdr, String ftr){
// Wraps each single set and its name into one-element arrays, then uses the multi-set form.
return twoPlots(options, new double[][][]{data1}, new String[]{s1}, legendvertic1,  xlabel1, ylabel1, 
                                                                                  new double[][][]{data2}, new String[]{s2}, legendvertic2, xlabel2, ylabel2, hdr, ftr);
}

/**
*@param options Options to be prepended to tikzpicture
*@param data1 Is an array of D1 elements. Each element of data1 is a set of data
*@param s1 The names of the legends for the D1 sets of data
*@param legendvertic1 The vertical positioning of legend, can be an empty string
*@param xlabel1 The xlabel of the axis
*@param ylabel1 The ylabel of the axis
*@param data2 Is an array of D2 elements. Each element of data2 is a set of data
*@param s2 The names of the legends for the D2 sets of data
*@param legendvertic2 The vertical positioning of legend, can be an empty string
*@param xlabel2 The xlabel of the axis
*@param ylabel2 The ylabel of the axis
*@param hdr The header for tex
*@param ftr The footer for tex
*@param extra1 Not used
*@param extra2 Not used
*/
public static String twoPlots(String options, double[][][] data1, String[] s1, String legendvertic1, String xlabel1, String ylabel1,
                                              double[][][] data2, String[] s2, String legendvertic2, String xlabel2, String ylabel2,
                                              String hdr, String ftr, String extra1, String extra2){
return twoPlotsOneFile(options, data1, s1, legendvertic1, xlabel1, ylabel1, data2, s2, legendvertic2, xlabel2, ylabel2, hdr, ftr);
}      

public static String twoPlots(String options, double[][] data1, String s1, String legendvertic1, String xlabel1, String ylabel1,
                                              double[][] data2, String s2, String legendvertic2, String xlabel2, String ylabel2,
                                              String hdr, String ftr, String extra1, String extra2){
// extra1 and extra2 are not forwarded.
return twoPlots(options, new double[][][]{data1}, new String[]{s1}, legendvertic1,  xlabel1, ylabel1,
                                                                                   new double[][][]{data2}, new String[]{s2}, legendvertic2, xlabel2, ylabel2, hdr, ftr);
}      

public static String threePlots(String options, 
                                double[][][] data1, String[] s1, String legendvertic1, String xlabel1, String ylabel1,
                                double[][][] data2, String[] s2, String legendvertic2, String xlabel2, String ylabel2,
                                double[][][] data3, String[] s3, String legendvertic3, String xlabel3, String ylabel3,
                                String hdr, String ftr){
return threePlotsOneFile(options, 
                                data1, s1, legendvertic1, xlabel1, ylabel1,
                                data2, s2, legendvertic2, xlabel2, ylabel2,
                                data3, s3, legendvertic3, xlabel3, ylabel3,
                                hdr, ftr);
}      

public static String threePlots(String options, 
                                double[][] data1, String s1, String legendvertic1, String xlabel1, String ylabel1,
                                double[][] data2, String s2, String legendvertic2, String xlabel2, String ylabel2,
                                double[][] data3, String s3, String legendvertic3, String xlabel3, String ylabel3,
                                String hdr, String ftr){
// Wraps each single set and name into one-element arrays for the three-picture form.
return threePlots(options, 
                  new double[][][]{data1}, new String[]{s1}, legendvertic1, xlabel1, ylabel1,
                                          new double[][][]{data2}, new String[]{s2}, legendvertic2, xlabel2, ylabel2,
                                          new double[][][]{data3}, new String[]{s3}, legendvertic3, xlabel3, ylabel3,
                  hdr, ftr);
}      


public static String threePlots(String options, 
                                double[][][] data1, String[] s1, String legendvertic1, String xlabel1, String ylabel1,
                                double[][][] data2, String[] s2, String legendvertic2, String xlabel2, String ylabel2,
                                double[][][] data3, String[] s3, String legendvertic3, String xlabel3, String ylabel3,
                                String hdr, String ftr, String extra1, String extra2){
return threePlotsOneFile(options, 
                                data1, s1, legendvertic1, xlabel1, ylabel1,
                                data2, s2, legendvertic2, xlabel2, ylabel2,
                                data3, s3, legendvertic3, xlabel3, ylabel3,
                                hdr, ftr);
}      

public static String threePlots(String options, 
                                double[][] data1, String s1, String legendvertic1, String xlabel1, String ylabel1,
                                double[][] data2, String s2, String legendvertic2, String xlabel2, String ylabel2,
                                double[][] data3, String s3, String legendvertic3, String xlabel3, String ylabel3,
                                String hdr, String ftr, String extra1, String extra2){
// extra1 and extra2 are not forwarded.
return threePlots(options, 
                  new double[][][]{data1}, new String[]{s1}, legendvertic1, xlabel1, ylabel1,
                                          new double[][][]{data2}, new String[]{s2}, legendvertic2, xlabel2, ylabel2,
                                          new double[][][]{data3}, new String[]{s3}, legendvertic3, xlabel3, ylabel3,
                                          hdr, ftr);
}      

/**
* Plot labeled points as strings
*@param a Labeled points in form {{{x,y,L}}, {{x,y,L}}, {{x,y,L}}}
* L is the label which will be printed with each point.
*@param s Plot names for the points
 */
public static String labeledPoints(String options, String[][][] a, String[] s, String xlabel, String ylabel, String hdr, String ftr){
String result = "";
// Header and footer each get a trailing newline, and only when non-null.
if(hdr!=null)result += hdr + "\n";
result += labeledPoints(options, a, s, xlabel, ylabel);
if(ftr!=null)result += ftr + "\n";
return result;
}//labeledPoints

/**
* Plot labeled points as strings
*@param a Labeled points in form {{{x,y,L}}, {{x,y,L}}, {{x,y,L}}}
* L is the label which will be printed with each point.
*@param s Plot names for the points
 */
private static String labeledPoints(String options, String[][][] a, String[] s, String xlabel, String ylabel){
String fn = ""; 
fn += "\\begin{tikzpicture}";
if (options != null)fn+= "[" + options+ "]";
fn += "\n";
// Point labels are shown through "nodes near coords", which reads the symbolic meta set in each
// addplot below.
fn += "\\begin{axis}[nodes near coords," + printxylabels(xlabel, ylabel) + "]\n";
int n = a.length;
// Names and point groups must pair one-to-one when names are given.
if (s != null && s.length != n)Errors.errexit("incompatibility");
for(int i=0; i<n; i++){
fn += labeledPoints(a[i]);
}
fn += needLegend(s);
fn += "\\end{axis}\n";
fn += "\\end{tikzpicture}\n";
return fn;
}//labeledPoints

///////////////////////////// AUX FUNCTIONS ///////////////////////////////////////////
private static String labeledPoints(String[][] a){
String fn = "";
fn += "\\addplot+";
// "explicit symbolic" makes the bracketed third field of every point its meta, so the label is
// printed as text beside the point.
fn += "[point meta=explicit symbolic]\n";
fn += printOnePlot(a);
return fn;
}//labeledPoints

private static String printOnePlot(String[][] a){
int n = a.length; 
String fn = "";
fn += "coordinates {\n";
for(int i=0; i<n; i++){
fn += printOnePoint(a[i]);
}  
fn += "};\n";
return fn;
}//printOnePlot

private static String printOnePoint(String[] a){
String fn = "";
// Each row must hold at least x, y and label. They are written verbatim, so x and y must already
// be numeric text.
fn += "(" + a[0] + "," + a[1] + ")" + " [" + a[2] + "]" + "\n";
return fn;
}//printOnePoint

/**
 * All numeric coordinates go through this call, so every plot shares one precision setting.
 */
private static String printDouble(double x){
int digitsonlyafterdot = 3;
double roundlimit = 1.0E-10; 
return Format.niceDouble(x, digitsonlyafterdot, roundlimit);
}
 
/**
 * A legend is written only when at least one name is non-null. Null names stay as empty entries so
 * positions still match the plots; {null,"b"} gives "\legend{,b}".
 */
private static String needLegend(String[] s){
String fn = "";
boolean found = false;
if(s!=null){
for(int i=0; i<s.length; i++){
if(s[i] != null)found = true;
}
}
if(found){
fn += "\\legend{";
// All but the last name are followed by a comma, and the last closes the brace, so s must be
// non-empty once found is set.
for(int i=0; i<s.length-1; i++){
String name = s[i]==null ? "" : s[i];
fn += name + ",";
}
String last = s[s.length-1]==null ? "" : s[s.length-1];
fn += last + "}" + "\n";
}
return fn;
} 

/**
 * Returns bare key=value text with no brackets, so the caller must place it inside an option list.
 * With both labels null it returns just a newline, which leaves the trailing comma after "legend
 * pos" harmless.
 */
private static String printxylabels(String xlabel, String ylabel){
String result = "";
if(xlabel==null && ylabel==null){
result += "\n";
return result;
}
else{
result += "";
if(xlabel!=null && ylabel!=null){
result +=   "xlabel=" + xlabel + "," + "ylabel=" + ylabel; 
}
else if(xlabel!=null){
result +=   "xlabel=" + xlabel;
}
else{
result +=   "ylabel=" + ylabel;
}
result +=  "" + "\n";
}
return result;
}//printxylabels

/**
*Prints one point (x, y) with class a
*/
private static String printCoords(double x, double y){
String fn = "";
 fn += "("; 
 fn += printDouble(x);  fn += ",";
 fn += printDouble(y);
 // The "[a]" tag is the symbolic point meta that scatter/classes keys on; it must stay in step
 // with the class name in addplotScatter and addplotScatter3D.
 fn += ") [a]\n";
return fn;
}//printCoords

/**
*@param D A data set: [n][2]
*/
private static String printCoords(double[][] D){
String fn = "";
fn += "coordinates {\n";
for(int i=0; i<D.length; i++){
fn += printCoords(D[i][0], D[i][1]);
}  
fn += "};\n";
return fn;
}//printCoords

/**
*@param D A data set of points: {x, y}
*/
private static String addplotWithOptions(String options, double[][] D){
String fn = "";
fn += "\\addplot";
// With options the bracket is closed and a newline follows. Without options only a space and
// newline are written, so the coordinates block always starts on its own line.
if (options != null)fn+= "[" + options+ "]" + "\n";
else fn += " \n";
fn += printCoords(D);
return fn;
}

private static String addplot(double[][] D){
return addplotWithOptions(null, D);
}

/**
 *@param L The mark style of the points
 *@param D A data set of points: {x, y}
 */
private static String addplotScatter(String L, double[][] D){
String options = "";
options += "scatter, only marks, scatter src=explicit symbolic,\n";
// The single class "a" matches the "[a]" meta that printCoords writes after every point. With
// "scatter src=explicit symbolic", every point of this plot takes the style L.
options += "scatter/classes={a={" + L + "}}";
return addplotWithOptions(options, D);
}//addplotScatter

/**
 *@param L The mark style of the points
 *@param D A data set of points: {x, y, z}
 */
private static String addplotScatter3D(String L, double[][] D){
// The 3D scatter builds its coordinates inline because printCoords writes only x and y; the "[a]"
// meta again matches the scatter class.
String fn = "";
String options = "";
options += "scatter, only marks, scatter src=explicit symbolic,"+ "\n";
options += "scatter/classes={a={" + L + "}}"; 
fn += "\\addplot3";
fn += "[" + options + "]" + "\n";
fn += "coordinates {\n";
for(int i=0; i<D.length; i++){
fn += "(";
fn += printDouble(D[i][0]);  fn += ",";
fn += printDouble(D[i][1]); fn += ",";
fn += printDouble(D[i][2]);
fn += ") [a]\n";
}
fn += "};\n";
return fn;
}

private static String addplotScatter1D(String L, double[] x, double scaleY){
String fn = "";
double[][] D = new double[x.length][];
for(int i=0; i<x.length; i++){
// Every value gets the same y, so each set is drawn as a row of marks at height scaleY. scatter1D
// passes 0.0, so all sets share that row and differ only by mark style.
D[i] = new double[]{x[i], scaleY};
}
fn += addplotScatter(L, D);
return fn;
}//addplotScatter1D

/////////////////////////////////////////////////////////////////////////////////////
private static String plotsSameAxisOneFile(String enviro, String options, double[][][] data,
																						 String[] s, String legendvertic, String xlabel, String ylabel, String hdr, String ftr){
String fn = "";
// Header, picture, footer in that order; a null header or footer is simply omitted.
if(hdr!=null)fn += hdr + "\n";
fn += plotsSameAxisOneTikz(enviro, options, data, s, legendvertic, xlabel, ylabel);
if(ftr!=null)fn += ftr + "\n";
return fn;
}
/**
 *Plot D sets of data on the same axis
 *@param data Is an array of D elements. Each element of data is a set of data
 *for example, data[i] is a data set containing n points in form: data[i]=new double[n][2]
 *@param s The names of the legends for the D sets of data. If there are no legends, simply pass a null value.
 * The legends should be printed in the same order as that of the data
 *@param legendvertic The vertical positioning of legend, can be an empty string
 *@param xlabel The xlabel of the axis, can be null to ignore
 *@param ylabel The ylabel of the axis, can be null to ignore
 */
private static String plotsSameAxisOneTikz(String enviro, String options, double[][][] data,
																						 String[] s, String legendvertic, String xlabel, String ylabel){
// A null environment falls back to a plain axis; other names, such as semilogxaxis, are passed
// straight into \begin and \end.
if (enviro == null)enviro = "axis";
String fn = "";
fn += "\\begin{tikzpicture}";
if (options != null)fn+= "[" + options+ "]";
fn += "\n";
// The option list is opened here and closed after the labels. legend pos and the labels are the
// only keys written into it.
fn += "\\begin{"+enviro+"}[" ;
if(legendvertic!=null)fn += "legend pos="+legendvertic + ",\n";
fn +=   printxylabels(xlabel, ylabel);
fn +=   "]" + "\n";
int n = data.length;
// Legend names must pair one-to-one with data sets; a null s skips this check and the legend.
if (s != null && s.length != n)Errors.errexit("incompatibility in plotsSameAxis. n=" + n);
for(int i=0; i<n; i++){
fn += addplot(data[i]);
}  
fn += needLegend(s);
fn += "\\end{"+enviro+"}\n";
fn += "\\end{tikzpicture}\n";
return fn;
}//plotsSameAxisOneTikz

private static String plotsSameAxisOneTikz(String options, double[][][] data,
                                        String[] s, String legendvertic, String xlabel, String ylabel){
return plotsSameAxisOneTikz(null, options, data, s, legendvertic, xlabel, ylabel);
}//plotsSameAxisOneTikz

private static String twoPlotsOneFile(String options, double[][][] data1, String[] s1, String legendvertic1, String xlabel1, String ylabel1,
                                                      double[][][] data2, String[] s2, String legendvertic2, String xlabel2, String ylabel2, String hdr, String ftr){
String fn = "";
if(hdr!=null)fn += hdr + "\n";
// Each group becomes its own tikzpicture with the default axis environment, sharing the same
// tikzpicture options.
fn += plotsSameAxisOneTikz(options, data1, s1, legendvertic1, xlabel1, ylabel1);
fn += plotsSameAxisOneTikz(options, data2, s2, legendvertic2, xlabel2, ylabel2);
if(ftr!=null)fn += ftr + "\n";
return fn;
}

private static String threePlotsOneFile(String options, 
                                        double[][][] data1, String[] s1, String legendvertic1, String xlabel1, String ylabel1,
                                        double[][][] data2, String[] s2, String legendvertic2, String xlabel2, String ylabel2,
                                        double[][][] data3, String[] s3, String legendvertic3, String xlabel3, String ylabel3,
                                        String hdr, String ftr){
String fn = "";
if(hdr!=null)fn += hdr + "\n";
// Three separate pictures in order, each with its own legend and labels.
fn += plotsSameAxisOneTikz(options, data1, s1, legendvertic1, xlabel1, ylabel1);
fn += plotsSameAxisOneTikz(options, data2, s2, legendvertic2, xlabel2, ylabel2);
fn += plotsSameAxisOneTikz(options, data3, s3, legendvertic3, xlabel3, ylabel3);
if(ftr!=null)fn += ftr + "\n";
return fn;
}

private static String twoPlotsOneFile(String options, double[][][] data1, String[] s1, String legendvertic1, String xlabel1, String ylabel1,
                                                             double[][][] data2, String[] s2, String legendvertic2, String xlabel2, String ylabel2,
                                                             String xlabel12, String ylabel12, 
                                                             String hdr, String ftr){
		String fn = "";
		if(hdr!=null)fn += hdr + "\n";
		fn += plotsSameAxisOneTikz(options,
						data1, s1, legendvertic1, xlabel1, ylabel1);
		fn += plotsSameAxisOneTikz(options,
						data2, s2, legendvertic2, xlabel2, ylabel2);
		// After the two separate pictures, a third picture draws both groups on one axis. The sets
		// keep their order, data1 first, then data2.
		int n1 = data1.length;
		int n2 = data2.length;
		double[][][] data = new double[n1+n2][][];
		for (int i=0; i<n1; i++){
				data[i] = data1[i];
		}
		for (int i=0; i<n2; i++){
				data[i+n1] = data2[i];
		}
		// Names are copied by index, so s1 and s2 must be non-null here and at least as long as
		// data1 and data2.
		String[] s = new String[n1+n2];
		for (int i=0; i<n1; i++){
				s[i] = s1[i];
		}
		for (int i=0; i<n2; i++){
				s[i+n1] = s2[i];
		}
		// The combined picture uses the default legend position, since neither legendvertic
		// applies to it.
		fn += plotsSameAxisOneTikz(options,
						data, s, null, xlabel12, ylabel12);
		if(ftr!=null)fn += ftr + "\n";
		return fn; 
}

private static String threePlotsOneFile(String options, 
                                        double[][][] data1, String[] s1, String legendvertic1, String xlabel1, String ylabel1,
                                        double[][][] data2, String[] s2, String legendvertic2, String xlabel2, String ylabel2,
                                        double[][][] data3, String[] s3, String legendvertic3, String xlabel3, String ylabel3,
                                        String xlabel123, String ylabel123, 
                                        String hdr, String ftr){
String fn = "";
if(hdr!=null)fn += hdr + "\n";
fn += plotsSameAxisOneTikz(options, data1, s1, legendvertic1, xlabel1, ylabel1);
fn += plotsSameAxisOneTikz(options, data2, s2, legendvertic2, xlabel2, ylabel2);
fn += plotsSameAxisOneTikz(options, data3, s3, legendvertic3, xlabel3, ylabel3);
// As in the two-group version, a fourth picture overlays all three groups in order, and s1, s2, s3
// must be non-null.
int n1 = data1.length;
int n2 = data2.length;
int n3 = data3.length;
double[][][] data = new double[n1+n2+n3][][];
for (int i=0; i<n1; i++){
data[i] = data1[i];
}
for (int i=0; i<n2; i++){
data[i+n1] = data2[i];
}
for (int i=0; i<n3; i++){
data[i+n1+n2] = data3[i];
}
String[] s = new String[n1+n2+n3];
for (int i=0; i<n1; i++){
s[i] = s1[i];
}
for (int i=0; i<n2; i++){
s[i+n1] = s2[i];
}
for (int i=0; i<n3; i++){
s[i+n1+n2] = s3[i];
}
fn += plotsSameAxisOneTikz(options,
                                data, s, null, xlabel123, ylabel123);
if(ftr!=null)fn += ftr + "\n";
return fn; 
}

public static String scatter1D(String options, double[][] x, String[] s, String xlabel, String ylabel, 
                               String hdr, String ftr){
// x ticks are kept but y ticks are hidden, since y is constant. The tick flags only take effect
// when at least one label is non-null.
return scatter1D(options, x, MARKS3, s, xlabel, ylabel, true, false, hdr, ftr);
}    

private static String scatter1D(String options, double[][] x, String[] sets, String[] s, String xlabel, String ylabel, 
                                boolean prntxlabel, boolean prntylabel, 
                               String hdr, String ftr){
String fn = "";
if(hdr!=null)fn += hdr + "\n";
fn += "\\begin{tikzpicture}";
if (options != null)fn+= "[" + options+ "]";
fn += "\n";
fn += "\\begin{axis}";
fn +=   printxylabels_Scatter(xlabel, ylabel, prntxlabel, prntylabel);
int n = x.length;
// sets supplies one mark style per set, so it must be at least as long as x.
for(int i=0; i<n; i++){
String L = null;
L = sets[i];
fn += addplotScatter1D(L, x[i], 0.0);
}  
fn += needLegend(s);
fn += "\\end{axis}\n";
fn += "\\end{tikzpicture}\n";
if(ftr!=null)fn += ftr + "\n";
return fn;
}    

/**
 * Unlike printxylabels, this one writes its own brackets. With both labels null it returns only a
 * newline, so the tick flags are then dropped.
 */
private static String printxylabels_Scatter(String xlabel, String ylabel, boolean prntxlabel, boolean prntylabel){
String result = "";
if(xlabel==null && ylabel==null){
result += "\n";
return result;
}
else{
result += "[" ;
if(xlabel!=null && ylabel!=null){
result +=   "xlabel=" + xlabel + "," + "ylabel=" + ylabel; 
}
else if(xlabel!=null){
result +=   "xlabel=" + xlabel;
}
else{
result +=   "ylabel=" + ylabel;
}
// "xtick=\empty" removes the tick marks, leaving just the axis label.
if (!prntxlabel)result += ",xtick=\\empty";
if (!prntylabel)result += ",ytick=\\empty";
result +=   "]" + "\n";
}
return result;
}//printxylabels_Scatter

/**
 * Keys are joined by commas in x, y, z order, with any null label skipped. For example, x and z
 * without y give "xlabel=X,zlabel=Z".
 */
private static String printxyzlabels_Scatter(String xlabel, String ylabel, String zlabel, 
                                             boolean prntxlabel, boolean prntylabel, boolean prntzlabel){
String result = "";
if(xlabel==null && ylabel==null && zlabel==null){
result += "\n";
return result;
}
else{
result += "[" ;
if(xlabel!=null){
result +=   "xlabel=" + xlabel; 
if(ylabel!=null){
result +=   "," + "ylabel=" + ylabel; 
if(zlabel!=null){
result +=   "," + "zlabel=" + zlabel; 
}
}
else{
if(zlabel!=null){
result +=   "," + "zlabel=" + zlabel; 
}
}
}
else{//xlabel==null
if(ylabel!=null){
result +=   "ylabel=" + ylabel; 
if(zlabel!=null){
result +=   "," + "zlabel=" + zlabel; 
}
}
else{//xlabel==null && ylabel==null
result +=   "zlabel=" + zlabel; 
}
}
if (!prntxlabel)result += ",xtick=\\empty";
if (!prntylabel)result += ",ytick=\\empty";
if (!prntzlabel)result += ",ztick=\\empty";
result +=   "]" + "\n";
}
return result;
}//printxyzlabels_Scatter

/**
 *Plot scatted plot of a 2d data set
 *@param options Options to be prepended to tikzpicture
 *@param x Is an array of data sets. Each element is set of data
 *for example, x[i] is a data set containing n points in form: x[i]=new double[n][2]
 * The points must be 2-dimensional, otherwise the program exits with an error
 *@param s The names of the legends for the D sets of data. If there are no legends, simply pass a null value.
 * The legends should be printed in the same order as that of the data
 *@param xlabel The xlabel of the axis, can be null to ignore
 *@param ylabel The ylabel of the axis, can be null to ignore
 */
 private static String scatter2D(String options, double[][][] x, String[] sets, String[] s, String xlabel, String ylabel, 
                                boolean prntxlabel, boolean prntylabel,
																String hdr, String ftr){
String fn = "";
if(hdr!=null)fn += hdr + "\n";
fn += "\\begin{tikzpicture}";
if (options != null)fn+= "[" + options+ "]";
fn += "\n";
fn += "\\begin{axis}";
fn +=   printxylabels_Scatter(xlabel, ylabel, prntxlabel, prntylabel);
int n = x.length;
for(int i=0; i<n; i++){
String L = null;
L = sets[i];
// Only the first point's width is checked, and all rows are taken to have that width. An empty
// set, such as a class label that no point has, is drawn with no points.
if (x[i].length > 0 && x[i][0].length != 2)Errors.errexit("can only do 2D scatter plots here");
fn += addplotScatter(L, x[i]);
}  
fn += needLegend(s);
fn += "\\end{axis}\n";
fn += "\\end{tikzpicture}\n";
if(ftr!=null)fn += ftr + "\n";
return fn;
}//scatter2D

public static String scatter2D(String options, double[][][] x, String[] s, String xlabel, String ylabel, 
                               String hdr, String ftr){
// Marks come from MARKS3 in set order, so at most 28 sets fit before sets[i] runs past the array.
return scatter2D(options, x, MARKS3, s, xlabel, ylabel, true, true, hdr, ftr);
}    

public static String scatter3D(String options, double[][][] x, String[] s, String xlabel, String ylabel, String zlabel, 
                               String hdr, String ftr){
return scatter3D(options, x, MARKS3, s, xlabel, ylabel, zlabel, true, true, true, hdr, ftr);
}    

 private static String scatter3D(String options, double[][][] x, String[] sets, String[] s, String xlabel, String ylabel, String zlabel, 
                               boolean prntxlabel, boolean prntylabel, boolean prntzlabel,
                                 String hdr, String ftr){
String fn = "";
if(hdr!=null)fn += hdr + "\n";
fn += "\\begin{tikzpicture}";
if (options != null)fn+= "[" + options+ "]";
fn += "\n";
fn += "\\begin{axis}";
fn +=   printxyzlabels_Scatter(xlabel, ylabel, zlabel, prntxlabel, prntylabel, prntzlabel);
int n = x.length;
for(int i=0; i<n; i++){
String L = null;
L = sets[i];
// As in scatter2D, only the first point is checked for three values; an empty set has no points.
if (x[i].length > 0 && x[i][0].length != 3)Errors.errexit("can only do 3D scatter plots here");
fn += addplotScatter3D(L, x[i]);
}  
fn += needLegend(s);
fn += "\\end{axis}\n";
fn += "\\end{tikzpicture}\n";
if(ftr!=null)fn += ftr + "\n";
return fn;
}//scatter3D

public static String scatterThree(String options, double[][] Xt, int[] L, int f1, int f2, int f3, 
                                  String[] s, String xlabel, String ylabel, String zlabel,
                                  String hdr, String ftr){
int n = Xt.length;  
// The feature count is read from the first row, so Xt needs at least one row, and f1, f2, f3 are
// checked against that row only.
int k = Xt[0].length;
// Every row needs exactly one label.
if (L.length != n )Errors.errexit("incompatible Xt, L");
// Only the upper bound of each feature index is checked against the row width k.
if (f1>=k || f2>=k || f3>=k)Errors.errexit("f1="+f1+" f2="+f2+ " f3="+f3+" n="+k);
int nclasses = 0;
for(int l=0; l<n; l++){
if (L[l] > nclasses )nclasses = L[l];
}
// Class labels are taken as 0-based, so the count is the largest label plus one; labels {0,2,2}
// give 3 classes, and class 1 is kept as an empty set. A negative label makes the counting loop
// below index out of range.
nclasses++;//compensate for zero indexing
int[] nclassall = new int[nclasses];
// First pass counts points per class so each class array can be sized exactly before filling;
// labels {0,2,2} give counts {1,0,2}.
for(int l=0; l<n; l++){
nclassall[L[l]]++;
}
double[][][] x = new double[nclasses][][];
for(int i=0; i<nclasses; i++){
x[i] = new double[nclassall[i]][3];
}
// lastclassall[c] is the next free row of class c. Points keep their input order within a class,
// and each counter ends equal to nclassall[c].
int[] lastclassall = new int[nclasses];
for(int l=0; l<n; l++){
double[] aa = Xt[l];
int c = L[l];
double r1 = aa[f1];
double r2 = aa[f2];
double r3 = aa[f3];
x[c][lastclassall[c]][0] = r1;
x[c][lastclassall[c]][1] = r2;
x[c][lastclassall[c]][2] = r3;
lastclassall[c]++;
}//for
// Each class becomes one plot, styled by MARKS3[c]. So at most 28 classes can be drawn, and s is
// the legend in class order.
return scatter3D(options, 
                        x, s, xlabel, ylabel, zlabel,
                        hdr, ftr);
}//scatterThree

public static String scatterTwo(String options, double[][] Xt, int[] L, int f1, int f2, 
                                  String[] s, String xlabel, String ylabel, 
                                  String hdr, String ftr){
int n = Xt.length;  
int k = Xt[0].length;
if (L.length != n )Errors.errexit("incompatible Xt, L");
// Only the upper bound of each feature index is checked against the row width k.
if (f1>=k || f2>=k )Errors.errexit("f1="+f1+" f2="+f2+" n="+k);
int nclasses = 0;
for(int l=0; l<n; l++){
if (L[l] > nclasses )nclasses = L[l];
}
// Same 0-based class count as in scatterThree; {1,1,3} gives 4 classes.
nclasses++;//compensate for zero indexing
int[] nclassall = new int[nclasses];
for(int l=0; l<n; l++){
nclassall[L[l]]++;
}
double[][][] x = new double[nclasses][][];
for(int i=0; i<nclasses; i++){
x[i] = new double[nclassall[i]][2];
}
int[] lastclassall = new int[nclasses];
for(int l=0; l<n; l++){
double[] aa = Xt[l];
int c = L[l];
double r1 = aa[f1];
double r2 = aa[f2];
x[c][lastclassall[c]][0] = r1;
x[c][lastclassall[c]][1] = r2;
lastclassall[c]++;
}//for
return scatter2D(options, 
                        x, s, xlabel, ylabel, 
                        hdr, ftr);
}//scatterTwo

public static String scatterOne(String options, double[] y, int[] L, 
                                  String[] s, String xlabel, String ylabel, 
                                  String hdr, String ftr){
int n = y.length;  
// Every value needs exactly one label.
if (L.length != n )Errors.errexit("incompatible y, L");
int nclasses = 0;
for(int l=0; l<n; l++){
if (L[l] > nclasses )nclasses = L[l];
}
// Same bucketing as scatterTwo, but each class is a flat array of values that scatter1D lays out
// on one line.
nclasses++;//compensate for zero indexing
int[] nclassall = new int[nclasses];
for(int l=0; l<n; l++){
nclassall[L[l]]++;
}
double[][] x = new double[nclasses][];
for(int i=0; i<nclasses; i++){
x[i] = new double[nclassall[i]];
}
int[] lastclassall = new int[nclasses];
for(int l=0; l<n; l++){
int c = L[l];
double r1 = y[l];
x[c][lastclassall[c]] = r1;
lastclassall[c]++;
}//for
return scatter1D(options, 
                        x, s, xlabel, ylabel, 
                        hdr, ftr);
}//scatterOne

private static String[] MARKS1 = new String[]{"blue,mark=*", "red,mark=x", "green,mark=square*", "yellow,mark=triangle*"};
private static String[] MARKS2 = new String[]{"blue,mark=text,text mark=1", 
                                              "red,mark=text, text mark=2", "green,mark=text, text mark=3", "yellow,mark=text, text mark=4", "black,mark=text, text mark=5", 
                                              "blue,mark=text, text mark=6", "red,mark=text, text mark=7", "green,mark=text, text mark=8", "yellow,mark=text, text mark=9", "black,mark=text, text mark=10", 
                                              "yellow,mark=text, text mark=11", "yellow,mark=text, text mark=12", "yellow,mark=text, text mark=13", "yellow,mark=text, text mark=14", "yellow,mark=text, text mark=15", 
                                              "yellow,mark=text, text mark=16", "yellow,mark=text, text mark=17", "yellow,mark=text, text mark=18", "yellow,mark=text, text mark=19", "yellow,mark=text, text mark=20",
                                              "yellow,mark=text, text mark=21", "yellow,mark=text, text mark=22", "yellow,mark=text, text mark=23", "yellow,mark=text, text mark=24", "yellow,mark=text, text mark=25",
                                              "yellow,mark=text, text mark=26", "yellow,mark=text, text mark=27", "yellow,mark=text, text mark=28"};
/**
 * Cycles colours with distinct marks; after the symbol marks come numbered text marks. The length,
 * 28, caps the number of sets the public scatter methods can draw.
 */
private static String[] MARKS3 = new String[]{"blue,mark=*", "red,mark=x", "green,mark=+", "yellow,mark=o",
  "black,mark=asterisk", "orange,mark=star", "blue,mark=10-pointed star", "red,mark=oplus", "green,mark=oplus*", 
  "yellow,mark=otimes", "black,mark=otimes*",
  "orange,mark=square", "blue,mark=square*", "red,mark=triangle", "green,mark=triangle*", "yellow,mark=diamond", "black,mark=diamond*",
  "orange,mark=pentagon", "blue,mark=pentagon*",
  "blue,mark=text,text mark=1", 
  "red,mark=text,text mark=2", "green,mark=text,text mark=3", "yellow,mark=text,text mark=4", "black,mark=text,text mark=5",
  "orange,mark=text,text mark=6", "blue,mark=text,text mark=7", "red,mark=text,text mark=8", "green,mark=text,text mark=9"};

public static void main(String[] args) {
scatter2D(null, new double[][][]{{{1, 1}, {2,2}, {3,3}},
                                 {{1, 2}, {2, 2}, {3, 2}, {4, 2}}
                                },
            new String[]{"a", "b"}, "xlabel", null, null, null
 );
scatter1D(null, new double[][]{{1, 2, 3, 4},
                               {1,    1.5,     2}, 
                               {2, 2.1, 2.2, 2.3, 2.4, 2.5}
                                },
            new String[]{"a", "b", "c"}, "xlabel", null, null, null
 );
}//main

}//PlotLatexString
