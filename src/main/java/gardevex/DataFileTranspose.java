/*
 * Transposes data files. Every overload turns path strings, File objects or an open DataFile into
 * one DataFile-plus-File entry point, which sends sparse types to the sparse transposer and all
 * others to the dense one. Overloads without a folds argument pass 1, which selects the
 * single-pass in-memory path in both transposers. The in-place variants write the transpose to a
 * temporary file and then move it over the original path. The tmp_transposed helpers write to a
 * freshly generated name and return that result marked temporary.
 */
package gardevex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DataFileTranspose{
  /** transposes orig and writes the result to transposed **/
  public static void transpose(String orig, String transposed, String aggregate, int folds){
    File o = new File(orig);
    File t = new File(transposed);
    transpose(o,t,aggregate,folds);
  }
  public static void transpose(String orig, String transposed, String aggregate){
    transpose(orig,transposed,aggregate,1);
  }

  public static void transpose(File orig, String transposed, String aggregate, int folds){
    File t = new File(transposed);
    transpose(orig,t,aggregate,folds);
  }
  public static void transpose(File orig, String transposed, String aggregate){
    transpose(orig,transposed,aggregate,1);
  }

  public static void transpose(String orig, File transposed, String aggregate, int folds){
    File o = new File(orig);
    transpose(o,transposed,aggregate,folds);
  }
  public static void transpose(String orig, File transposed, String aggregate){
    transpose(orig,transposed,aggregate,1);
  }



  public static void transpose(File orig, File transposed, String aggregate, int folds){
    DataFile d = null;
    try{
      // A failure to open the input is caught here and reported through Errors.errexit.
      d = new DataFile(orig);
    } catch (Exception ex){
      Errors.errexit(ex,"can't create DataFile");
    }
    transpose(d,transposed,aggregate,folds);
    
  }
  public static void transpose(File orig, File transposed, String aggregate){
    transpose(orig,transposed,aggregate,1);
  }

  public static void transpose(DataFile d, String transposed, String aggregate, int folds){
    File t = new File(transposed);
    transpose(d,t,aggregate,folds);
  }
  public static void transpose(DataFile d, String transposed, String aggregate){
    transpose(d,transposed,aggregate,1);
  }

  /** transposes and puts output in file **/
  public static void transpose(DataFile d, File transposed, String aggregate, int folds){
    // Only the input's type chooses the implementation, and both transposers copy values as raw
    // bytes, so the output keeps the same type.
    if (d.type().isSparseType()){
      DataFileTransposeSparse.transpose(d, transposed, aggregate, folds);
    }else{
      DataFileTransposeDense.transpose(d, transposed, aggregate, folds);
    }
  }
  public static void transpose(DataFile d, File transposed, String aggregate){
    transpose(d,transposed,aggregate,1);
  }


  /***   INPLACE TRANSPOSITIONS    ***/

  public static void transpose_inplace(String orig,  String aggregate, int folds) throws IOException{
    File o = new File(orig);
    transpose_inplace(o,aggregate,folds);
  }
  public static void transpose_inplace(String orig, String aggregate) throws IOException{
    transpose_inplace(orig,aggregate,1);
  }

  public static void transpose_inplace(File orig, String aggregate, int folds) throws IOException{
    // The result goes to a separate temporary file first, because the original must stay readable
    // while it is being transposed.
    File tmp = DataFileIOStuff.createFile(DataFileIOStuff.tmpname());
    transpose(orig,tmp,aggregate,folds);
    Path orig_path = orig.toPath();
    Path tmp_path  = tmp.toPath();
    // The original is deleted before the move because Files.move, without REPLACE_EXISTING, fails
    // when the target already exists.
    orig.delete();
    Files.move(tmp_path,orig_path);
  }
  public static void transpose_inplace(File orig, String aggregate) throws IOException{
    transpose_inplace(orig,aggregate,1);
  }

  public static void transpose_inplace(DataFile orig,  String aggregate, int folds) throws Exception{
    // Only the backing File is transposed. A new DataFile is then opened on the replaced file and
    // passed with orig to DataFile.shallow_copy, so the caller keeps using the same object.
    File forig = orig.F;
    transpose_inplace(forig,aggregate,folds);
    DataFile transposed = new DataFile(forig);
    DataFile.shallow_copy(transposed,orig);
  }

  public static void transpose_inplace(DataFile orig, String aggregate) throws Exception{
    transpose_inplace(orig,aggregate,1);
  }

  

  /********* TMP STUFF ************/
  public static DataFile tmp_transposed(String orig, int folds){
    String tmpname = DataFileIOStuff.tmpname();
    // The fixed aggregate "Transpose" is added to the header comment, and the result is marked
    // temporary because it lives under a generated name.
    transpose(orig,tmpname,"Transpose",folds);
    DataFile df = DataFile.create(tmpname);
    df.set_temporary();
    return df;
  }
  public static DataFile tmp_transposed(String orig){
    return tmp_transposed(orig,1);
  }

  public static DataFile tmp_transposed(File orig, int folds){
    String tmpname = DataFileIOStuff.tmpname();
    transpose(orig,tmpname,"Transpose",folds);
    DataFile df = DataFile.create(tmpname);
    df.set_temporary();
    return df;
  }
  public static DataFile tmp_transposed(File orig){
    return tmp_transposed(orig,1);
  }

  public static DataFile tmp_transposed(DataFile orig, int folds){
    String tmpname = DataFileIOStuff.tmpname();
    transpose(orig,tmpname,"Transpose",folds);
    DataFile df = DataFile.create(tmpname);
    df.set_temporary();
    return df;
  }
  public static DataFile tmp_transposed(DataFile orig){
    return tmp_transposed(orig,1);
  }
  
  
  
}
