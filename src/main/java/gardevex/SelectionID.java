package gardevex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Scanner;

/** Selection objects are arrays of IDs into a dataFile
 */


public class SelectionID {

  static public void write(String filename, int[] selection) {write(filename, selection, null, null);}
  static public void write(String filename, int[] selection, String comment) {write(filename, selection, null, comment);}
  static public void write(String filename, int[] selection, String[] commentArray) {write(filename, selection, commentArray, null);}

 // write an array of indices to a file

  static public void write(String filename, int[] selection, String[] commentArray, String comment) {
    PrintStream O = null;
    try {
      O = new PrintStream(new File(filename));
    }
    catch (Exception e) {
      Errors.errexit(e, "can't write to "+filename);
    }

    // Comment lines start with #, which read_as_list strips.
    if (commentArray != null) O.println("#" + SelectionID.concat(commentArray));
    if ( comment != null) O.println("#" + comment);

    // A null selection writes only the comment lines, which read back as an empty array. A
    // non-null selection must hold at least one id.
    if (selection == null) {
      O.close();
      return;
    }

    O.print("" + selection[0]);
    for (int i=1; i<selection.length; i++) {
      // All ids go on one line.
      O.print(" " + selection[i]); // Need space so partner can use Scanner with ws delimeter
    }

    O.println();
    O.close();
  }

  // Read the selection as a list and then return the array
  // return null for non-existent file

  static public int[] read(String filename) {
    ArrayList<Integer> items = SelectionID.read_as_list(Path.fix(filename));
    // A missing file yields null.
    if (items == null) return null;
    int[] selection = new int[items.size()];
    for (int i=0; i<selection.length; i++) selection[i] = items.get(i);
    return selection;
  }

  /** Format input selectionID file as (N/k by k) 
  */

  static public int [][] read_k_safe  (String filename, int k) {
    // The file must exist, because read returns null otherwise.
    int[] items = read(filename);

    int N = items.length;
    // For example, 9 ids with k = 3 give 3 rows, while 10 ids stop with an error.
    if (N % k != 0) {
      Errors.errexit("size " + items.length + " cannot be partitioned into chunks of size " + k);
    }
    int Nk = N / k;
    int[][] selection = new int[Nk][k];

    for (int i=0; i<N; i++) {
      // Ids fill row by row: id i goes to row i/k, column i%k.
      selection[i/k][i%k] = items[i];
    }

    return selection;
  }

  /** Format input selectionID file as (N/k by k) with last row
      containing (N mod k) elements
  */

  static public int [][] read_k_unsafe(String filename, int k) {
    int[] items = read(filename);

    int N = items.length;
    int Nk = N / k;
    // For example, N = 10 and k = 3 give three rows of 3 plus a last row of 1.
    int Nr = N % k;

    int[][] selection;
    if ( Nr == 0) {
      selection = new int[Nk][k];
    }
    else {
      selection = new int[Nk+1][];
      for (int i=0; i<Nk; i++) selection[i] = new int[k];
      selection[Nk] = new int[Nr];
    }

    for (int i=0; i<N; i++) {
      selection[i/k][i%k] = items[i];
    }

    return selection;
  }


  // Read selection as a list.  Allows for insertion into and out of order

  // return null for non-existent file
  static private ArrayList<Integer> read_as_list(String filename) {
    ArrayList<Integer> selection = new ArrayList<Integer>();

    Scanner I = null;
    try {
      I = new Scanner(new File(filename));
    }
    catch (FileNotFoundException e) {
      return null;
    }

    while (I.hasNextLine()) {
      String line = I.nextLine();

      // Anything after #, % or ! is dropped. A line that starts with one of these leaves "", which
      // yields no ids.
      String uline = line.split("[#%!]", -1)[0];  // remove comment
      String[] tokens = uline.split("[\\s,]+"); // whitespace or comma

      for (String token: tokens) {
        // Leading separators produce an empty first token, which is skipped here.
        if (token.length() == 0) continue; 
        // Ids are kept in file order and duplicates are kept. A non-integer token closes the file
        // and throws NumberFormatException.
        try { selection.add( Integer.parseInt(token) ); }
        catch (NumberFormatException e) { I.close(); throw e; }
      }
    }

    I.close();
    return selection;
  }

  static private String concat(String[] list) {
    if (list == null) return null;
    // An empty list gives "", so the written header is a bare "#".
    if (list.length == 0) return "";

    String result = list[0];
    for (int i=1; i<list.length; i++) result += " " + list[i];
    return result;
  }

  static public void main(String[] args) {
    StandardArgs stdargs = new StandardArgs();
    stdargs.add( "help",    "flag", "", "Prints usage help");
    stdargs.add( "sFile",   "String",  null, "filename with the selection");
    stdargs.setArgs("SelectionID", args);

    int[] selection = SelectionID.read(stdargs.stringValue("sFile"));
    Mathematica.println(selection);
  }

}
