/*
 * Transposes sparse data files, whose body is a list of per-row entry counts followed by (column
 * index, value) pairs. Each entry becomes a (row, column, raw value bytes) triple. The triples are
 * sorted by column and then row, and written back with old columns as new rows and old row numbers
 * as new indices. The folded variant does this once per column range, each a full pass over the
 * input. Each range's entries are appended after a header and size list that are written once,
 * from the input's column sizes.
 */
package gardevex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/** class implementing transposition on sparse data files     **/

public class DataFileTransposeSparse{
  

  public static void transpose(DataFile d, File transposed, String aggregate){
    int rows = d.rows();
    int cols = d.cols();
    DataFileType type = d.type();
    int row_sizes[] = d.rowsizes();
    String aggr = d.comment();
    if (aggregate != null) aggr = aggr.trim() + "\n" + aggregate;
    DataInputStream dis = d.dis();
    int tsize = 0;
    for (int i = 0; i < row_sizes.length; i++){
      tsize += row_sizes[i];
    }
    // There is one slot per stored entry, so the sum of row_sizes must match the entries actually
    // present in the file.
    Object triples[][] = new Object[tsize][];
    int q = 0;

    try{
      for (int i=0; i < rows; i++){
	for (int j=0; j < row_sizes[i]; j++){
	  int col = dis.readInt();
	  // raw bytes are kept and written back unchanged
	  byte[] valb = DataFileType.read_type(dis,type);
	  triples[q++] = new Object[]{i,col,valb};
	}
      }
      d.rewind();
    }catch (Exception e){
      Errors.errexit(e,"failed reading");
    }

    // Sorting by column and then row groups the triples into their new rows and leaves the new
    // indices ascending within each row.
    Arrays.sort(triples,DataFileTransposeSparse.transpose);
    int ncols = rows; // yes, transposition
    int nrows = cols;
    int rows_per_col[] = new int[nrows];
    for (int i=0; i < triples.length; i++){
      // Each old column index counts one entry of its new row, so column indices must lie in [0,
      // cols).
      rows_per_col[(Integer)triples[i][1]]++;
    }
    try{
      DataOutputStream dos = DataFileIOStuff.createOutputStream(transposed);
      DataFile.writeHeader(dos,aggr,nrows,ncols,type);
      for (int i=0; i < rows_per_col.length; i++){
	dos.writeInt(rows_per_col[i]);
      }
      for (int i=0; i < triples.length; i++){
	Object triple[] = triples[i];
	int row = (Integer)triple[0];
        dos.writeInt(row);
	// instead of trying to convert back to another format...
	DataFileType.write_bytes(dos, (byte[]) triple[2]); 
      }
      dos.close();
    }catch (Exception e){
      Errors.errexit(e,"IO problems: TransposeSparse");
    }

  }

  /**
   * Orders triples by column index, then by row index, and returns 0 only for the same position.
   */
  public static final Comparator transpose = new Comparator(){
      public int compare(Object o1, Object o2){
	Object[] a1 = (Object[]) o1;
	Object[] a2 = (Object[]) o2;
	int col1 = ((Integer) a1[1]).intValue();
	int col2 = ((Integer) a2[1]).intValue();
	if (col1 < col2) return -1;
	if (col1 > col2) return 1;
	int row1 = ((Integer) a1[0]).intValue();
	int row2 = ((Integer) a2[0]).intValue();
	if (row1 < row2) return -1;
	if (row1 > row2) return 1;
	return 0;
      }
    };


  /*********** partition columns into folds and transpose each part  ***********/


  public static void transpose(DataFile d, File transposed, String aggregate, int folds){
    if (folds <= 1){
      transpose(d,transposed,aggregate);
      return;
    }
    int rows = d.rows();
    int cols = d.cols();
    DataFileType type = d.type();
    int row_sizes[] = d.rowsizes();
    String aggr = d.comment();
    if (aggregate != null) aggr = aggr.trim() + "\n" + aggregate;

    // headers
    int[] col_sizes = d.colsizes();
    DataOutputStream dos = null;
    try{
      dos = DataFileIOStuff.createOutputStream(transposed);
      DataFile.writeHeader(dos,aggr,cols,rows,type);
      // The sizes of all new rows are written before any fold runs, so they come from d.colsizes()
      // rather than from counting triples.
      for (int i=0; i < col_sizes.length; i++){
	dos.writeInt(col_sizes[i]);
      }
    } catch (Exception e){
      Errors.errexit(e,"failed writing header");
    }

    int[][] partition = Folds.lrPartition(folds,cols);
    
    // The folds append their rows one after another, so the partition must list the column ranges
    // left to right for the rows to line up with the size list.
    for (int i = 0; i < folds; i++){
      transpose_partial(d,dos,col_sizes,partition[i][0],partition[i][1]);
    }

    try{
      dos.close();
    } catch (Exception e){
      Errors.errexit(e, "failed closing dos");
    }
  }

  // partial transpose and write out
  private static void transpose_partial(DataFile d, DataOutputStream dos, int[] col_sizes, int fcol, int lcol){
    int rows = d.rows();
    int cols = d.cols();
    int row_sizes[] = d.rowsizes();
    DataFileType type = d.type();
    DataInputStream dis = d.dis();
    int tsize = 0;
    for (int i = fcol; i <= lcol; i++){
      tsize += col_sizes[i];
    }
    // This array is sized from col_sizes over [fcol, lcol] only, so it is filled exactly when
    // colsizes agrees with the entries found in that range.
    Object triples[][] = new Object[tsize][];
    int q = 0;

    try{
      for (int i=0; i < rows; i++){
	for (int j=0; j < row_sizes[i]; j++){
	  int col = dis.readInt();
	  // raw bytes are kept and written back unchanged
	  byte[] valb = DataFileType.read_type(dis,type);
	  // Entries outside the range are still read, to advance the stream, and are then dropped.
	  if (col < fcol) continue;
	  if (col > lcol) continue;
	  triples[q++] = new Object[]{i,col,valb};
	}
      }
    }catch (Exception e){
      Errors.errexit(e,"failed reading");
    }

    Arrays.sort(triples,DataFileTransposeSparse.transpose);
    try{
      for (int i=0; i < triples.length; i++){
	Object triple[] = triples[i];
	int row = (Integer)triple[0];
        dos.writeInt(row);
	// instead of trying to convert back to another format...
	DataFileType.write_bytes(dos, (byte[]) triple[2]); 
      }
    }catch (Exception e){
      Errors.errexit(e,"IO problems: TransposeSparse");
    }

    // return to start of input file
    d.rewind();
  }






}
