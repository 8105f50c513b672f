/*
 * Writes complete LaTeX documents that draw pgfplots figures from numeric arrays, either to a
 * named file or to standard output when the destination is "-". Each public entry point opens the
 * stream with getPrintStream, delegates to a private writer that takes the stream, and then closes
 * the stream unless it is standard output. Each document writer keeps the same order: printHead
 * emits the preamble, the optional command-line listing and the head text; then one or more
 * center/tikzpicture/axis blocks are written; then printTail appends the tail text and ends the
 * document. scatterOne, scatterTwo and scatterThree first regroup labelled points into one series
 * per class, then hand those series to the scatter writers, which style series i with entry i of
 * MARKS3.
 */
package gardevex;

import java.io.PrintStream;

public class PlotLatex {

    /**
     * Style strings of the form color followed by mark options, the same shape as the MARKS3
     * entries: four entries with filled or cross marks.
     */
    private static String[] MARKS1 = {"blue,mark=*",
                                      "red,mark=x",
                                      "green,mark=square*",
                                      "yellow,mark=triangle*"};

    /**
     * Style strings whose marks are the text numerals 1 to 28, colored in a repeating sequence for
     * the first ten entries and yellow after that.
     */
    private static String[] MARKS2 = {"blue,mark=text,text mark=1", 
                                      "red,mark=text, text mark=2",  
                                      "green,mark=text, text mark=3",  
                                      "yellow,mark=text, text mark=4", 
                                      "black,mark=text, text mark=5",
                                      "blue,mark=text, text mark=6", 
                                      "red,mark=text, text mark=7",  
                                      "green,mark=text, text mark=8",  
                                      "yellow,mark=text, text mark=9", 
                                      "black,mark=text, text mark=10",
                                      "yellow,mark=text, text mark=11",
                                      "yellow,mark=text, text mark=12",
                                      "yellow,mark=text, text mark=13",
                                      "yellow,mark=text, text mark=14",
                                      "yellow,mark=text, text mark=15",
                                      "yellow,mark=text, text mark=16",
                                      "yellow,mark=text, text mark=17",
                                      "yellow,mark=text, text mark=18",
                                      "yellow,mark=text, text mark=19",
                                      "yellow,mark=text, text mark=20",
                                      "yellow,mark=text, text mark=21",
                                      "yellow,mark=text, text mark=22",
                                      "yellow,mark=text, text mark=23",
                                      "yellow,mark=text, text mark=24",
                                      "yellow,mark=text, text mark=25",
                                      "yellow,mark=text, text mark=26",
                                      "yellow,mark=text, text mark=27",
                                      "yellow,mark=text, text mark=28"};

    /**
     * Per-series styles for the scatter writers, where series i gets entry i. A scatter call can
     * therefore draw at most 28 series before style[i] runs past the array. The first 19 entries
     * use geometric marks cycling through six colors, and the last nine use numeral text marks.
     */
    private static String[] MARKS3 = {"blue,mark=*",
                                      "red,mark=x",
                                      "green,mark=+",
                                      "yellow,mark=o",
                                      "black,mark=asterisk",
                                      "orange,mark=star",
                                      "blue,mark=10-pointed star",
                                      "red,mark=oplus",
                                      "green,mark=oplus*",
                                      "yellow,mark=otimes",
                                      "black,mark=otimes*",
                                      "orange,mark=square",
                                      "blue,mark=square*",
                                      "red,mark=triangle",
                                      "green,mark=triangle*",
                                      "yellow,mark=diamond",
                                      "black,mark=diamond*",
                                      "orange,mark=pentagon",
                                      "blue,mark=pentagon*",
                                      "blue,mark=text,text mark=1",
                                      "red,mark=text,text mark=2",
                                      "green,mark=text,text mark=3",
                                      "yellow,mark=text,text mark=4",
                                      "black,mark=text,text mark=5",
                                      "orange,mark=text,text mark=6",
                                      "blue,mark=text,text mark=7",
                                      "red,mark=text,text mark=8",
                                      "green,mark=text,text mark=9"};

    /**
     * Draws every series of x as a line plot on one shared axis. Each x[i] is a list of {x, y}
     * rows, and names, when not null, must have exactly one entry per series or the call is
     * reported as incompatible.
     */
    public static void plotsSameAxis(String where, String caption, 
                                     String[] clArgs, double[][][] x, 
                                     String[] names,  String xlabel,
                                     String ylabel, String head, 
                                     String tail)
    {
        PrintStream s = getPrintStream(where);
        plotsSameAxisOneFile(s, caption, clArgs, x, names, xlabel, ylabel, 
                             head, tail);
        // Standard output is left open so that later writers to it keep working; a file stream is
        // closed here so that its buffered text is flushed to disk.
        if(!where.equals("-")) s.close();
    }

    /**
     * Wraps the single series and its name into one-element arrays so that the same-axis writer
     * draws exactly one curve.
     */
    public static void onePlot(String where, String caption, String[] clArgs,
                                    double[][] x, String name, 
                                    String xlabel, String ylabel,
                                    String head, String tail)
    {
        PrintStream s = getPrintStream(where);
        plotsSameAxisOneFile(s, caption, clArgs, new double[][][] {x}, 
                             new String[] {name}, xlabel, ylabel, head, tail);
        if(!where.equals("-")) s.close();
    } 
    
    /**
     * Writes two separate axes, one after the other, in the same document: the first from x with
     * name and the first label pair, the second from y with name2 and the second label pair.
     */
    public static void twoPlots(String where, String caption, String[] clArgs,
                                    double[][][] x, String[] name, 
                                    String xlabel1, String ylabel1,
                                    double[][][] y, String[] name2, 
                                    String xlabel2, String ylabel2,
                                    String head, String tail)
    {
        PrintStream s = getPrintStream(where);
        twoPlotsOneFile(s, caption, clArgs, x, name, xlabel1, ylabel1,
                        y, name2, xlabel2, ylabel2, head, tail);
        if(!where.equals("-")) s.close();
    } 

    /**
     * Single-series form: x and y each become a one-element series array, so each axis holds one
     * curve.
     */
    public static void twoPlots(String where, String caption, String[] clArgs,
                                    double[][] x, String name, 
                                    String xlabel1, String ylabel1,
                                    double[][] y, String name2, 
                                    String xlabel2, String ylabel2,
                                    String head, String tail)
    {
        twoPlots(where, caption, clArgs, new double[][][] {x}, new String[] {name}, 
                 xlabel1, ylabel1, new double[][][] {y}, new String[] {name2},
                 xlabel2, ylabel2, head, tail);
    } 

    // the last two labels are not used
    public static void twoPlots(String where, String caption, String[] clArgs,
                                double[][][] x, String[] name, 
                                String xlabel1, String ylabel1,
                                double[][][] y, String[] name2, 
                                String xlabel2, String ylabel2,
                                String head, String tail,
                                String xlabel3, String ylabel3)
    {
        PrintStream s = getPrintStream(where);
        twoPlotsOneFile(s, caption, clArgs, x, name, xlabel1, ylabel1,
                        y, name2, xlabel2, ylabel2, head, tail);
        if(!where.equals("-")) s.close();
    } 

    // the last two labels are not used
    public static void twoPlots(String where, String caption, String[] clArgs,
                                double[][] x, String name, 
                                String xlabel1, String ylabel1,
                                double[][] y, String name2,
                                String xlabel2, String ylabel2,
                                String head, String tail,
                                String xlabel3, String ylabel3)
    {
        twoPlots(where, caption, clArgs, new double[][][] {x}, new String[] {name}, 
                 xlabel1, ylabel1, new double[][][] {y}, new String[] {name2},
                 xlabel2, ylabel2, head, tail);
    } 

    /**
     * Writes three stacked axes, one each for x, y and z with their own names and label pairs, in
     * that order.
     */
    public static void 
    threePlots(String where, String caption, String[] clArgs,
               double[][][] x, String[] name, 
               String xlabel1, String ylabel1,
               double[][][] y, String[] name2,
               String xlabel2, String ylabel2,
               double[][][] z, String[] name3,
               String xlabel3, String ylabel3,
               String head, String tail)
    {
        PrintStream s = getPrintStream(where);
        threePlotsOneFile(s, caption, clArgs, x, name, xlabel1, ylabel1,
                          y, name2, xlabel2, ylabel2,
                          z, name3, xlabel3, ylabel3,
                          head, tail);
        if(!where.equals("-")) s.close();
    } 

    /**
     * Single-series form of threePlots: x, y and z each become a one-element series array before
     * delegating.
     */
    public static void threePlots(String where, String caption, String[] clArgs,
                                    double[][] x, String name, 
                                    String xlabel1, String ylabel1,
                                    double[][] y, String name2, 
                                    String xlabel2, String ylabel2,
                                    double[][] z, String name3, 
                                    String xlabel3, String ylabel3,
                                    String head, String tail)
    {
        threePlots(where, caption, clArgs, new double[][][] {x}, new String[] {name}, 
                        xlabel1, ylabel1, 
                        new double[][][] {y}, new String[] {name2},
                        xlabel2, ylabel2, 
                        new double[][][] {z}, new String[] {name3},
                        xlabel3, ylabel3,
                        head, tail);
    } 


    // the last two labels are not used
    public static void threePlots(String where, String caption, String[] clArgs,
                                    double[][][] x, String[] name, 
                                    String xlabel1, String ylabel1,
                                    double[][][] y, String[] name2,
                                    String xlabel2, String ylabel2,
                                    double[][][] z, String[] name3,
                                    String xlabel3, String ylabel3,
                                    String head, String tail,
                                    String xlabel4, String ylabel4)
    {
        PrintStream s = getPrintStream(where);
        threePlotsOneFile(s, caption, clArgs, x, name, xlabel1, ylabel1,
                          y, name2, xlabel2, ylabel2,
                          z, name3, xlabel3, ylabel3,
                          head, tail);
        if(!where.equals("-")) s.close();
    } 

    // the last two labels are not used
    public static void threePlots(String where, String caption, String[] clArgs,
                                  double[][] x, String name, 
                                  String xlabel1, String ylabel1,
                                  double[][] y, String name2,
                                  String xlabel2, String ylabel2,
                                  double[][] z, String name3,
                                  String xlabel3, String ylabel3,
                                  String head, String tail,
                                  String xlabel4, String ylabel4)
    {
        threePlots(where, caption, clArgs, new double[][][] {x}, new String[] {name}, 
                   xlabel1, ylabel1, 
                   new double[][][] {y}, new String[] {name2},
                   xlabel2, ylabel2, 
                   new double[][][] {z}, new String[] {name3},
                   xlabel3, ylabel3, 
                   head, tail);
    } 

    /**
     * Writes a document with one axis whose points carry text labels. Each data[i] is a series of
     * {x, y, label} string triples printed verbatim, so the numbers must already be formatted as
     * text that LaTeX can read.
     */
    public static void labeledPoints(String where, String caption, 
                                     String[] clArgs, String[][][] data, 
                                     String[] labels, String xlabel,
                                     String ylabel, String head, 
                                     String tail)
    {
        PrintStream s = getPrintStream(where);
        labeledPoints(s, caption, clArgs, data, labels, xlabel, ylabel, 
                      head, tail);
        if(!where.equals("-")) s.close();
    }

    /**
     * Wraps the labelled-points axis between the document preamble and the document end, in the
     * same head, body, tail order as the other writers.
     */
    private static void labeledPoints(PrintStream s, String caption, 
                                      String[] clArgs, String[][][] data, 
                                      String[] labels, String xlabel,
                                      String ylabel, String head, 
                                      String tail)
    {
        printHead(s, caption, clArgs, head);
        labeledPoints(s, data, labels, xlabel, ylabel);
        printTail(s, tail);
    }

    /**
     * Each series is an array of points {x, y, label}. Labels are shown beside the points through
     * "nodes near coords" in each addplot, so the axis options hold only the axis labels.
     */
    private static void labeledPoints(PrintStream s, String[][][] data, 
                                      String[] labels, String xlabel,
                                      String ylabel)
    {
        s.println("\\begin{center}");
        s.println("\\begin{tikzpicture}");
        s.print("\\begin{axis}");
        // printxylabels finishes the \begin{axis} line, either with an option list or with just a
        // newline.
        printxylabels(s, xlabel, ylabel);
        int n = data.length;
        // A labels array of the wrong length is reported here, before any addplot is written. A
        // null labels array skips the check, and then no legend is printed.
        if(labels != null && labels.length != n) 
            Errors.errexit("incompatibility");
        for(int i = 0; i < n; i++){
            labeledPoints(s, data[i]);
        }
        // Legend entries follow addplot order, so labels[i] names data[i].
        needLegend(s, labels);
        s.println("\\end{axis}");
        s.println("\\end{tikzpicture}");
        s.println("\\end{center}\n");
    }

    /**
     * "addplot+" keeps the default style cycle for this series while adding the options. With
     * point meta set to explicit symbolic, the bracketed third field of each point becomes the
     * text that nodes near coords places beside it.
     */
    private static void labeledPoints(PrintStream s,  String[][] data)
    {
        s.print("\\addplot+");
        s.println("[nodes near coords,point meta=explicit symbolic]");
        printOnePlot(s, data);
    }

    private static void printOnePlot(PrintStream s,String[][] data)
    {
        s.printf("coordinates {\n");
        for(int i = 0; i < data.length; i++){
            printOnePoint(s, data[i]);
        }
        s.println("};");
    }

    private static void printOnePoint(PrintStream s, String[] point)
    {
        // Each point is written as "(x,y) [label]": for {"1.5", "2", "peak"} the line is "(1.5,2)
        // [peak]". A point with fewer than three entries throws an index exception.
        s.println("(" + point[0] + "," + point[1] + ")" + " [" 
                  + point[2] + "]");
    }

    /**
     * Numbers go through Format.niceDouble with the arguments 3 and 1e-10, so every coordinate
     * printed by the numeric writers follows one formatting rule.
     */
    private static void printDouble(PrintStream s, double d)
    { 
        s.print(Format.niceDouble(d, 3, 1e-10));
    }

    /**
     * The destination "-" selects System.out. Any other string is a file path, which the
     * PrintStream constructor creates or truncates; a failure to open it is reported with the
     * path.
     */
    private static PrintStream getPrintStream(String where)
    {
        PrintStream s = null;
        try{
            s = where.equals("-") ? System.out : new PrintStream(where);
        } catch (Exception e) {
            Errors.errexitNoStack("cannot write to " + where);
        }
        return s;
    }

    /**
     * Prints a legend only when name is non-null and holds at least one non-null entry. Null
     * entries become empty legend slots, so the remaining names stay aligned with their series.
     */
    private static void needLegend(PrintStream s, String[] name)
    {
        boolean doit = false;
        if (name != null) for(int i = 0; i < name.length; i++)
            if(name[i] != null) doit = true;
        if(doit) {
            s.print("\\legend{");
            // Entries are joined with commas, and the last one is written separately so no
            // trailing comma appears: {"a", null, "b"} prints \legend{a,,b}.
            for(int i = 0; i < name.length-1; i++){
                String n = name[i] == null ? "" : name[i];
                s.print(n + ",");
            }
            String n = name[name.length-1] == null ? "" : name[name.length-1];
            s.println(n + "}");
        }
    }

    /**
     * Writes the axis option list right after \begin{axis}. When both labels are null it only ends
     * the line, leaving no option list. Labels are inserted verbatim, so any LaTeX markup in them
     * passes straight through.
     */
    private static void printxylabels(PrintStream s, String xlabel, String ylabel)
    {
        if(xlabel == null && ylabel == null){
            s.println();
            return;
        }
        s.print("[");
        // Only the labels that are present are written, so a single label never leaves a stray
        // comma: xlabel "t" alone gives "[xlabel=t]".
        if(xlabel != null && ylabel != null)
            s.print("xlabel=" + xlabel + ",ylabel=" + ylabel);
        else if(xlabel != null) s.print("xlabel=" + xlabel);
        else s.print("ylabel=" + ylabel);
        s.println("]");
    }


    // add to a given plot
    private static void local_printCoords(PrintStream s, double x, double y)
    {
        // Writes one point as "(x,y) [a]". The meta value a is the class name that
        // addplotScatter's scatter/classes maps to a style, so every point of a series gets that
        // series' style.
        s.printf("(");
        printDouble(s,x);
        s.printf(",");
        printDouble(s,y);
        s.printf(")");
        s.printf(" [a]\n");
    }

    /**
     * Emits a coordinates block. Each row of x must have at least two entries, and only the first
     * two are used.
     */
    private static void local_printCoords(PrintStream s, double[][] x)
    {
        s.printf("coordinates {\n");
        for(int i = 0; i < x.length; i++){
            local_printCoords(s, x[i][0], x[i][1]);
        }
        s.println("};");
    }

    /**
     * The option string goes inside square brackets after \addplot. A null option ends the line
     * instead, leaving the series with pgfplots defaults.
     */
    private static void local_addplot(PrintStream s, String str, double[][] x)
    {
        s.print("\\addplot");
        if(str != null) s.println("[" + str + "]");
        else s.println(" ");
        local_printCoords(s, x);
    }

    /**
     * Line-plot series with default styling; the same-axis writer uses it for every series.
     */
    private static void addplot(PrintStream s, double[][] x)
    {
	local_addplot(s, null, x);
    }

    /**
     * Scatter series drawn with only marks. Explicit symbolic meta reads the [a] tag of each
     * point, and scatter/classes gives class a the style passed in: for example, "red,mark=x"
     * becomes scatter/classes={a={red,mark=x}}.
     */
    private static void addplotScatter(PrintStream s, String style, double[][] x)
    {
	local_addplot(s, "scatter, only marks, scatter src=explicit symbolic,\nscatter/classes={a={" + style + "}}", x);
    }

    /**
     * Three-dimensional counterpart of addplotScatter using \addplot3. Each row supplies x, y and
     * z from its first three entries and carries the same [a] class tag, so the style mapping
     * works as in 2D.
     */
    private static void addplotScatter3D(PrintStream s, String style, double[][] x)
    {
	String str = "scatter, only marks, scatter src=explicit symbolic,\nscatter/classes={a={" + style + "}}";
        s.print("\\addplot3");
        s.println("[" + str + "]");
        s.printf("coordinates {\n");
        for(int i = 0; i < x.length; i++){
            s.printf("(");
            printDouble(s,x[i][0]);
            s.printf(",");
            printDouble(s,x[i][1]);
            s.printf(",");
            printDouble(s,x[i][2]);
            s.printf(")");
            s.printf(" [a]\n");            
        }
        s.println("};");
    }

    /**
     * Places one-dimensional values on a horizontal line by pairing each with the constant t, then
     * draws them as a 2D scatter: x = {1, 2} with t = 0 gives the points (1,0) and (2,0).
     */
    private static void addplotScatter1D(PrintStream s, String style, double[] x, double t)
    {
	double[][] v = new double[x.length][];
	for(int i = 0; i < x.length; i++){
	    v[i] = new double[] {x[i], t};
	}
	addplotScatter(s,style,v);	
    }

    // data points --------------------------------------------

    private static void plotsSameAxisOneFile(PrintStream s, 
                                             String caption,  String[] args, 
                                             double[][][] x, 
                                             String[] name,  String xlabel,
                                             String ylabel, String head, 
                                             String tail)
    {
        // Whole-document form of the same-axis plot: preamble and head, one axis block, then the
        // tail and the document end.
        printHead(s, caption, args, head);
        plotsSameAxisOneTikz(s, x, name, xlabel, ylabel);
        printTail(s, tail);
    }

    /**
     * Writes one centered axis with a line plot per series of x. The two- and three-axis writers
     * call it repeatedly, and each call produces its own figure.
     */
    private static void plotsSameAxisOneTikz(PrintStream s,
                                             double[][][] x, 
                                             String[] name,  String xlabel,
                                             String ylabel)
    {
        s.println("\\begin{center}");
        s.println("\\begin{tikzpicture}");
        s.print("\\begin{axis}");
        printxylabels(s, xlabel, ylabel);
        int n = x.length;
        // The name length check runs before any series is written, so a mismatch is reported
        // without partial curves inside the axis.
        if(name != null && name.length != n) 
            Errors.errexit("incompatibility in plotsSameAxis");
        for(int i = 0; i < n; i++){
	    addplot(s, x[i]);
        }
        needLegend(s, name);
        s.println("\\end{axis}");
        s.println("\\end{tikzpicture}");
        s.println("\\end{center}\n");
    }

    /**
     * Prints the caption followed by each argument, separated by spaces, inside a listings block:
     * caption "PlotLatex" with args {"-n", "5"} gives "PlotLatex -n 5". A null args array skips
     * the block, caption included.
     */
    private static void printArgs(PrintStream s, String caption, 
                                  String[] args)
    {
        if(args == null) return;
        s.println("\\begin{lstlisting}[breaklines]");
        s.print(caption);
        for(int i = 0; i < args.length; i++)
            s.print(" " + args[i]);
        s.println("\n\\end{lstlisting}");
    }

    /**
     * Every output document starts here: the article class, the packages the drawings rely on
     * (pgfplots for axes, listings for the argument block), then \begin{document}.
     */
    private static void printHead(PrintStream s, String caption, 
                                  String[] args, String head)
    {
        s.println("\\documentclass[]{article}");
        s.println("\\usepackage{amsmath}");
        s.println("\\usepackage{listings}");
        s.println("\\usepackage{numprint}");
        s.println("\\usepackage{fullpage}");
        s.println("\\usepackage{pgfplots}");
        s.println("\\begin{document}\n");
        // verbatim 
        printArgs(s, caption, args);
        // The head text is printed verbatim after the argument listing and before any figure.
        if(head != null) s.println(head);
    }

    /**
     * The tail text lands after the last figure, and \end{document} is always written, even when
     * tail is null.
     */
    private static void printTail(PrintStream s, String tail)
    {
        if(tail != null) s.println(tail);
        s.println("\\end{document}\n");
    }

    /**
     * Two independent axes in one document, each with its own names and labels, between the shared
     * head and tail.
     */
    private static void twoPlotsOneFile(PrintStream s,
                                 String caption, String[] clArgs,
                                 double[][][] x, String[] name, 
                                 String xlabel1, String ylabel1,
                                 double[][][] y, String[] name2, 
                                 String xlabel2, String ylabel2,
                                 String head, String tail)
    {
        printHead(s, caption, clArgs, head);
        plotsSameAxisOneTikz(s, x, name, xlabel1, ylabel1);
        plotsSameAxisOneTikz(s, y, name2, xlabel2, ylabel2);
        printTail(s, tail);
    }

    /**
     * Three independent axes in one document, in x, y, z order.
     */
    private static void threePlotsOneFile(PrintStream s,
                                   String caption, String[] clArgs,
                                   double[][][] x, String[] name, 
                                   String xlabel1, String ylabel1,
                                   double[][][] y, String[] name2, 
                                   String xlabel2, String ylabel2,
                                   double[][][] z, String[] name3, 
                                   String xlabel3, String ylabel3,
                                   String head, String tail)
    {
        printHead(s, caption, clArgs, head);
        plotsSameAxisOneTikz(s, x, name, xlabel1, ylabel1);
        plotsSameAxisOneTikz(s, y, name2, xlabel2, ylabel2);
        plotsSameAxisOneTikz(s, z, name3, xlabel3, ylabel3);
        printTail(s, tail);
    }

    /**
     * Draws x and y on separate axes, then a third axis that overlays all their series. name and
     * name2 are read entry by entry here, and plotsSameAxisOneTikz checks their lengths first.
     * Both must therefore be non-null with exactly as many entries as their series.
     */
    private static void 
    twoPlotsOneFile(PrintStream s,
                    String caption, String[] clArgs,
                    double[][][] x, String[] name, 
                    String xlabel1, String ylabel1,
                    double[][][] y, String[] name2, 
                    String xlabel2, String ylabel2,
                    String xlabel3, String ylabel3,
                    String head, String tail)
    {
        printHead(s, caption, clArgs, head);
        plotsSameAxisOneTikz(s, x, name, xlabel1, ylabel1);
        plotsSameAxisOneTikz(s, y, name2, xlabel2, ylabel2);
        int n  = x.length;
        int n2 = y.length;
        // The combined series array keeps x's series first, then y's. With 2 series in x and 3 in
        // y, z has 5 series and z[2] is y[0]. The entries are the same array references, not
        // copies.
        double[][][] z = new double[n+n2][][];
        for(int i = 0; i < n; i++){
            z[i] = x[i];
        }
        for(int i = 0; i < n2; i++){
            z[n+i] = y[i];
        }
        // name3 follows the same order, so legend entry i still labels series i of the combined
        // axis.
        String[] name3 = new String[n+n2];
        for(int i = 0; i < n; i++){
            name3[i] = name[i];
        }
        for(int i = 0; i < n2; i++){
            name3[n+i] = name2[i];
        }
        plotsSameAxisOneTikz(s, z, name3, xlabel3, ylabel3);
        printTail(s, tail);
    }

    /**
     * Draws x, y and z on their own axes, then a fourth axis labelled with xlabel4 and ylabel4.
     * That fourth axis overlays all series of x, y and z, concatenated in that order into w.
     */
    private static void 
    threePlotsOneFile(PrintStream s,
                      String caption, String[] clArgs,
                      double[][][] x, String[] name, 
                      String xlabel1, String ylabel1,
                      double[][][] y, String[] name2, 
                      String xlabel2, String ylabel2,
                      double[][][] z, String[] name3, 
                      String xlabel3, String ylabel3,
                      String xlabel4, String ylabel4,
                      String head, String tail)
    {
        printHead(s, caption, clArgs, head);
        plotsSameAxisOneTikz(s, x, name, xlabel1, ylabel1);
        plotsSameAxisOneTikz(s, y, name2, xlabel2, ylabel2);
        plotsSameAxisOneTikz(s, z, name2, xlabel3, ylabel3);

        int l1 = x.length;
        int l2 = y.length;
        int l3 = z.length;
        // With l1 = 2, l2 = 1 and l3 = 3, w holds 6 series and z[0] sits at w[3].
        double[][][] w = new double[l1+l2+l3][][];
        for(int i = 0; i < l1; i++){
            w[i] = x[i];
        }
        for(int i = 0; i < l2; i++){
            w[l1+i] = y[i];
        }
        for(int i = 0; i < l3; i++){
            w[l1+l2+i] = z[i];
        }
        String[] name4 = new String[l1+l2+l3];
        for(int i = 0; i < l1; i++){
            name4[i] = name[i];
        }
        for(int i = 0; i < l2; i++){
            name4[l1+i] = name2[i];
        }
        for(int i = 0; i < l3; i++){
            name4[l1+l2+i] = name2[i];
        }
        plotsSameAxisOneTikz(s, w, name4, xlabel4, ylabel4);
        printTail(s, tail);
    }


/**
 * Draws each row of x as a separate series of values on the horizontal line y = 0, styled from
 * MARKS3 by row index. X tick labels are kept, and y ticks are suppressed whenever a label is
 * given.
 */
public static void scatter1D(String where, String caption, String[] clArgs,
			     double[][] x, String[] name,  
			     String xlabel, String ylabel, 
			     String head, String tail)
{
     PrintStream s = getPrintStream(where);
     scatter1D(s, caption, clArgs, x, MARKS3,  name, xlabel, ylabel, true, false, head, tail);
     if(!where.equals("-")) s.close();
}

/**
 * The style array is indexed by series, so it needs at least x.length entries. name goes straight
 * to needLegend, so legend entries pair with series only by position.
 */
private static void scatter1D(PrintStream s, 
			      String caption,  String[] args, 
			      double[][] x, String[] style,
                               String[] name,  String xlabel,
                               String ylabel,
			      boolean xline, boolean yline,
			      String head, String tail)
{
    printHead(s, caption, args, head);
        s.println("\\begin{center}");
        s.println("\\begin{tikzpicture}");
        s.print("\\begin{axis}");
        printxylabels_Scatter(s, xlabel, ylabel, xline,yline);
        int n = x.length;
        for(int i = 0; i < n; i++){
	    // Every series is placed at height 0, so points of different series share one line and are
	    // told apart by mark and color.
	    addplotScatter1D(s, style[i], x[i], 0);
        }
        needLegend(s, name);
        s.println("\\end{axis}");
        s.println("\\end{tikzpicture}");
        s.println("\\end{center}\n");
	printTail(s, tail);	
    }

/**
 * Works like printxylabels but also appends xtick=\empty or ytick=\empty for a false flag, hiding
 * that axis's tick labels. For xlabel "x", ylabel null, xline true and yline false it writes
 * "[xlabel=x,ytick=\empty]". When both labels are null it returns before the flags are read.
 */
private static void printxylabels_Scatter(PrintStream s, String xlabel, String ylabel, boolean xline, boolean yline)
{
    if(xlabel == null && ylabel == null){
        s.println();
        return;
    }
    s.print("[");
    if(xlabel != null && ylabel != null)
        s.print("xlabel=" + xlabel + ",ylabel=" + ylabel);
    else if(xlabel != null) s.print("xlabel=" + xlabel);
    else s.print("ylabel=" + ylabel);
    if (!xline) s.print(",xtick=\\empty");
    if(!yline) s.print(",ytick=\\empty");
    s.println("]");
}

/**
 * Three-axis form of the label writer. The first present label opens the list, later labels are
 * prefixed with a comma, and each false flag then adds its tick suppression. With only zlabel "z"
 * and all flags true it writes "[zlabel=z]".
 */
private static void printxyzlabels_Scatter(PrintStream s, String xlabel, String ylabel, String zlabel, boolean xline, boolean yline, boolean zline)
{
    if(xlabel == null && ylabel == null && zlabel == null){
        s.println();
        return;
    }
    s.print("[");
    if(xlabel != null) {
	s.print("xlabel=" + xlabel);
	if(ylabel != null) s.print(",ylabel=" + ylabel);
	if(zlabel != null) s.print(",zlabel=" + zlabel);
    }
    else if(ylabel != null) {
	s.print("ylabel=" + ylabel);
	if(zlabel != null) s.print(",zlabel=" + zlabel);
    }
    else s.print("zlabel=" + zlabel);

    if (!xline) s.print(",xtick=\\empty");
    if(!yline) s.print(",ytick=\\empty");
    if(!zline) s.print(",ztick=\\empty");
    s.println("]");
}

    /**
     * Draws each x[i], a list of {x, y} points, as its own marks-only series styled by MARKS3
     * entry i, with tick labels kept on both axes.
     */
    public static void 
    scatter2D
        (String where, String caption, String[] clArgs,
         double[][][] x,
         String[] name, 
         String xlabel, String ylabel,
         String head, String tail)
    {
     PrintStream s = getPrintStream(where);
     scatter2D(s, caption, clArgs, x, MARKS3,  name, xlabel, ylabel, true, true, head, tail);
     if(!where.equals("-")) s.close();
    }


/**
 * Only the first point of each non-empty series is checked: each series must hold {x, y} pairs.
 * An empty series, such as a class label that no point has, is drawn with no points.
 */
private static void scatter2D(PrintStream s, 
			      String caption,  String[] args, 
			      double[][][] x, String[] style, String[] name,  String xlabel,
                               String ylabel,
			      boolean xline, boolean yline,
			      String head, String tail)
{
    printHead(s, caption, args, head);
        s.println("\\begin{center}");
        s.println("\\begin{tikzpicture}");
        s.print("\\begin{axis}");
        printxylabels_Scatter(s, xlabel, ylabel, xline, yline);
        int n = x.length;
        for(int i = 0; i < n; i++){
	    int m = (x[i].length > 0) ? x[i][0].length : 2;  // dimension of point;
	    if (m != 2) {Errors.errexit("can only do 2D scatter plots here");}
	    addplotScatter(s, style[i], x[i]);
        }
        needLegend(s, name);
        s.println("\\end{axis}");
        s.println("\\end{tikzpicture}");
        s.println("\\end{center}\n");
	printTail(s, tail);


    }

    /**
     * Draws each x[i], a list of {x, y, z} points, as its own marks-only series in a 3D axis,
     * styled by MARKS3 entry i, with ticks kept on all three axes.
     */
    public static void scatter3D(String where, String caption, 
			         String[] args, 
                                 double[][][] x,
			      String[] name, String xlabel,
                               String ylabel, String zlabel,
			      String head, String tail)
{
     PrintStream s = getPrintStream(where);
     scatter3D(s, caption, args, x, MARKS3,  name, xlabel, ylabel, zlabel, true, true, true, head, tail);
     if(!where.equals("-")) s.close();
    }


/**
 * Same document layout as scatter2D, but each non-empty series is checked through its first point
 * for three coordinates and drawn with addplotScatter3D. An empty series is again drawn with no
 * points.
 */
private static void scatter3D(PrintStream s, 
			      String caption,  String[] args, 
			      double[][][] x, String[] style, String[] name,  String xlabel,
                               String ylabel, String zlabel,
			      boolean xline, boolean yline, boolean zline,
			      String head, String tail)
{
    printHead(s, caption, args, head);
        s.println("\\begin{center}");
        s.println("\\begin{tikzpicture}");
        s.print("\\begin{axis}");
        printxyzlabels_Scatter(s, xlabel, ylabel, zlabel, xline, yline, zline);
        int n = x.length;
        for(int i = 0; i < n; i++){
	    int m = (x[i].length > 0) ? x[i][0].length : 3;  // dimension of point;
	    if (m != 3){Errors.errexit("can only do 3D scatter plots here");}
	    addplotScatter3D(s, style[i], x[i]);
        }
        needLegend(s, name);
        s.println("\\end{axis}");
        s.println("\\end{tikzpicture}");
        s.println("\\end{center}\n");
	printTail(s, tail);
    }


/**
 * Groups labelled rows into one 3D series per class: row i of x goes to class y[i], and its
 * features f1, f2 and f3 become the point's x, y and z. scatter3D then draws the grouped series,
 * so series c, legend name c and MARKS3 style c all refer to class c.
 */
public static void scatterThree(String where, String caption, 
                                String[] args, double[][] x, int[] y,
				int f1, int f2, int f3,
                                String[] name, 
                                String xlabel,
                                String ylabel, String zlabel,
                                String head, String tail)
{
    int N = x.length;  // n points
    // The feature count comes from row 0, so x must hold at least one row, and every row must
    // reach the largest feature index.
    int n = x[0].length; // n features
    if(y.length != N){Errors.errexit("incompatible Xt, L");}
    // Indices at or beyond the column count of row 0 are reported with all their values before any
    // grouping starts.
    if(f1 >= n || f2 >= n || f3 >= n){
	Errors.errexit("f1=" + f1 + " f2=" + f2 + " f3=" + f3 + " n=" + n);
    }
    int maxcl = 0;
    for(int i = 0; i < N; i++){if (y[i]>maxcl) maxcl=y[i];}
    // maxcl starts at 0, so C is at least 1 even when every label is 0.
    int C = maxcl+1;  // n classes is max class +1 since classes start at 0
    int[] ps = new int[C];   // n points in class c
    // Labels must be non-negative; a negative label throws at this index. A label from 0 to the
    // maximum that no point has gives an empty series: for y = {0, 2, 2}, C = 3 and ps = {1, 0, 2},
    // so class 1 is an empty series.
    for(int i = 0; i < N; i++){ps[y[i]]++;}
    // Each class gets an array sized to its count, so the fill loop below never has to grow
    // anything.
    double[][][] xs = new double[C][][];  
    for(int c = 0; c < C; c++){xs[c] = new double[ps[c]][3];}
    // pp holds the next free slot of each class. After the loop pp equals ps, so every allocated
    // slot is filled: for y = {0, 2, 2} the rows land in xs[0][0], xs[2][0] and xs[2][1], in input
    // order.
    int[] pp = new int[C];				
    for(int i = 0; i < N; i++){
	int c = y[i]; 
	double[] z = x[i];    
	double dx1 = z[f1];
	double dx2 = z[f2];
	double dx3 = z[f3];
	double[] ztilde = xs[c][pp[c]++];
	ztilde[0] = dx1;
	ztilde[1] = dx2;
	ztilde[2] = dx3;
    }
    // Calls the file-writing scatter3D, which opens the destination and closes it.
    scatter3D(where, caption, args, xs, name, xlabel, ylabel, zlabel, head, tail);
    }


/**
 * Two-feature form of scatterThree with the same rules: labels from 0 up, and feature indices
 * below the column count of row 0.
 */
public static void scatterTwo(String where, String caption, 
                                String[] args, double[][] x, int[] y,
				int f1, int f2,
                                String[] name, 
                                String xlabel,
                                String ylabel,
                                String head, String tail)
{
    int N = x.length;  // n points
    int n = x[0].length; // n features
    if(y.length != N){Errors.errexit("incompatible Xt, L");}
    // Same bound check as scatterThree, for the two selected features.
    if(f1 >= n || f2 >= n){Errors.errexit("f1=" + f1 + " f2=" + f2 + " n=" + n);}
    int maxcl = 0;
    for(int i = 0; i < N; i++){if (y[i]>maxcl) maxcl=y[i];}
    int C = maxcl+1;  // n classes is max class +1 since classes start at 0
    int[] ps = new int[C];   // n points in class c
    // Same two-pass grouping as scatterThree: first count the points per class, then let each row
    // fill the next slot of its class, keeping the rows within a class in input order.
    for(int i = 0; i < N; i++){ps[y[i]]++;}
    double[][][] xs = new double[C][][];  
    for(int c = 0; c < C; c++){xs[c] = new double[ps[c]][2];}
    int[] pp = new int[C];				
    for(int i = 0; i < N; i++){
	int c = y[i]; 
	double[] z = x[i];    
	double dx1 = z[f1];
	double dx2 = z[f2];
	double[] ztilde = xs[c][pp[c]++]; 
	ztilde[0] = dx1; 
	ztilde[1] = dx2;
    }
    // The grouped series go to scatter2D, whose per-series check passes because every point built
    // here has exactly two entries.
    scatter2D(where, caption, args, xs, name, xlabel, ylabel, head, tail);
    }


/**
 * Groups scalar values by integer class label, one series per class from 0 up to the largest
 * label, and draws them with scatter1D on a single line. Labels must be non-negative. With x =
 * {0.5, 1.5, 2.5} and y = {1, 0, 1}, the series are {1.5} and {0.5, 2.5}.
 */
public static void scatterOne(String where, String caption, 
                                String[] args, double[] x, int[] y,
                                String[] name, String xlabel,
                                String ylabel,
                                String head, String tail)
{
    // Unlike the multi-feature forms, an empty x is allowed here: C becomes 1 and a single empty
    // series is drawn.
    int N = x.length;  // n points
    if(y.length != N){Errors.errexit("incompatible y, L");}
    int maxcl = 0;
    for(int i = 0; i < N; i++){if (y[i]>maxcl) maxcl=y[i];}
    int C = maxcl+1;  // n classes is max class +1 since classes start at 0
    int[] ps = new int[C];   // n points in class c
    for(int i = 0; i < N; i++){ps[y[i]]++;}
    double[][] xs = new double[C][];  
    for(int c = 0; c < C; c++){xs[c] = new double[ps[c]];}
    int[] pp = new int[C];				
    for(int i = 0; i < N; i++){
	int c = y[i]; 
	double dx =  x[i];
	// pp[c] advances after each write, so values of one class keep their input order.
	xs[c][pp[c]++] = dx;
    }
    scatter1D(where, caption, args, xs, name, xlabel, ylabel, head, tail);
    }

    /**
     * Demonstration entry point. It writes two sample documents into the working directory,
     * junks.tex with two 2D series and junks1.tex with three 1D series, and lists the program's
     * own arguments as the command line.
     */
    public static void main(String[] args)
    {
	// Only xlabel is given, so the axis options are "[xlabel=xlabel]" and no head or tail text is
	// added.
	scatter2D
	    ("junks.tex",
		"PlotLatex", 
		args,
                new double[][][]  
			{{{1,1},{2,2},{3,3}},
		         {{1,2},{2,2},{3,2},{4,2}}},
		new String[]{"a", "b"},
                		"xlabel",
                                null,
                                null,
                null);


	// Here ylabel is null but xlabel is set, so the options become "[xlabel=xlabel,ytick=\empty]".
	// The three rows land on the line y = 0 with MARKS3's first three styles.
	scatter1D
	("junks1.tex",
		"PlotLatex", 
		args,
                new double[][] 
			{{1,2,3,4},{1,1.5,2},
		      {2,2.1, 2.2,2.3,2.4, 2.5}},
		new String[]{"a", "b", "c"},
                "xlabel",
                 null,
                 null,
                null);
    }

}
