/*
 * Parses a data-file argument of the form name~key=value~... into static fields, which each parse
 * resets, and hands them to CropDataFile for straight, transpose or combined reading. It also
 * prepends ones as a bias row or column and classifies file names by their extension.
 */
package gardevex;

import java.util.ArrayList;

public class DataFile_cmdline {
  private static String filename=null;
  private static String range_rows = null;
  private static String range_cols = null;

  private static void set_defaults() { filename = null; range_rows = null; range_cols = null;}
  /**
   * "d.transpose~range_rows=0-4" gives filename "d.transpose", range_rows "0-4" and range_cols
   * null. Keys match ignoring case, and a value containing '=' splits into more than two parts and
   * is rejected.
   */
  private static void parse(String it) {
    set_defaults();
    String[] v0 = it.split("~");
    filename = v0[0].trim();
    for (int i = 1; i < v0.length; i++) {
      String item = v0[i].trim();
      String[] z = item.split("=");
      if (z.length != 2) { Errors.errexit("Illegal DataFile_cmdline option format: " + item + ". Expecting key=value"); }
      String k = z[0], v = z[1];
      if (k.equalsIgnoreCase("range_rows")) { range_rows = v; } else
      if (k.equalsIgnoreCase("range_cols")) { range_cols = v; } else
      { Errors.errexit("unknown option " + k + ". known options are: range_rows range cols "); }
    }
  }

  public static Object[] read_straight(String it, ArrayList<DataFile> DF_arr) {
    parse(it);
    return CropDataFile.read_straight(filename, range_rows, range_cols, DF_arr);
  }

  public static Object[] read_transpose(String it, ArrayList<DataFile> DF_arr) {
    parse(it);
    return CropDataFile.read_transpose(filename, range_rows, range_cols, DF_arr);
  }

  public static Object[] read_straight_transpose(String it, ArrayList<DataFile> DF_arr) {
    parse(it);
    return CropDataFile.read_straight_transpose(filename, range_rows, range_cols, DF_arr);
  }

  /**
   * Translates indices through mapping: x={0,2} with mapping={5,7,9} gives {5,9}. A null mapping
   * returns x itself.
   */
  public static int[] to_range(int[] x, int[] mapping) {
    if (mapping == null) { return x; }
    int k = x.length, y[] = new int[k];
    for (int i = 0; i < k; i++) { y[i] = mapping[x[i]]; }
    return y;
  }

  /**
   * Prepends a row of ones as long as the first row, reusing the existing row arrays; an empty X
   * gives a single empty row.
   */
  private static double[][] add_bias_transpose(double[][] X) {
    int r = X.length;
    double[][] Y = new double[r+1][];
    for (int i = 0; i < r; i++) { Y[i+1] = X[i]; }
    int c = (r == 0) ? 0 : X[0].length;
    double[] Y_0 = new double[c];
    for (int j = 0; j < c; j++) { Y_0[j] = 1; }
    Y[0] = Y_0;
    return Y;
  }

  public static DataFile add_bias_transpose(DataFile X) { return DataFileCreate.create_tmp(add_bias_transpose(X.toMatrix()), "bias added"); }


  /**
   * Transposing, adding a row and transposing back puts the ones in column 0.
   */
  public static DataFile add_bias_straight(DataFile X) {
    return DataFileCreate.create_tmp(
     Linalg.transpose(add_bias_transpose(
             Linalg.transpose(X.toMatrix())
                     )
     )
    , "bias added");
  }
  /**
   * Returns the text after the last dot: "a.b.t" gives "t", and a name with no dot gives "".
   */
  private static String extension(String s) {
    if (!s.contains(".")) { return ""; }
    return s.substring( s.lastIndexOf('.')+1, s.length());
  }

  public static boolean is_transpose(String filename) {
    String x = extension(filename);
    return x.equalsIgnoreCase("transpose") || x.equalsIgnoreCase("t");
  }

  public static boolean is_straight(String filename) {
    String x = extension(filename);
    return x.equalsIgnoreCase("straight") || x.equalsIgnoreCase("s");
  }


  public static void main(String[] args) {
    ArrayList<DataFile> DF_arr = new ArrayList<>();
    try {
      // res holds the DataFile, then the row and column ranges as int arrays.
      Object[] res = read_straight(args[0], DF_arr);
      DataFile X = (DataFile) res[0];
      int[] range_rows = (int[]) res[1], range_cols = (int[]) res[2];
      System.out.println("X.rows=" + X.rows());
      System.out.println("X.cols=" + X.cols());
      Mathematica.println("range_rows=", range_rows);
      Mathematica.println("range_cols=", range_cols);
    } finally {
      // Runs even if reading throws, so whatever read_straight added to DF_arr still reaches
      // temporary_purge.
      DataFile.temporary_purge(DF_arr);
    }
  }//end of main

  public static String explain(String u) {
    return "DataFile followed by options separated by ~.\n"
            +" Ex1: "+u+".straight"
            +" Ex2: "+u+".transpose~range_rows=0-4~range_cols=1-end1";
  }

}
