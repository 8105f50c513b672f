package gardevex;

import java.util.ArrayList;

/**
 * Reads a text file of numbers, one row per line, separated by
 * whitespace or commas, into a two-dimensional array.
 * All rows must have the same length.
 */
public class ImportDiskArray extends IOArray {
    
 public ImportDiskArray(String filename) {
      MyRead mr = new MyRead(filename);
      String s = null;
      ArrayList p = new ArrayList();
      do {
          if ((s = mr.getLine('#')) != null)
            p.add(oneline(s));
        } while (s != null);
        int M = p.size();
        double [][] rc = new double[M][];
        // Row 0 sets the required width. A file with no data lines leaves p empty, and get(0)
        // throws.
        int L = ((double [])p.get(0)).length;
        for (int i=0; i<M; i++) {
             rc[i] = (double[])p.get(i);
             if (rc[i].length != L)
                Errors.errexit("not a rectangular array. "+
                             "Row 0 is of length "+L+"\n"+
                             "Row "+i+" is of length "+rc[i].length);
        }
        load(rc); //read the data into the store
    }

   private static double [] oneline(String s) {
      // Trimming first keeps leading whitespace from producing an empty first token. Example: "1,
      // 2 3" gives 1,2,3. A non-number throws NumberFormatException.
      String [] sa = s.trim().split("[\\s,]+");
      int L = sa.length;
      double [] dd = new double[L];
      for (int i=0; i<L; i++)
           dd[i] = Double.parseDouble(sa[i]);
      return dd;
   }


}
