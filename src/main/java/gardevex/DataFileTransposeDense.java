/*
 * Transposes dense data files by copying each stored value as raw bytes, so the output keeps the
 * input's value type. With one fold the whole matrix is held in memory and written column by
 * column. With more folds the input is reread once per column range and only that slice is kept.
 * The slices are appended, in fold order, to one output stream whose header already carries the
 * swapped dimensions.
 */
package gardevex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/** class implementing transposition on dense data files **/
public class DataFileTransposeDense{

  public static void transpose(DataFile d, File transposed, String aggregate, int folds){
    if (folds <= 1) {
      transpose(d,transposed,aggregate);
      return;
    }
    int rows = d.rows();
    int cols = d.cols();
    DataFileType type = d.type();
    String aggr = d.comment();
    if (aggregate != null) aggr = aggr.trim() + "\n" + aggregate;
    DataOutputStream dos = null;
    // open to write header
    try{
      dos = DataFileIOStuff.createOutputStream(transposed);
      // The dimensions are swapped here: the output has cols rows and rows columns. For example, a
      // 2x3 input "a b c / d e f" is written as "a d / b e / c f".
      DataFile.writeHeader(dos,aggr,cols,rows,type);
    } catch (Exception e){
      Errors.errexit(e,"failed writing header");
    }

    // Each partition entry is used as an inclusive [low, high] column range, and the folds must
    // run left to right for the rows to come out in order.
    int[][] partition = Folds.lrPartition(folds,cols);

    for (int i = 0; i < folds; i++){
      transpose_partial(d,dos,partition[i][0],partition[i][1]);
    }

    try{
      dos.close();
    } catch (Exception e){
      Errors.errexit(e, "failed closing dos");
    }
  }

  public static void transpose(DataFile d, File transposed, String aggregate){
    int rows = d.rows();
    int cols = d.cols();
    DataFileType type = d.type();
    String aggr = d.comment();
    // Holds rows*cols raw values at once. This memory cost is what the folded path avoids.
    byte[][][] old_data = new byte[rows][cols][];
    DataInputStream dis = d.dis();
    try{
      for (int i = 0; i < rows; i++){
	for (int j=0; j < cols; j++){
	  old_data[i][j] = DataFileType.read_type(dis,type);
	}
      }
      d.rewind();
    }catch (IOException e){
      Errors.errexit(e,"failed reading");
    }

    if (aggregate != null) aggr = aggr.trim() + "\n" + aggregate;
    // create output
    try{
      DataOutputStream dos = DataFileIOStuff.createOutputStream(transposed);
      DataFile.writeHeader(dos,aggr,cols,rows,type);
      for (int j=0; j < cols; j++){
	for (int i = 0; i < rows; i++){
	  DataFileType.write_bytes(dos, old_data[i][j]);
	}
      }
      dos.close();
    }catch (Exception e){
      Errors.errexit(e,"failed");
    }

  }

  // partial transposition and writing out
  private static void transpose_partial(DataFile d, DataOutputStream dos, int low, int high){
    int rows = d.rows();
    int cols = d.cols();
    int pcols = high-low+1; // partial columns
    DataFileType type = d.type();
    byte[][][] pdata = new byte[rows][pcols][];
    DataInputStream dis = d.dis();
    try{
      for (int i = 0; i < rows; i++){
	// Values outside [low, high] are still read because dense rows carry no index, so the stream
	// can only be advanced by consuming them.
	for (int j=0; j < low; j++) DataFileType.read_type(dis,type);
	for (int j=low; j <= high; j++){
	  pdata[i][j-low] = DataFileType.read_type(dis,type);
	}
 	for (int j=high+1; j < cols; j++) DataFileType.read_type(dis,type);
      }
      for (int w = 0; w < pcols; w++){
	for (int i=0; i < rows; i++){
	  DataFileType.write_bytes(dos, pdata[i][w]);
	}
      }
    }catch (IOException e){
      Errors.errexit(e,"failed reading");
    }
    // Rewinding lets the next fold start again from the first row.
    d.rewind();
  }



}
