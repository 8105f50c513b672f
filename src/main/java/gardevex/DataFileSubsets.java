package gardevex;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Static helpers that write row or column subsets of a DataFile to a new file. Every variant
 * rewinds the input afterwards, so the same DataFile can be read again.
 */
public class DataFileSubsets {

  // a row of ones inserted for a negative (bias) selection entry
  private static double[] bias_row(int bias_t, int cols, DataFileType type){
    // Only indicator -1 is known. It gives a row of cols ones, so cols=3 gives {1,1,1}. Any other
    // value ends through errexit.
    double r[] = new double[cols];
    switch (bias_t){
    case -1:
      for (int i=0; i < cols; i++) r[i] = 1;
      break;
    default:
      Errors.errexit("unknown bias indicator="+bias_t);
    }
    return r;
  }

  /** create subset of a file in range [start,end], writing results to a new file, 
      returns DataFile
  **/
  public static DataFile DataFile_subset_in_range(DataFile in, String tofile, int start, int end, String aggregate){
    return DataFile_subset_in_range(in, tofile, start, end, aggregate, null);
  }
  /**
   * A null tofile makes the result temporary. It is then added to dfiles, if given, so the caller
   * can find it later. dfiles is also passed to errexit on failure.
   */
  public static DataFile DataFile_subset_in_range(DataFile in, String tofile, int start, int end, String aggregate, ArrayList<DataFile> dfiles){
    boolean istemporary = (tofile == null);
    File f = subset_in_range(in, tofile, start, end, aggregate, dfiles);
    DataFile out = null;
    try{
      out = new DataFile(f);
      if (istemporary){
    	out.set_temporary();
    	if (dfiles != null) dfiles.add(out);
      }
    }catch (Exception ex){
      Errors.errexit(ex,"Failed creating DataFile",dfiles);
      return null;
    }
    return out;
  }

  /** write a new subset of a file in range [start,end] to outputfile as a binary file, 
      returns File pointing to result
  **/
  public static File subset_in_range(DataFile in, String tofile, int start, int end, String aggregate){
    return subset_in_range(in, tofile, start, end, aggregate, null);
  }

  /**
   * Writes the header, then one int per sparse row, then the rows themselves. The row sizes must
   * come before any row data. The range is clamped to [0, rows-1] and is inclusive at both ends.
   */
  public static File subset_in_range(DataFile in, String tofile, int start, int end, String aggregate, ArrayList<DataFile> dfiles){
    int rows = in.rows();
    int cols = in.cols();
    String old_aggregate = in.comment();
    DataFileType type = in.type();
    int[] rowsizes = in.rowsizes();
    String new_agg = null;
    if (aggregate == null) new_agg = old_aggregate;
    else new_agg = old_aggregate + "\n" + aggregate;
    // normalizing range
    if (start < 0) start = 0;
    if (end >= rows) end = rows-1;
    // Example: with rows=10, start=-2 and end=15, the range becomes 0..9 and len=10. If start is
    // past end, len becomes 0 and no rows follow the header.
    int len = end-start+1;
    if (len < 0) len = 0;

    // output
    File f = DataFileIOStuff.createFile(tofile);
    DataOutputStream dos = null;
    try{
      dos = DataFileIOStuff.createOutputStream(f);
      DataFile.writeHeader(dos, new_agg, len, cols, type);
      // row sizes for sparse data
      if (type.isSparseType()){
	// Sizes are taken from the input's rowsizes for exactly the rows that are copied, in the same
	// order.
	for (int i=start; i <= end; i++){
	  dos.writeInt(rowsizes[i]);
	}
      }
    // next write the chosen rows
      in.skip(start);
      // Input is read sequentially, so the reader must already sit on row start; the len rows are
      // then copied in order.
      copy_range(in,dos,type,len); // just copy those rows
      dos.close();
    }catch (Exception e){
      Errors.errexit(e,"problems with output file",dfiles);
    }
    // Leaves the input reader at row 0 for the next caller, since the copy moved it forward.
    in.rewind(); // return to beginning
    return f;
  }





  /** create subset of file EXCLUDING the range [from,to], writing results to a new file, 
      returns DataFile
  **/
  public static DataFile DataFile_subset_excluding_range(DataFile in, String tofile, int start, int end, String aggregate){
    return DataFile_subset_excluding_range(in, tofile, start, end, aggregate, null);
  }
  /**
   * Same temporary-file handling as the in-range variant: a null tofile marks the result temporary
   * and records it in dfiles.
   */
  public static DataFile DataFile_subset_excluding_range(DataFile in, String tofile, int start, int end, String aggregate, ArrayList<DataFile> dfiles){
    boolean istemporary = (tofile == null);
    File f = subset_excluding_range(in, tofile, start, end, aggregate, dfiles);
    DataFile out = null;
    try{
      out = new DataFile(f);
      if (istemporary){
    	out.set_temporary();
    	if (dfiles != null) dfiles.add(out);
      }
    }catch (Exception ex){
      Errors.errexit(ex,"Failed creating DataFile",dfiles);
      return null;
    }
    return out;
  }

  /** write a new subset of a file EXCLUDING the range [start,end] to outputfile as a binary file, 
      returns File pointing to result
  **/
  public static File subset_excluding_range(DataFile in, String tofile, int start, int end, String aggregate){
    return subset_excluding_range(in, tofile, start, end, aggregate, null);
  }

  /**
   * Aims to keep the rows before start and after end. The range is clamped the same way as in
   * subset_in_range.
   */
  public static File subset_excluding_range(DataFile in, String tofile, int start, int end, String aggregate, ArrayList<DataFile> dfiles){
    int rows = in.rows();
    int cols = in.cols();
    String old_aggregate = in.comment();
    DataFileType type = in.type();
    int[] rowsizes = in.rowsizes();
    String new_agg = null;
    if (aggregate == null) new_agg = old_aggregate;
    else new_agg = old_aggregate + "\n" + aggregate;

    // normalizing range
    if (start < 0) start = 0;
    if (end >= rows) end = rows-1;
    int len = end-start+1;
    if (len < 0) len = 0;

    // output
    File f = DataFileIOStuff.createFile(tofile);
    DataOutputStream dos = null;
    try{
      dos = DataFileIOStuff.createOutputStream(f);
      DataFile.writeHeader(dos, new_agg, rows-len, cols, type);
      // row sizes for sparse data
      if (type.isSparseType()){
	for (int i=0; i < rows; i++){
	  if (i < start || i > end) dos.writeInt(rowsizes[i]);
	}
      }
	// Example: rows=10, start=3, end=5 copies rows 0..2, skips 3 rows, then copies rows-end-1=4
	// rows (6..9). The reader is sequential, so the copy, skip and copy must run in this order.
	if (start > 0) copy_range(in,dos,type,start); // copy from the beginning to "start"
	// skip from "start" to "end" - inclusive
	in.skip(end-start+1);
	if (rows-end-1 > 0) copy_range(in,dos,type,rows-end-1); // copy from "end" to the rest
      dos.close();
    }catch (Exception ex){
      Errors.errexit(ex,"problems with output file",dfiles);
    }
    in.rewind(); // return to beginning
    return f;
  }



  /**
   * A sparse bias row lists every column, with indices 0..cols-1 in ascending order. Its size is
   * therefore cols, matching the size written for negative entries in subset_of_selection.
   */
  private static void write_bias_row(DataOutputStream dos, DataFileType type, int bias_t, int cols)throws Exception{
    double r[] = bias_row(bias_t, cols, type);
    if (type.isSparseType()){
      // written in ascending index order
      for (int i=0; i < r.length; i++){
	DataFileType.writeType(dos,i,r[i],type);
      }
    }else{
      for (int i=0; i < r.length; i++){
	DataFileType.writeType(dos,r[i],type);
      }
    }
  }
  
  /**
   * Copies the single row at the reader's current position in the same data type. Sparse entries
   * keep their original indices and order.
   */
  private static void copy_row(DataFile in, DataOutputStream dos, DataFileType type)throws Exception{
    if (type.isSparseType()){
      ArrayList index = new ArrayList();
      ArrayList value = new ArrayList();
      in.nextSparseVector().unpack(index,value);
      // enough to write the changed rows with appropriate index
      for (int i=0; i < index.size(); i++){
	DataFileType.writeType(dos,((Integer)index.get(i)).intValue(),((Double)value.get(i)).doubleValue(),type);
      }
    }else{
      double d[] = in.next_double_array();
      for (int i=0; i < d.length; i++){
	DataFileType.writeType(dos,d[i],type);
      }
    }
  }

  /**
   * Copies range consecutive rows from the current reader position; a range of 0 writes nothing.
   */
  private static void copy_range(DataFile in, DataOutputStream dos, DataFileType type, int range)throws Exception{
    if (type.isSparseType()){
      ArrayList index = new ArrayList();
      ArrayList value = new ArrayList();
      for (int i=0; i < range; i++){
	in.nextSparseVector().unpack(index,value);
        // enough to write the changed rows with appropriate index
	for (int y=0; y < index.size(); y++){
	  DataFileType.writeType(dos,((Integer)index.get(y)).intValue(),((Double)value.get(y)).doubleValue(),type);
	}
      }
    }else{
      for (int i=0; i < range; i++){
	double d[] = in.next_double_array();
	for (int y=0; y < d.length; y++){
	  DataFileType.writeType(dos,d[y],type);
	}
      }
    }
  }

  

  /** write a selection of rows (negative entries insert bias rows) to output file **/
  public static File subset_of_selection(DataFile input, String output, int sel[], String aggregate){
    return subset_of_selection(input,output,sel,aggregate,null);
  }
  /**
   * sel must hold the negative bias entries first, then row indices in strictly ascending order.
   * The header row count is sel.length, so each entry writes exactly one row.
   */
  public static File subset_of_selection(DataFile input, String output, int sel[], String aggregate, ArrayList<DataFile> dfiles){
    int rows = input.rows();
    int cols = input.cols();
    String old_aggregate = input.comment();
    DataFileType type = input.type();
    int[] rowsizes = input.rowsizes();
    String new_agg = null;
    if (aggregate == null) new_agg = old_aggregate;
    else new_agg = old_aggregate + "\n" + aggregate;
    int row_count = sel.length;
    // output
    File f = DataFileIOStuff.createFile(output);
    DataOutputStream dos = null;
    try{
      dos = DataFileIOStuff.createOutputStream(f);
      DataFile.writeHeader(dos, new_agg, row_count, cols, type);
      if (type.isSparseType()){
	for (int i=0; i < sel.length; i++){
	  int ii = sel[i];
	  // A bias row fills every column, so its sparse size is cols.
	  if (ii < 0) dos.writeInt(cols);
	  else dos.writeInt(rowsizes[ii]);
	}
      }
      int ps = 0;
      int si = 0;
      // Only leading negative entries become bias rows. A negative entry after a row index fails
      // the ordering check below, because ps is already at least 1.
      for (si = 0; si < sel.length && sel[si]<0;si++){ write_bias_row(dos,type,sel[si],cols);}// the bias inserted rows are negative (assumes sorted)
      // next write the chosen rows
      for (int i=si; i < sel.length; i++){
	int pos = sel[i];
	// ps moves one past each copied row, so a repeated index is rejected here as well as a
	// decreasing one.
	if (pos < ps) Errors.errexit("unsorted values in selection",dfiles);
	// Example: sel={2,4} skips 2 rows, copies row 2 (ps=3), skips 1 row, copies row 4.
	input.skip(pos-ps);
	copy_row(input, dos, type); // just copy this row
	ps = pos+1;
      }
      dos.close();
    }catch (Exception e){
      Errors.errexit(e,"problems with output file",dfiles);
    }
    input.rewind();
    return f;
  }

  /** create DataFile from selection of rows (negative entries insert bias rows) **/
  public static DataFile DataFile_subset_of_selection(DataFile input, String output, int sel[], String aggregate){
    return DataFile_subset_of_selection(input,output,sel,aggregate,null);
  }
  public static DataFile DataFile_subset_of_selection(DataFile input, String output, int sel[], String aggregate, ArrayList<DataFile> dfiles){
    boolean istemporary = (output == null);
    File f = subset_of_selection(input,output,sel,aggregate,dfiles);
    DataFile out = null;
    try{
      out = new DataFile(f);
      if (istemporary){
	out.set_temporary();
	if (dfiles != null) dfiles.add(out);
      }
    }catch (Exception e){
      Errors.errexit(e,"Failed creating DataFile",dfiles);
      return null;
    }
    return out;
  }

  /**  select rows of file by a range string **/
  public static DataFile DataFile_subset_of_selection(DataFile input, String output, String range, String aggregate){
    return DataFile_subset_of_selection(input,output,range,aggregate,null);
  }

  /**
   * The range string is resolved against the row count into an index array, then handled like an
   * explicit selection.
   */
  public static DataFile DataFile_subset_of_selection(DataFile input, String output, String range, String aggregate, ArrayList<DataFile> dfiles){
    int rows = input.rows();
    int[] sel = RangeList.selection(range,rows);
    return DataFile_subset_of_selection(input,output,sel,aggregate,dfiles);
  }

  /**  write a selection of columns of file to output **/
  public static File col_subset_of_selection(DataFile input, String output, int sel[], String aggregate){
    return col_subset_of_selection(input,output,sel,aggregate,null);
  }

  /**
   * Columns are selected by transposing, selecting rows, then transposing back. Both intermediate
   * files are purged once the output is written. A null output gets a temporary name.
   */
  public static File col_subset_of_selection(DataFile input, String output, int sel[], String aggregate, ArrayList<DataFile> dfiles){
    if (output == null) output = DataFileIOStuff.tmpname();
    DataFile inpTranpose = DataFileTranspose.tmp_transposed(input);
    DataFile selection = DataFile_subset_of_selection(inpTranpose, null, sel, null, dfiles);
    DataFileTranspose.transpose(selection,output,aggregate);
    File outFile = new File(output);
    inpTranpose.purge();
    selection.purge();
    return outFile;
  }

  /**  write a selection of columns of file to output creating a new DataFile **/
  public static DataFile col_DataFile_subset_of_selection(DataFile input, String output, int sel[], String aggregate){
    return col_DataFile_subset_of_selection(input,output,sel,aggregate,null);
  }

  public static DataFile col_DataFile_subset_of_selection(DataFile input, String output, int sel[], String aggregate, ArrayList<DataFile> dfiles){
    boolean istemporary = (output == null);
    File f = col_subset_of_selection(input,output,sel,aggregate,dfiles);
    DataFile out = null;
    try{
      out = new DataFile(f);
      if (istemporary){
	out.set_temporary();
	if (dfiles != null) dfiles.add(out);
      }
    }catch (Exception e){
      Errors.errexit(e,"Failed creating DataFile",dfiles);
      return null;
    }
    return out;
  }


  /**  select columns of file by a range string **/
  public static DataFile col_DataFile_subset_of_selection(DataFile input, String output, String range, String aggregate){
    return col_DataFile_subset_of_selection(input,output,range,aggregate,null);
  }
  /**
   * Same as the row version, but the range string is resolved against the column count.
   */
  public static DataFile col_DataFile_subset_of_selection(DataFile input, String output, String range, String aggregate, ArrayList<DataFile> dfiles){
    int cols = input.cols();
    int[] sel = RangeList.selection(range,cols);
    return col_DataFile_subset_of_selection(input,output,sel,aggregate,dfiles);
  }


  /**
   * Demo run: writes rows 2 and 4, and columns 2 and 4, of the file named in args[0].
   */
  public static void main(String[] args){
    System.out.println("hello word");
    String filein = args[0];
    try{
      DataFile d = new DataFile(filein);
      int[] sel = new int[]{2,4};
      DataFileSubsets.DataFile_subset_of_selection(d,"junk_rows.straight",sel,"no comment");
      DataFileSubsets.col_DataFile_subset_of_selection(d,"junk_cols.straight",sel,"absolutely no comments");
    }catch(Exception e){
      Errors.errexit(e,"problems");
    }
  }
}
