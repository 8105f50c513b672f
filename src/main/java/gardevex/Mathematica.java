/*
 * Prints numbers, arrays, lists and DataFile contents to standard output in a brace-delimited list
 * syntax; e.g. a double[] holding 1.0 and 2.5 prints as {1.0, 2.5}. Each element type has a print
 * that writes the value, a println that adds a newline, and labelled variants that print a string
 * first. Multi-dimensional arrays and lists of rows are handed to the one-dimensional printers,
 * and every row but the last ends with a comma and a line break. Null arrays, lists and DataFiles
 * print a marker such as null-v2 instead of braces.
 */
package gardevex;

import java.util.ArrayList;
import java.util.Arrays;

public class Mathematica {

  /**
   * Rewrites the exponent so that Java's scientific form reads as a power of ten: 1.5E-7 prints as
   * 1.5*10^-7, and values without an exponent print unchanged.
   */
  public static void print(final double a) {
    final String aa = Double.toString(a).replaceFirst("E", "*10^");
    System.out.print(aa);
  }

  /**
   * An empty array prints {}; otherwise elements are joined by a comma and a space, each passing
   * through the exponent-rewriting print above.
   */
  public static void print(final double [] a) {
    if (a==null) System.out.print("null-v");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          print(a[i]); System.out.print(", ");
        }
        print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void println(final double [] a) {
    print(a); System.out.println();
  }

  /**
   * Rows are separated by a comma and a line break, so a 2x2 matrix prints {{1.0, 2.0}, on one
   * line and {3.0, 4.0}} on the next.
   */
  public static void print(final double [][] a) {
    if (a==null) System.out.print("null-v2");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          print(a[i]); System.out.println(",");
        }
        print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void println(final double [][] a) {
    print(a); System.out.println();
  }

  /**
   * Each 2D slice is printed in turn, with a comma and a line break between slices.
   */
  public static void print(final double [][][] a) {
    if (a==null) System.out.print("null-v3");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          print(a[i]); System.out.println(",");
        }
        print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void println(final double [][][] a) {
    print(a); System.out.println();
  }

  /**
   * A one-dimensional array stays on the label's line after a space, while the labelled 2D and 3D
   * forms below put the label on a line of its own.
   */
  public static void print(final String x, final  double [] a) {
    System.out.print(x+" "); print(a);
  }

  public static void print(final String x, final  double [][] a) {
    System.out.println(x); print(a);
  }

  public static void print(final String x, final  double [][][] a) {
    System.out.println(x); print(a);
  }

  public static void println(final String x, final  double [] a) {
    System.out.print(x+" "); println(a);
  }

  public static void println(final String x, final  double [][] a) {
    System.out.println(x); println(a);
  }

  public static void println(final String x, final  double [][][] a) {
    System.out.println(x); println(a);
  }

  /**
   * A boxed value goes to PrintStream.print(Object), so a null element prints as null.
   */
  public static void printI(final Integer a) {
    System.out.print(a);
  }

  /**
   * Unlike the array printers, list elements are joined by a bare comma with no space; an empty
   * list prints {}.
   */
  public static void printI(final ArrayList<Integer> a) {
    if (a==null) System.out.print("null-v1");
    else {
      final int K = a.size();
      System.out.print("{");
      for (int i=0; i<K-1; i++) {
        printI(a.get(i)); System.out.print(",");
      }
      if (K>0) printI(a.get(K-1));
      System.out.print("}");
    }
  }

  public static void printlnI(final ArrayList<Integer> a) {
    printI(a); System.out.println();
  }

  public static void printI(final String x, final  ArrayList<Integer> a) {
    System.out.print(x+" "); printI(a);
  }

  public static void printlnI(final String x, final  ArrayList<Integer> a) {
    System.out.print(x+" "); printlnI(a);
  }

  public static void print(final String x, final  int [] a) {
    System.out.print(x+" "); print(a);
  }

  /**
   * This labelled int[][] print keeps the label on the first row's line, whereas println with an
   * int[][] gives the label its own line.
   */
  public static void print(final String x, final  int [][] a) {
    System.out.print(x+" "); print(a);
  }

  public static void print(final String x, final  int [][][] a) {
    System.out.println(x); print(a);
  }

  public static void println(final String x, final  int [] a) {
    System.out.print(x+" "); println(a);
  }

  public static void println(final String x, final  int [][] a) {
    System.out.println(x); println(a);
  }

  public static void println(final String x, final  int [][][] a) {
    System.out.println(x); println(a);
  }

  /**
   * int elements are printed by string concatenation, with no exponent rewriting.
   */
  public static void print(final int [] a) {
    if (a==null) System.out.print("null-v");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          System.out.print(a[i]+", ");
        }
        System.out.print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void println(final int [] a) {
    print(a); System.out.println();
  }

  public static void print(final int [][] a) {
    if (a==null) System.out.print("null-v2");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          print(a[i]); System.out.println(",");
        }
        print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void println(final int [][] a) {
    print(a); System.out.println();
  }

  public static void print(final int [][][] a) {
    if (a==null) System.out.print("null-v3");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          print(a[i]); System.out.println(",");
        }
        print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void println(final int [][][] a) {
    print(a); System.out.println();
  }

  /**
   * Goes through Double.toString, so exponents keep the E form here, unlike print(double).
   */
  public static void printD(final Double a) {
    System.out.print(a);
  }

  public static void printD(final ArrayList<Double> a) {
    if (a==null) System.out.print("null-v1");
    else {
      final int K = a.size();
      System.out.print("{");
      for (int i=0; i<K-1; i++) {
        printD(a.get(i)); System.out.print(",");
      }
      if (K>0) printD(a.get(K-1));
      System.out.print("}");
    }
  }

  public static void printlnD(final ArrayList<Double> a) {
    printD(a); System.out.println();
  }

  public static void printD(final String x, final  ArrayList<Double> a) {
    System.out.print(x+" "); printD(a);
  }

  public static void printlnD(final String x, final  ArrayList<Double> a) {
    System.out.print(x+" "); printlnD(a);
  }

  /**
   * The list's rows are gathered into a double[][] by toArray and printed by the 2D formatter, so
   * the output matches a double[][] holding the same rows.
   */
  public static void print(final ArrayList<double []> a) {
    if (a==null) System.out.print("null-v2");
    else {
      print(a.toArray(new double [0][0]));
    }
  }

  public static void print(final String x, final  ArrayList<double []> a) {
    System.out.print(x+" "); print(a);
  }

  public static void println(final ArrayList<double []> a) {
    print(a); System.out.println();
  }

  public static void println(final String x, final  ArrayList<double []> a) {
    System.out.print(x+" "); println(a);
  }

  public static void printi(final ArrayList<int []> a) {
    if (a==null) System.out.print("null-v2");
    else {
      print(a.toArray(new int [0][0]));
    }
  }

  public static void printlni(final String x, final  ArrayList<int []> a) {
    System.out.print(x+" "); printi(a); System.out.println();
  }

  /**
   * Elements go through printlnD, so they are joined without spaces and keep the E form for
   * exponents.
   */
  public static void println(final Double [] a) {
    printlnD(new ArrayList<Double>(Arrays.asList(a)));
  }

  public static void println(final String x, final Double [] a) {
    printlnD(x, new ArrayList<Double>(Arrays.asList(a)));
  }

  /**
   * Strings are written without quotes and joined by a bare comma, so an element that itself
   * contains a comma reads like two elements.
   */
  public static void print(final String [] a) {
    if (a==null) System.out.print("null-v");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          print(a[i]); System.out.print(",");
        }
        print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  /**
   * No space is inserted between the label and the opening brace here, nor in the labelled boolean
   * and DataFile print forms.
   */
  public static void print(final String x, final  String [] a) {
    System.out.print(x); print(a);
  }

  public static void println(final String [] a) {
    print(a); System.out.println();
  }

  public static void println(final String x, final String [] a) {
    System.out.print(x+" "); print(a); System.out.println();
  }

  /**
   * Kept private so that print(String[]) writes each element as is.
   */
  private static void print(final String a) {
    System.out.print(a);
  }

  public static void print(final boolean [] a) {
    if (a==null) System.out.print("null-v");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          print(a[i]); System.out.print(",");
        }
        print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void print(final String x, final  boolean [] a) {
    System.out.print(x); print(a);
  }

  public static void println(final boolean [] a) {
    print(a); System.out.println();
  }

  public static void println(final String x, final  boolean [] a) {
    System.out.print(x+" "); print(a); System.out.println();
  }

  /**
   * Booleans print as single letters, t for true and f for false, e.g. {t,f}.
   */
  private static void print(final boolean a) {
    if (a) System.out.print("t");
    else System.out.print("f");
  }

  /**
   * The whole DataFile is converted with toMatrix and printed as a double matrix, so the output
   * shows whatever rows toMatrix returns.
   */
  public static void print(final DataFile a) {
    if (a==null) System.out.print("null-v");
    else {
      final double [][] asDouble = a.toMatrix();
      print(asDouble);
    }
  }

  public static void print(final String x, final DataFile a) {
    System.out.print(x); print(a);
  }

  public static void println(final DataFile a) {
    print(a); System.out.println();
  }

  public static void println(final String x, final DataFile a) {
    System.out.print(x+" "); println(a);
  }

  public static void printB(final Byte a) {
    System.out.print(a);
  }

  /**
   * Byte lists use the same bare-comma layout as the Integer and Double lists.
   */
  public static void printB(final ArrayList<Byte> a) {
    if (a==null) System.out.print("null-v1");
    else {
      final int K = a.size();
      System.out.print("{");
      for (int i=0; i<K-1; i++) {
        printB(a.get(i)); System.out.print(",");
      }
      if (K>0) printB(a.get(K-1));
      System.out.print("}");
    }
  }

  public static void printlnB(final ArrayList<Byte> a) {
    printB(a); System.out.println();
  }

  public static void printB(final String x, final  ArrayList<Byte> a) {
    System.out.print(x+" "); printB(a);
  }

  public static void printlnB(final String x, final  ArrayList<Byte> a) {
    System.out.print(x+" "); printlnB(a);
  }

  /**
   * Labelled byte printers mirror the int ones: the label shares a line for print of 1D and 2D
   * arrays and for println of 1D, and gets its own line for print of 3D and for println of 2D and
   * 3D.
   */
  public static void print(final String x, final  byte [] a) {
    System.out.print(x+" "); print(a);
  }

  public static void print(final String x, final  byte [][] a) {
    System.out.print(x+" "); print(a);
  }

  public static void print(final String x, final  byte [][][] a) {
    System.out.println(x); print(a);
  }

  public static void println(final String x, final  byte [] a) {
    System.out.print(x+" "); println(a);
  }

  public static void println(final String x, final  byte [][] a) {
    System.out.println(x); println(a);
  }

  public static void println(final String x, final  byte [][][] a) {
    System.out.println(x); println(a);
  }

  /**
   * Bytes print as signed decimal values from -128 to 127, joined by a comma and a space.
   */
  public static void print(final byte [] a) {
    if (a==null) System.out.print("null-v");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          System.out.print(a[i]+", ");
        }
        System.out.print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void println(final byte [] a) {
    print(a); System.out.println();
  }

  public static void print(final byte [][] a) {
    if (a==null) System.out.print("null-v2");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          print(a[i]); System.out.println(",");
        }
        print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void println(final byte [][] a) {
    print(a); System.out.println();
  }

  /**
   * Each 2D slice goes on its own lines, as in the int and double 3D printers.
   */
  public static void print(final byte [][][] a) {
    if (a==null) System.out.print("null-v3");
    else {
      System.out.print("{");
      if (a.length>0) {
        for (int i=0; i<a.length-1; i++) {
          print(a[i]); System.out.println(",");
        }
        print(a[a.length-1]);
      }
      System.out.print("}");
    }
  }

  public static void println(final byte [][][] a) {
    print(a); System.out.println();
  }

}
