package gardevex;

import java.util.ArrayList;

public class CropDataFile
{
   /**
    * Passed to every transpose call.
    */
   private static  int PASSES = 1;

   /**
    * Returns X itself, not a copy, when range_rows is null. Callers compare references to decide
    * whether an intermediate may be purged. A newly made subset is recorded in temps.
    */
   private static DataFile crop_rows(DataFile X, 
                                     String range_rows, ArrayList<DataFile> temps)
   { 
     if (X == null) return null;
     if (range_rows == null) return X;
     else 
     {
        DataFile X_rows = 
            DataFileSubsets.DataFile_subset_of_selection(X, null, range_rows, "crop rows", temps);
        if (temps != null) temps.add(X_rows);
        return X_rows;
     }
   }
 
   /**
    * Columns are cropped as rows of the transpose, which is then transposed back, so two
    * temporary transposes are made.
    */
   private static DataFile crop_cols(DataFile X, 
                                     String range_cols, ArrayList<DataFile> temps)
   { 
     if (X == null) return null;
     if (range_cols == null) return X;
     else 
     {
        DataFile Xt, Xt_range_cols, X_range_cols;
        Xt = DataFileTranspose.tmp_transposed(X, PASSES);
        Xt_range_cols = crop_rows(Xt, range_cols, temps);
        // Purge only when cropping made a new file. If crop_rows returned Xt itself, purging it
        // would destroy the input of the next step.
        if (Xt != Xt_range_cols) Xt.temporary_purge();
        X_range_cols = DataFileTranspose.tmp_transposed(Xt_range_cols, PASSES); 
        if (Xt_range_cols != X_range_cols) Xt_range_cols.temporary_purge(); 
        if (temps != null) temps.add(X_range_cols);
        return X_range_cols;
     }
   }

   /**
    * The result is straight. The intermediate row crop is purged unless it is the returned file.
    */
   private static DataFile crop_straight_straight(DataFile X, 
                                                  String range_rows, String range_cols, ArrayList<DataFile> temps)
   { 
     if (X == null) return null;
     DataFile X_rows = crop_rows(X, range_rows, temps);
     DataFile X_rows_cols = crop_cols(X_rows, range_cols, temps);
     if (X_rows != X_rows_cols) X_rows.temporary_purge(); 
     if (temps != null) temps.add(X_rows_cols);
     return X_rows_cols;
   }
   
   /**
    * The result is transposed. After the rows are cropped, the rows of the transpose are the
    * original columns, so crop_rows applies range_cols. This takes one transpose instead of the
    * two in crop_cols.
    */
   private static DataFile crop_straight_transpose(DataFile X, 
                                                  String range_rows, String range_cols, ArrayList<DataFile> temps)
   { 
     if (X == null) return null;
     DataFile X_rows = crop_rows(X, range_rows, temps);
     DataFile Xt_rows = DataFileTranspose.tmp_transposed(X_rows, PASSES);
     if (X_rows != Xt_rows) X_rows.temporary_purge();
     DataFile Xt_rows_cols = crop_rows(Xt_rows, range_cols, temps);
     if (Xt_rows != Xt_rows_cols) Xt_rows.temporary_purge(); 
     if (temps != null) temps.add(Xt_rows_cols);
     return Xt_rows_cols;
   }
   
   /**
    * Xt is stored transposed, so its rows are the logical columns. Swapping the ranges and going
    * through crop_straight_transpose yields a straight result.
    */
   private static DataFile crop_transpose_straight(DataFile Xt, 
                                                   String range_rows, String range_cols, ArrayList<DataFile> temps)
   { 
     return crop_straight_transpose(Xt, range_cols, range_rows, temps); 
   }

   /**
    * Swapped ranges on the stored transpose; the result stays transposed.
    */
   private static DataFile crop_transpose_transpose(DataFile Xt, 
                                                    String range_rows, String range_cols, ArrayList<DataFile> temps)
   { 
     return crop_straight_straight(Xt, range_cols, range_rows, temps);
   }

   private static Object[] read(boolean is_Xt_straight, String fname_X, String range_rows, String range_cols, ArrayList<DataFile> temps)
   { 
     if (fname_X == null) return null;
     int rows, cols; 
     DataFile X = DataFile.create(Path.fix(fname_X));
     if (X==null) return null;

     DataFile X_range_rows_range_cols;
     boolean is_X_straight;

     // A file name marked neither way falls back to straight with a warning.
     if (DataFile_cmdline.is_transpose(fname_X)) is_X_straight = false;
     else 
     if (DataFile_cmdline.is_straight(fname_X)) is_X_straight = true;
     else { Errors.errprnt(fname_X + " assumed to contain straight DataFile");
            is_X_straight = true; }

     // rows and cols are the sizes of the straight matrix, swapped for a transposed file, so the
     // selections below are measured against the logical matrix.
     if (is_X_straight) 
         { rows = X.rows(); cols = X.cols(); }
     else 
         { cols = X.rows(); rows = X.cols(); }
     
     if (is_X_straight && is_Xt_straight)
         X_range_rows_range_cols = crop_straight_straight(X, range_rows, range_cols, temps);
     else 
       if (is_X_straight && !is_Xt_straight) 
        X_range_rows_range_cols = crop_straight_transpose(X, range_rows, range_cols, temps);
     else 
       if (!is_X_straight && is_Xt_straight)
        X_range_rows_range_cols = crop_transpose_straight(X, range_rows, range_cols, temps);
     else  // !is_X_straight && !is_Xt_straight
        X_range_rows_range_cols = crop_transpose_transpose(X, range_rows, range_cols, temps);

     int[] map_rows = null; 

     // "0-end1" means all rows, so no map is built. The crop above still runs for it.
     if (range_rows != null && !range_rows.equals("0-end1")) // map_rows contains row indices of returned X
          map_rows = RangeList.selection(range_rows, rows);
     
     int[] map_cols = null;

     if (range_cols != null && !range_cols.equals("0-end1")) // map_cols contains column indices of returned X
          map_cols = RangeList.selection(range_cols, cols);
     return new Object[] {X_range_rows_range_cols, map_rows, map_cols}; 
   }

   /** Reads in a data file, applies range_rows, range_cols and returns it straight.
       @param fname_X An optional character string specifying the DataFile to process. fname_X == null if none.
       @param range_rows An optional character string in the NR form 0-end2 used to select rows of the returned column data.
       @param range_cols An optional character string in the NR form 0-end2 used to select columns of the returned column data.

 * @return null if fname_X is null or the file cannot be read, else an Object array:
       0: X_range_rows_range_cols, a DataFile obtained from X by selecting rows range_rows 
          and selecting columns range_cols out of these rows. A file whose name marks it as
          transposed is transposed accordingly; a file not marked either way is assumed straight.
          If range_rows (or range_cols) == null then all rows (or columns) are kept.
       1: map_rows: the indices of rows selected by range_rows, or null if range_rows is null or "0-end1".
       2: map_cols: the indices of columns selected by range_cols, as in rows case.
      */
   public static Object[] read_straight(String fname_X, String range_rows, String range_cols, ArrayList<DataFile> temps)
   { 
      return read(true, fname_X, range_rows, range_cols, temps);
   }

   /** Same as read_straight(), but the returned DataFile is transposed. */
   public static Object[] read_transpose(String fname_X, String range_rows, String range_cols, ArrayList<DataFile> temps)
   { 
      return read(false, fname_X, range_rows, range_cols, temps);
   }

   /** Reads in a data file, applies range_rows, range_cols and then returns the file straight and transposed. 
       @param fname_X An optional character string specifying the input DataFile. 
       If null, null is returned.
       @param range_rows An optional character string used to select rows of the returned column data.
       @param range_cols see range_rows.
       @return An Object array:
           0  Xs the data matrix selected by range_rows and range_cols, straight
           1  Xt The data matrix transposed. This is one additional copy of Xs
           2  map_rows Indices of rows of original corresponding to rows of
              Xs and Xt, or null if all rows are used
           3  map_cols, indices of columns of original corresponding to columns of
              Xs and Xt, or null if all columns are used
    */
    public static Object[] read_straight_transpose(String fname_X, String range_rows, String range_cols, ArrayList<DataFile> temps)
    { 
      if (fname_X == null) return null;
      DataFile Xs = null;
      DataFile Xt = null;
      Object[] xx = null;
      // The copy read matches the orientation the file name marks, and the other is made by one
      // transpose. Both go into temps so the caller's purge frees them.
      if (DataFile_cmdline.is_transpose(fname_X)) 
       { xx = read_transpose(fname_X, range_rows, range_cols, temps);
         if (xx == null) return null; // the file cannot be read
         Xt = (DataFile) xx[0];   
         Xs = DataFileTranspose.tmp_transposed(Xt, PASSES); // straight copy of Xt
         if (temps != null) temps.add(Xs);
       }
      else 
        { xx = read_straight(fname_X, range_rows, range_cols, temps);
         if (xx == null) return null;
         Xs = (DataFile) xx[0];
         Xt  = DataFileTranspose.tmp_transposed(Xs, PASSES); // transposed copy
         if (temps != null) temps.add(Xt); 
       }
      // For an unmarked file read() prints its own warning as well, so two warnings appear.
      if (!DataFile_cmdline.is_transpose(fname_X) && 
          !DataFile_cmdline.is_straight(fname_X)) 
               Errors.errprnt("DataFile " + fname_X + " is assumed to be straight");
      return new Object[] {Xs, Xt, xx[1], xx[2]}; 
    }

   /** Test example  
       java CropDataFile -X Xt.nr_R -range_rows 0-end2  -range_cols 0-end2  
       java CropDataFile {-X Xs.nr_R} -range_rows 0-end2  -range_cols 0-end2  
    */
   public static void main(String[] args)
   { ArrayList temps = new ArrayList();
     // Everything listed in temps is purged in the finally block, also when reading fails.
     try
     { 
       StandardArgs p = new StandardArgs(); // used for testing
       p.add("help", "flag", "", "Prints usage help");
       p.add("X", "String", null, "X.straight or Xt.transpose");
       // The defaults are "0-end1", not null, so the crop path always runs and the maps come back
       // null.
       p.add("range_rows", "String", "0-end1", "RangeList specifying rows of X. Default: all rows");
       p.add("range_cols", "String", "0-end1", "RangeList specifying columns of X. Default: all columns");
       p.setArgs("CropDataFile", args);
      
       String range_rows = p.stringValue("range_rows");
       String range_cols = p.stringValue("range_cols");
       String fname_X = p.stringValue("X");
     
       // Test read_transpose()

         Object[] X_map_rows_map_cols = read_transpose(fname_X, range_rows, range_cols, temps);
         if (X_map_rows_map_cols == null) Errors.errexit("can't read DataFile " + fname_X, temps);
         DataFile Xt = (DataFile) X_map_rows_map_cols[0];
         int[] map_rows_t = (int[]) X_map_rows_map_cols[1];
         int[] map_cols_t = (int[]) X_map_rows_map_cols[2];
         Mathematica.println("Xt=", Xt.toMatrix());
         Mathematica.println("map_rows_t=", map_rows_t);
         Mathematica.println("map_cols_t=", map_cols_t);

       // Test read_straight()

         X_map_rows_map_cols = read_straight(fname_X, range_rows, range_cols, temps);
         DataFile X = (DataFile) X_map_rows_map_cols[0];
         int[] map_rows = (int[]) X_map_rows_map_cols[1];
         int[] map_cols = (int[]) X_map_rows_map_cols[2];
         Mathematica.println("X=", X.toMatrix());
         Mathematica.println("map_rows=", map_rows);
         Mathematica.println("map_cols=", map_cols);
     }
     finally { DataFile.temporary_purge(temps); }
   }
}
