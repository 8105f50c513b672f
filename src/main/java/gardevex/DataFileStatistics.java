/*
 * Computes column sums and means over the rows of a DataFile. Also writes new temporary
 * double-valued DataFiles whose rows are input rows minus a fixed vector, either for every row or
 * for a chosen list of rows. Each method reads rows forward through the file's cursor and rewinds
 * it afterwards, so the caller can read the file again.
 */
package gardevex;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DataFileStatistics{

  /**
   * Adds every row into an n-long vector; returns null for a null or row-less file.
   */
  public static double [] sum_rows(DataFile df){
    if (df==null) return null;
    
    final int m = df.rows();
    final int n = df.cols();

    if (m==0) return null;
    
    double [] sumvec = new double [n];

    for(int i=0; i<m; i++){
      final SparseVector fv = df.nextSparseVector();
      SparseVector.increment(sumvec, sumvec, fv);
    }
    df.rewind();
    return sumvec;
  }


  public static double [] mean_rows(DataFile df){
    double [] meanvec = sum_rows(df);

    if (meanvec==null) return null;
    
    
    final int m = df.rows();
    if (m>0) Linalg.scaleInplace(1./m, meanvec);
    return meanvec;
  }

  // mean_rows is a special case for
  // mean_selected_rows(df, rows=(0 1 ... nrows-1))
  public static double [] mean_selected_rows(DataFile df, int [] rows){
    if (df==null) return null;
    
    final int m = df.rows();
    final int n = df.cols();

    if (m==0) return null;
    
    // Row indices go into a set, so a repeated index counts once and an index outside 0..m-1 never
    // matches. If none match, or rows is null, the zero vector comes back rather than null.
    Set<Integer> rowset = new HashSet<Integer>();
    if (rows != null) for (int row: rows) rowset.add(row);

    double [] sumvec = new double [n];
    int k=0;
    for(int i=0; i<m; i++){
      final SparseVector fv = df.nextSparseVector();
      
      if (rowset.contains(i)){
	k++;
	SparseVector.increment(sumvec, sumvec, fv);
      }
    }
    df.rewind();
    if (k>0) Linalg.scaleInplace(1./k, sumvec);

    
    return sumvec;
  }   
        


  
  public static DataFile diff(DataFile df, double [] vec){
    return diff(df, vec, null);
  }


  /**
   * Writes a temporary file whose row i is row i of df minus vec, and records it in tmpDataFiles
   * when that list is given. On any failure, the partial output and every listed temporary file
   * are purged before exiting.
   */
  public static DataFile diff(DataFile df,
			      double [] vec,
			      ArrayList<DataFile> tmpDataFiles){
    final String outfile = DataFileIOStuff.tmpname();
    final int m = df.rows();
    final int n = df.cols();

    DataOutputStream out = null;
    File file = null;
    final String meth = "DataFileStatistics.diff";
    final DataFileType type = DataFileType.DOUBLE;
    DataFile outputDataFile=null;
    try{
      file = DataFileIOStuff.createFile(outfile);
      out = DataFileIOStuff.createOutputStream(file);
      
      DataFile.writeHeader(out,  meth, m, n, type);
      
      for(int i=0; i<m; i++){
	final SparseVector dvec = df.nextSparseVector();
        final double [] dvec2
	  = SparseVector.diffvecs(dvec, vec);

	DataFileCreate.write(out, dvec2);
      }
      out.close();
      df.rewind();
      outputDataFile = new DataFile(outfile);
      outputDataFile.set_temporary();
      
      if (tmpDataFiles != null) tmpDataFiles.add(outputDataFile);
    }
    catch(Exception ex){
      if (out != null) try{ out.close();} catch(Exception ex1){};
      if (file !=null) file.delete();
      if (outputDataFile != null) outputDataFile.purge();
      if (tmpDataFiles !=null) DataFile.temporary_purge(tmpDataFiles);
      Errors.errexit(ex, "problems with output file");
    }

    return outputDataFile;
  }



  

 /**
  * Like diff, but the output has one row per entry of rows, in ascending index order with
  * duplicates kept, and a null vec copies the rows unchanged. A null rows list falls back to diff
  * over every row.
  */
 public static DataFile
    selection_diff(DataFile df,
		   int [] rows,
		   double [] vec,
		   ArrayList<DataFile> tmpDataFiles
		   ){

   final int m= df.rows();
   final int n = df.cols();

   if (rows == null) {
     return diff(df, vec, tmpDataFiles);
   }
   final int k= (rows==null)? -1 : rows.length;
	     
   final int [] rows1 = Arrays.copyOf(rows, k);
   Arrays.sort(rows1);

   final String outfile = DataFileIOStuff.tmpname();;
   
   DataFile outputDataFile=null;
   File file = null;
   DataOutputStream out = null;

   final String meth = "DataFileStatistics.selection_diff";
   final DataFileType type = DataFileType.DOUBLE;

   try{
     file = DataFileIOStuff.createFile(outfile);
     out = DataFileIOStuff.createOutputStream(file);
      
     DataFile.writeHeader(out,  meth, k, n, type);

      
     SparseVector vec1, vec2 = null;

     int i=0;
     // The file is read forward only: i is the next unread row, and skip jumps ahead to r. For
     // example, rows {5,2,5} sort to {2,5,5}: skip 2 and read row 2, skip 2 and read row 5, then
     // delta -1 repeats row 5.
     for(int r: rows1){
       if (r>=m){
	 Errors.errexit("illegal selection " + r
			+ " from"
			+ " 0.." + (m-1) );
       }
       else {
	 final int delta = r-i;
	 // a repeated row (delta == -1) reuses the row read last
	 if (delta==-1) vec1 = vec2;
	 else if (delta<-1) Errors.errexit("RandomAccessFeatures not in increasing order");
	 else {
	   if (delta>0) df.skip(delta);
	   vec1 = vec2;

	   vec2 = df.nextSparseVector();
	 
	   i = r+1;
	 }
       }
       
       final double [] dvec = (vec == null) ?
	         (vec2.double_array())
	        : SparseVector.diffvecs(vec2, vec);

       DataFileCreate.write(out, dvec);
     }
     out.close();
     df.rewind();
     
     outputDataFile = new DataFile(outfile);
     outputDataFile.set_temporary();
      
     if (tmpDataFiles != null) tmpDataFiles.add(outputDataFile);
   }
   catch (Exception ex){
     if (out != null) try{ out.close();} catch(Exception ex1){};
     if (file !=null) file.delete();
     if (tmpDataFiles !=null) DataFile.temporary_purge(tmpDataFiles);
     Errors.errexit(ex, "problems with output file");
   }
   return outputDataFile;
 }





  /**
   * Subtracts a vector that is 10 in the first column and 0 elsewhere from every row of file
   * args[0], then from its middle, last and first rows.
   */
  public static void main(String [] args){

    DataFile df = null;
    try{
      df = new DataFile(args[0]);}
    catch(Exception ex) { Errors.errexit(ex, "exception");}
    final int m = df.rows();
    final int n = df.cols();
    double [] vec = new double [n];
    vec[0]=10;
    diff(df, vec);

    int [] rows = new int [] {m/2, m-1, 0};
    selection_diff(df, rows, vec, null);
  };
}
