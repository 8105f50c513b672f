package gardevex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** Class to read and/or write one, two, three, or four dimensional
 *  arrays of doubles as binary data preceded by a text header.
 *
 * @see gardevex.IOIntArray
 */
public class IOArrays {
  /** input stream being read */
  private	DataInputStream	dis;
  private	String	type;
  private	int	dims[];
  private	String	comment;

  /** wrap an input stream and read its header.
   <BR>the header holds, separated by white space:
   <BR>   type of file, eg: double
   <BR>   number of dimensions followed by the dimensions, eg: 2 3 2
   <BR>   a comment
   <BR>   a line holding only $
   <BR><I>The stream is left positioned after the character that follows
   the $, so reads continue with the binary doubles, row by row.</I>
 */
	 @SuppressWarnings("empty-statement")
  public IOArrays(DataInputStream ds){
    dis=ds;
    // The header text is cut on runs of white space, so line breaks in it carry no meaning and
    // only the order of the tokens matters.
    String v[]=readHeader(ds).split("[\\s\\n\\r]+");
    int i=0;
    type=v[i++].trim();
    // The first number after the type is the count of dimensions, and that many sizes follow it.
    dims=new int[Integer.parseInt(v[i++])];
    for (int j=0;j<dims.length;j++){dims[j]=Integer.parseInt(v[i++]);}
    // Every token left after the sizes goes into the comment with one space before it, so the
    // original spacing is lost. With no tokens left, the comment stays empty.
    comment=""; while(i<v.length)comment +=" "+v[i++];
  }

  /** open the file for reading */
  public IOArrays(String filename){
    this(createInputStream(filename));
  }

  /** return type of the file writen by user, e.g., "double" */
  public String type(){
    return type;
  }

  /** the dimensional information for the array */
  public int[] dims(){
    // The internal array is returned, so a caller changing it changes how later t1d to t4d calls
    // size their reads.
    return dims;
  }
  /** extract and supply the comment from the header */
  public String comment(){
    return comment;
  }

  /** return the  dimensionality of the array */
  public int dimensions(){
    return dims.length;
  }

  /** close the input stream */
  public void close(){
    try{
      dis.close();
    } catch(Exception e){Errors.errexit(e,"can't close");}
  }

  /* read length doubles as 1D array of doubles */
  private double[] read(int length){
    double dd[] = new double[length];
    try{
      // DataInputStream takes 8 big-endian bytes per value, the same layout writeDouble produces.
      for (int i=0;i<length;i++){dd[i]=dis.readDouble();}
    } catch(IOException e){Errors.errexit("failed reading");}
    return dd;
  }

  /**reading a by row 1d array of double */
  public double[] t1d(){
    // Reads one row of the last dimension and advances the stream. For dims 2 3 each call takes 3
    // doubles, so two calls consume the whole array.
    return read(dims[dims.length-1]);
  }
  /**reading a by row 2d array of double */
  public double[][] t2d(){
    // Uses the second-last size, so on a 3D file one call reads only one 2D slice. The file needs
    // at least two dimensions.
    final int d=dims[dims.length-2]; double ret[][]=new double[d][];
    for (int i=0;i<d;i++){ret[i]=t1d();} return ret;
  }
  /**reading a by row 3d array of double */
  public double[][][] t3d(){
    final int d=dims[dims.length-3]; double ret[][][]=new double[d][][];
    for (int i=0;i<d;i++){ret[i]=t2d();} return ret;
  }
  /**reading a by row 4d array of double */
  public double[][][][] t4d(){
    final int d=dims[dims.length-4]; double ret[][][][]=new double[d][][][];
    for (int i=0;i<d;i++){ret[i]=t3d();} return ret;
  }

  /**reads stream up until the first $ + 1 char */
  private static String readHeader(DataInputStream ds){
    String ret="";

    boolean gotCR=false;

    try{
      while(!gotCR){
        // Each byte becomes one char, so the header must be single-byte text.
        char ch=(char)ds.readByte();
        gotCR=ch=='$';
        if (!gotCR) ret+=Character.toString(ch);
      }
      if (!gotCR)Errors.errexit("failed reading header");
      // writeHeader puts a newline after the $, and skipping it leaves the stream on the first
      // double.
      ds.readByte(); // skip the character following the $
    } catch(Exception e){Errors.errexit(e,"failed reading header");}
    return ret;
  }

  /**
   * For a 2 by 3 array with comment "c" this writes "double\n2\n2 3\nc\n$\n". The comment must not
   * hold a $, because the reader stops at the first one. dim needs at least one entry.
   */
  private static void writeHeader(DataOutputStream os
   ,String type, int dim[], String comment) throws IOException{
    os.writeBytes(type+"\n");
    os.writeBytes(dim.length+"\n");
    for (int i=0;i<dim.length-1;i++)os.writeBytes(dim[i]+" ");
    os.writeBytes(dim[dim.length-1]+"\n");
    os.writeBytes(comment+"\n");
    os.writeBytes("$\n");
  }

  /**writer a header message on os. type should be double,
  dim the length of a 1D array, comment a descriptive comment */
  private static void writeHeader(DataOutputStream os
   ,String type, int dim, String comment) throws IOException{
     writeHeader(os,type,new int[]{dim},comment);
  }
  /**writer a header message on os. type should be double,
  dims describing 2D array, comment a descriptive comment */
  private static void writeHeader(DataOutputStream os
   ,String type, int dim1, int dim2, String comment) throws IOException{
     writeHeader(os,type,new int[]{dim1,dim2},comment);
  }
  /**writer a header message on os. type should be double,
  dims describing 3D array, comment a descriptive comment */
  private static void writeHeader(DataOutputStream os
   ,String type, int dim1, int dim2, int dim3, String comment) throws IOException{
     writeHeader(os,type,new int[]{dim1,dim2,dim3},comment);
  }
  /**writer a header message on os. type should be double,
  dims describing 4D array, comment a descriptive comment */
  private static void writeHeader(DataOutputStream os
   ,String type, int dim1, int dim2, int dim3, int dim4, String comment) throws IOException{
     writeHeader(os,type,new int[]{dim1,dim2,dim3,dim4},comment);
  }

  /** write a 1d array of double, os should be connected to file */
  private static void writeArray(DataOutputStream os, double dd[]) throws IOException{
    // Rows are written in order with no separators, so a reader can find them only through the
    // header sizes.
    for (int i=0;i<dd.length;i++)os.writeDouble(dd[i]);
  }

  /** write a 2d array of double, os should be connected to file */
  private static void writeArray(DataOutputStream os, double dd[][]) throws IOException{
    for (int i=0;i<dd.length;i++)writeArray(os,dd[i]);
  }
  /** write a 3d array of double, os should be connected to file */
  private static void writeArray(DataOutputStream os, double dd[][][]) throws IOException{
    for (int i=0;i<dd.length;i++)writeArray(os,dd[i]);
  }
    /** write a 4d array of double, os should be connected to file */
  private static void writeArray(DataOutputStream os, double dd[][][][]) throws IOException{
    for (int i=0;i<dd.length;i++)writeArray(os,dd[i]);
  }

	 //create and return a stream for input
  private static DataInputStream createInputStream(String fname){
    try{
      File fd = new File(fname);
      DataInputStream ds = new DataInputStream(
       new BufferedInputStream(new FileInputStream(fd)));
      return ds;
// no checking since the file might be zero length
     } catch(Exception e){Errors.errexit(e,"can't handle "+fname);}
    return null;
  }

	 //create and return a stream for output
  private static DataOutputStream createOutputStream(String fname){
    try{
      DataOutputStream os = new DataOutputStream(
       new BufferedOutputStream(new FileOutputStream(new File(fname))));
      return os;
     } catch(FileNotFoundException e){Errors.errexit(e,"can't find "+fname);}
    return null;
  }

  /**
   * Joins with single spaces: {"a","b"} gives "a b", and an empty array gives "".
   */
  private static String flatten(String[] s){
    String r = s.length>0?s[0]:"";
    for (int i=1;i<s.length;i++)r+=" "+s[i];
    return r;
  }

  /** write 1 dimensional double array for future IOArray access,
   * COMMENT is inserted after formated fields&without embedded \n */
  public static void write(String fname, double dd[], String comment){
    try{
      DataOutputStream os = createOutputStream(fname);
      writeHeader(os,"double",dd.length,comment);
      writeArray(os,dd);
      os.close();
    } catch(IOException e){Errors.errexit(e,"failed on file "+fname);}
  }

  /** write 1 dimensional double array for future IOArray access */
  public static void write(String fname, double dd[], String[] s){
    write(fname,dd,flatten(s));
  }
  /** write 2 dimensional double array for future IOArray access */
  public static void write(String fname, double dd[][], String comment){
    try{
      DataOutputStream os = createOutputStream(fname);
      // Sizes are taken from the first row only, so every row must be as long as dd[0]. An empty
      // dd fails here.
      writeHeader(os,"double",dd.length,dd[0].length,comment);
      writeArray(os,dd);
      os.close();
    } catch(IOException e){Errors.errexit(e,"failed on file "+fname);}
  }

  /** write 2 dimensional double array for future IOArray access */
  public static void write(String fname, double dd[][], String[] s){
    write(fname,dd,flatten(s));
  }
  /** write 3 dimensional double array for future IOArray access */
  public static void write(String fname, double dd[][][], String comment){
    try{
      DataOutputStream os = createOutputStream(fname);
      writeHeader(os,"double",dd.length,dd[0].length,dd[0][0].length,comment);
      writeArray(os,dd);
      os.close();
    } catch(IOException e){Errors.errexit(e,"failed on file "+fname);}
  }

  /** write 3 dimensional double array for future IOArray access */
  public static void write(String fname, double dd[][][], String[] s){
    write(fname,dd,flatten(s));
  }
  /** write 4 dimensional double array for future IOArray access */
  public static void write(String fname, double dd[][][][], String comment){
    try{
      DataOutputStream os = createOutputStream(fname);
      writeHeader(os,"double",dd.length,dd[0].length,dd[0][0].length,dd[0][0][0].length,comment);
      writeArray(os,dd);
      os.close();
    } catch(IOException e){Errors.errexit(e,"failed on file "+fname);}
  }

  /** write 4 dimensional double array for future IOArray access */
  public static void write(String fname, double dd[][][][], String[] s){
    write(fname,dd,flatten(s));
  }

  /** main to test arrays writing and reading */
  public static void main(String args[]) {
  String	fname="junk.dbl";
  double	ddd[];
  double	dd[][];
      ddd = new double[]{1.,2.,3.};dd = new double[][]{ddd,new double[]{1.,1.,1.}};
      write(fname,dd,args);
      // A second reader is opened because the first has already consumed both rows with its two
      // t1d calls and the stream cannot go back.
      IOArrays fp = new IOArrays(fname);
      System.out.println("type = "+fp.type());
      Mathematica.println("dims=",fp.dims());
      System.out.println("comment = "+fp.comment());
      Mathematica.println("1d=",fp.t1d());
      Mathematica.println("1d=",fp.t1d());
      fp.close();
      fp = new IOArrays(fname);
      Mathematica.println("2d=",fp.t2d());
      fp.close();
  }
}
