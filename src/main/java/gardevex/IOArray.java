/*
 * Keeps a list of equal-shaped double arrays and writes or reads them as a text header ending in
 * '$', followed by the values as ascii text or binary doubles. add fixes the element shape (EDIMS)
 * from the first array and rejects later arrays of another shape. writeHeader records the element
 * count and EDIMS. The file constructors map the file, parse the header back into count, EDIMS and
 * format, and rebuild the list through the same add calls. The T accessors return stored elements
 * singly or stacked one rank higher.
 */
package gardevex;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * provide i/o of multi dimensional array of type double
 * with format ( ascii | double).
 *
 * Header format:
 * HEADER:= FORMAT' ' REST_OF_HEADER'$'
 * FORMAT:= ( ascii | double )
 * REST_OF_HEADER:= DIMS length comment
 * DIMS := NUMBER_OF_DIMENSIONS size_1 size_2 ...  [for d > 1]
 *      := 1 size_1 [for 1D]
 *
 *
 */
public class IOArray {
  /**
   * Each entry is one element of the shape in EDIMS; the list index becomes the outermost
   * dimension in the file.
   */
  private ArrayList<Object> DATA=new ArrayList<Object>();
  /**
   * Shape of a single element, set by the first add; it is null until then, so writing and the T
   * accessors need at least one element first.
   */
  int[] EDIMS=null;
  //only 1,2,and 3D doubles are implemented
  String FORMAT=null;
  String COMMENT="";
  /**
   * Set only by load(double[]); it makes the header give dimension count 1 and omit the element
   * count.
   */
  boolean is1D=false;
  public IOArray() {
  }
  public IOArray(double[] a) {
    this();
    load(a);
  }
  public IOArray(double[][] a) {
    this();
    load(a);
  }
  public IOArray(double[][][] a) {
    this();
    load(a);
  }
  public IOArray(double[][][][] a) {
    this();
    load(a);
  }
  public void load(double[] a) {
    add(a);
    is1D=true;
  }
  public void load(double[][] a) {
    for (int i = 0; i < a.length; i++) {
      add(a[i]);
    }
  }
  public void load(double[][][] a) {
    for (int i = 0; i < a.length; i++) {
      add(a[i]);
    }
  }
  public void load(double[][][][] a) {
    for (int i = 0; i < a.length; i++) {
      add(a[i]);
    }
  }
  /**
   * The first array fixes EDIMS; any later one with another rank or length ends the program
   * through errexit. The 2D and 3D forms compare only the first row's length below the top level.
   */
  public void add(double[] a) {
    if (EDIMS==null) {
      EDIMS=new int[1];
      EDIMS[0]=a.length;
    }
    if (EDIMS.length!=1||EDIMS[0]!=a.length) {
      Errors.errexit("incompatible dimensions in add double[]");
    }
    DATA.add(a);
  }
  public void add(double[][] a) {
    if (EDIMS==null) {
      EDIMS=new int[2];
      EDIMS[0]=a.length;
      EDIMS[1]=a[0].length;
    }
    if (EDIMS.length!=2||EDIMS[0]!=a.length||EDIMS[1]!=a[0].length) {
      Errors.errexit("incompatible dimensions in add double[][]");
    }
    DATA.add(a);
  }
  public void add(double[][][] a) {
    if (EDIMS==null) {
      EDIMS=new int[3];
      EDIMS[0]=a.length;
      EDIMS[1]=a[0].length;
      EDIMS[2]=a[0][0].length;
    }
    if (EDIMS.length!=3||EDIMS[0]!=a.length||EDIMS[1]!=a[0].length
          ||EDIMS[2]!=a[0][0].length) {
      Errors.errexit("incompatible dimensions in add double[][][]");
    }
    DATA.add(a);
  }
  public void setComment(String comment) {
    COMMENT=comment;
  }
  /**
   * Each argv entry is appended after a space, and a final newline puts the '$' terminator on its
   * own line.
   */
  public void setComment(String comment, String[] argv) {
    COMMENT=comment;
    //append remaining args to comment
    for (int i = 0; i < argv.length; i++) {
      COMMENT=COMMENT+" "+argv[i];
    }
    COMMENT=COMMENT+"\n";
  }
  /**
   * Example: three rows of four doubles loaded from a double[][] give EDIMS {4} and the header
   * "double 2", then " 3 4", then the comment and "$". A lone double[] of five values gives
   * "double 1", then " 5", with no element count.
   */
  void writeHeader(MyBinaryWrite BW,
                   String FORMAT,String comment,int DATA_length,int[] EDIMS)
        throws Exception {
    if (is1D) {
      if(EDIMS.length!=1) Errors.errexit("incompatible is1D and EDIMS");
      BW.writeString(FORMAT+" "+1+"\n");
    }
    else {
      int NUMBER_OF_DIMENSIONS =EDIMS.length+1;
      BW.writeString(
          FORMAT+" "+NUMBER_OF_DIMENSIONS+"\n");
      BW.writeString(" "+DATA_length);
      }
      for (int d=0; d<EDIMS.length;d++)
        BW.writeString(" " +EDIMS[d]);
      BW.writeString("\n"+comment);
      BW.writeString("$\n");
  }
  /**
   * ************************************************************************
   * int d=EDIMS.length
   */
  void writeArray(int d,Object datum,MyBinaryWrite BW,String FORMAT) throws
        Exception {
    // d is the element rank; each recursive call peels one outer dimension until single rows
    // remain. A row is written as raw doubles, or as space-separated text ending in a newline; any
    // other FORMAT, or a rank above 3, exits.
    switch (d) {
      case 1:
        double[] a=(double[])datum;
        if (FORMAT.equalsIgnoreCase("double")) {
          BW.writeDoubleArray(a);
        }
        else if (FORMAT.equalsIgnoreCase("ascii")) {
          for (int i = 0; i < a.length; i++) {
            BW.writeString(""+a[i]+" ");
          }
          BW.writeString("\n");
        }
        else Errors.errexit("unknown format: "+FORMAT);
        break;
      case 2:
        double[][] aa=(double[][])datum;
        for (int i = 0; i < aa.length; i++) {
          writeArray(d-1,aa[i],BW,FORMAT);
        }
        break;
      case 3:
        double[][][] aaa=(double[][][])datum;
        for (int i = 0; i < aaa.length; i++) {
          writeArray(d-1,aaa[i],BW,FORMAT);
        }
        break;
      default:
        Errors.errexit("d="+d+" is "+" out of range");
        break;
    }
  }
  private void writeData(MyBinaryWrite BW,String FORMAT,int length_dims)
        throws
        Exception {
    for (int i=0;i<DATA.size(); i++) {
      writeArray(length_dims,DATA.get(i),BW,FORMAT);
    }
  }
  /**
   * Uses the given comment, not COMMENT. Any exception while writing, including the one caused by
   * EDIMS still being null, ends in errexit.
   */
  public void write(String filename,
                    String comment,
                    String FORMAT) {
    try {
      MyBinaryWrite BW=new MyBinaryWrite(filename);
      writeHeader(BW,FORMAT,comment,DATA.size(),EDIMS);
      writeData(BW,FORMAT,EDIMS.length);
      BW.close();
    }
    catch (Exception ex) {
      Errors.errexit(ex,"Failed writing to "+filename);
    }
  }
  public void write(String filename,
                    String FORMAT) {
    write(filename,COMMENT,FORMAT);
    }

  /**
   * Replaces COMMENT with the comment plus argv before writing, so a later write(filename, FORMAT)
   * reuses it.
   */
  public void write(String filename,
                    String comment, String[] argv,
                    String FORMAT) {
    setComment(comment,argv);
    write(filename,FORMAT);
  }

  public void write(File file,
                    String comment,
                    String FORMAT) {
    try {
      MyBinaryWrite BW=new MyBinaryWrite(file);
      writeHeader(BW,FORMAT,comment,DATA.size(),EDIMS);
      writeData(BW,FORMAT,EDIMS.length);
      BW.close();
    }
    catch (Exception ex) {
      Errors.errexit(ex,"Failed writing to file\n");
    }
  }
  public void write(File file, String FORMAT) {
    write(file,COMMENT,FORMAT);
  }
  public void write(File file,
                    String comment, String[] argv,
                    String FORMAT) {
    setComment(comment,argv);
    write(file,FORMAT);
  }

  /**
   * The whole file is memory-mapped read-only, with its size cast to int, and parsed by
   * createFromBB. COMMENT records only the source name; the comment text stored in the file is not
   * kept.
   */
  public IOArray(String filename) {
    COMMENT=" from file "+filename;
    try {
      FileInputStream fin=new FileInputStream(filename);
      FileChannel fc=fin.getChannel();
      int bytelength=(int)fc.size(); //INT limit
      ByteBuffer BB=fc.map(FileChannel.MapMode.READ_ONLY,0,bytelength);
      createFromBB(BB);
      fin.close();
    }
    catch (Exception ex) {
      Errors.errexit(ex,"Failed reading "+filename);
    }
  }
  public IOArray(File filename) {
    try {
      FileInputStream fin=new FileInputStream(filename);
      FileChannel fc=fin.getChannel();
      int bytelength=(int)fc.size(); //INT limit
      ByteBuffer BB=fc.map(FileChannel.MapMode.READ_ONLY,0,bytelength);
      createFromBB(BB);
      fin.close();
    }
    catch (Exception ex) {
      Errors.errexit(ex,"Failed reading file \n");
    }
  }

  /**
   * Header bytes are turned into chars one byte at a time up to the first '$', so a comment
   * containing '$' would cut the header short. The single get after that skips the newline that
   * writeHeader puts after '$', leaving BB at the first data value.
   */
  private void createFromBB(ByteBuffer BB) {
    char c;
    //read the header info
    StringBuffer SB=new StringBuffer();
    while ((c=(char)BB.get())!='$') SB.append(c);
    String headerinfo=SB.toString();
    BB.get(); //read the '\n'
      ArrayList al=getHeader(headerinfo);
      Integer DATA_length=(Integer)al.get(0);
      int[] EDIMS=(int[])al.get(1);
      FORMAT=(String)al.get(2);
      getData(DATA_length,BB,EDIMS,FORMAT);
  }
  /**
   * Returns the element count, EDIMS and FORMAT in that order. "double 2 3 4" yields count 3 and
   * EDIMS {4}; "ascii 1 5" yields count 1 and EDIMS {5}. Later tokens, from the stored comment,
   * are ignored.
   */
  ArrayList getHeader(String headerinfo) {
      int k=0;
      String[] args=headerinfo.split("\\s+");
      // A header that begins with whitespace splits into an empty first token, which is skipped
      // here.
      if (args[k].length() ==0) ++k;
      String FORMAT=args[k++]; //String  FORMAT
      //deal with the rest of the header info
      //arg order: ("ascii"| "double") number datalength comment
      int NUMBER_OF_DIMENSIONS=Integer.parseInt(args[k++]);
      int[] EDIMS=null;
      int DATA_length=0;
      if (NUMBER_OF_DIMENSIONS<1) {
        Errors.errexit(
              "illogical number of dimensions="+NUMBER_OF_DIMENSIONS);
      }
      else if (NUMBER_OF_DIMENSIONS==1) {
        EDIMS=new int[1];
        DATA_length=1;
        EDIMS[0]=Integer.parseInt(args[k++]);
      }
      else {
        EDIMS=new int[NUMBER_OF_DIMENSIONS-1];
        DATA_length=Integer.parseInt(args[k++]);
        for (int i=0;i<EDIMS.length; i++) {
          EDIMS[i]=Integer.parseInt(args[k++]);
        }
      }
      ArrayList al=new ArrayList(3);
      al.add(0,new Integer(DATA_length));
      al.add(1,EDIMS);
      al.add(2,FORMAT);
      return al;
  }
  /**
   * DATA is replaced by a new list. The EDIMS field is set not here but by the first add of an
   * element read, so the usual shape check covers everything read.
   */
  private void getData(int DATA_length, ByteBuffer BB,
                       int[] EDIMS, String FORMAT) {
    DATA=new ArrayList(DATA_length);
    if (FORMAT.equalsIgnoreCase("ascii")) {
      MyAsciiRead AR=new MyAsciiRead(BB);
      for (int i=0;i<DATA_length; i++)
        readAddArray(AR,EDIMS);
    }
    else if(FORMAT.equalsIgnoreCase("double")){
      MyBinaryRead BR=new MyBinaryRead(BB);
      for (int i=0;i<DATA_length; i++)
        readAddArray(BR,EDIMS);
    }else
      Errors.errexit("format '"+FORMAT+"' is not implemented");
  }
//only 1,2,and 3D doubles implemented
  double[] readArray1D(MyAsciiRead AR, int[] EDIMS) {
    return AR.readDoubleArray(EDIMS[0]);
  }
  /**
   * The first extent gives the number of rows and the second the length of each row; EDIMS {2,3}
   * reads two rows of three values in file order.
   */
  double[][] readArray2D(MyAsciiRead AR, int[] EDIMS) {
    double[][] a=new double[EDIMS[0]][];
    int[] new_EDIMS={EDIMS[1]};
    for (int i=0;i<a.length; i++)
      a[i]=readArray1D(AR,new_EDIMS);
    return a;
  }
  double[][][] readArray3D(MyAsciiRead AR, int[] EDIMS) {
    double[][][] a=new double[EDIMS[0]][][];
    int[] new_EDIMS={EDIMS[1],EDIMS[2]};
    for (int i=0;i<a.length; i++)
      a[i]=readArray2D(AR,new_EDIMS);
    return a;
  }

  private void readAddArray(MyAsciiRead AR, int[] EDIMS) {
    switch (EDIMS.length) {
      case 1:
        add(readArray1D(AR,EDIMS));
        break;
      case 2:
        add(readArray2D(AR,EDIMS));
        break;
      case 3:
        add(readArray3D(AR,EDIMS));
        break;
      default:
        Errors.errexit(
              "IOArray.readArray ascii: unimplemented number of dimensions: "+
              EDIMS.length);
        break;
    } //end switch
  }

  double[] readArray1D(MyBinaryRead BR, int[] EDIMS) {
    return BR.readDoubleArray(EDIMS[0]);
  }
  double[][] readArray2D(MyBinaryRead BR, int[] EDIMS) {
    double[][] a=new double[EDIMS[0]][];
    int[] new_EDIMS={EDIMS[1]};
    for (int i=0;i<a.length; i++)
      a[i]=readArray1D(BR,new_EDIMS);
    return a;
  }
  double[][][] readArray3D(MyBinaryRead BR, int[] EDIMS) {
    double[][][] a=new double[EDIMS[0]][][];
    int[] new_EDIMS={EDIMS[1],EDIMS[2]};
    for (int i=0;i<a.length; i++)
      a[i]=readArray2D(BR,new_EDIMS);
    return a;
  }

  /**
   * Binary counterpart of the ascii readAddArray: reads one element of the rank that EDIMS gives
   * and adds it.
   */
  private void readAddArray(MyBinaryRead BR, int[] EDIMS) {
    switch (EDIMS.length) {
      case 1:
        add(readArray1D(BR,EDIMS));
        break;
      case 2:
        add(readArray2D(BR,EDIMS));
        break;
      case 3:
        add(readArray3D(BR,EDIMS));
        break;
      default:
        Errors.errexit(
              "IOArray.readArray binary: unimplemented number of dimensions: "+
              EDIMS.length);
        break;
    } //end switch
  }

  public double[] T1D() {
    return T1D(0);
  }
  public double[] T1D(int k) {
    if (EDIMS.length!=1) Errors.errexit(
          "incompatible dimensions:T1D(k)");
    return (double[])DATA.get(k);
  }
  /**
   * Stacks all stored 1D elements into K rows. The rows are the stored arrays themselves, so
   * writing to the result changes DATA. T3D and T4D do the same one rank higher.
   */
  public double[][] T2D() {
    if (EDIMS.length!=1) Errors.errexit(
          "incompatible dimensions in T2D");
    int K=DATA.size();
    double[][] a=new double[K][];
    for (int i=0;i<K; i++) {
      a[i]=T1D(i);
    }
    return a;
  }
  public double[][] T2D(int k) {
    if (EDIMS.length!=2) Errors.errexit(
          "incompatible dimensions:T2D(k)");
    return (double[][])DATA.get(k);
  }
  public double[][][] T3D() {
    if (EDIMS.length!=2)
      Errors.errexit("incompatible dimensions:T3D "+EDIMS.length);
    int K=DATA.size();
    double[][][] a=new double[K][][];
    for (int i=0;i<K; i++) {
      a[i]=T2D(i);
    }
    return a;
  }
  public double[][][] T3D(int k) {
    if (EDIMS.length!=3) Errors.errexit(
          "incompatible dimensions:T3D(k)");
    return (double[][][])DATA.get(k);
  }
  public double[][][][] T4D() {
    if (EDIMS.length!=3) Errors.errexit(
          "incompatible dimensions:T4D");
    int K=DATA.size();
    double[][][][] a=new double[K][][][];
    for (int i=0;i<K; i++) {
      a[i]=T3D(i);
    }
    return a;
  }
  public int length() {
    return DATA.size();
  }
  /**
   * Counts the list as the outer dimension, so elements of shape {4} give 2.
   */
  public int dimensions() {
    return EDIMS.length+1;
  }
  /**
   * First extent of a single element, not the number of elements.
   */
  public int width(){
    return EDIMS[0];
  }
  public String format() {
    return FORMAT;
  }
}
