package gardevex;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/** Class for linear reads of binary & ascii; User supplies the input headers
 *  This class is similar to the double class IOArrays,
 *  however it holds arrays of ints.
 *
 * <P> The file contains the following header
 * <pre>
 * TYPE NDIM COUNT [NR [NC [NS]]]
 * comment
 * $
 * binary or ascii array of n dimensional ints
 * </pre>
 * @see gardevex.IOArrays
 */
//-----------------------------------------------------------------------
public class IOIntArray {
//-----------------------------------------------------------------------
/** stores data as one dimensional collection of things */
private ArrayList<Object> DATA=new ArrayList<>();
/** dimensions of the stored objects */
int		EDIMS[]= null;
/** format of this object, eg: ascii or binaries */
String	FORMAT = null;
/** comment IF it was read in, else it is user one supplied on write */
String	COMMENT="";
/** indicates 1D IOIntArrays as oposed to DATA.length==1 within each array*/
boolean	is1D=false;

/** construct an empty array */
                                     public IOIntArray(){}
/** construct and load the data, no comment */
                     public IOIntArray(int d[])		{this();load(d);}
/** construct and load the data, no comment */
                   public IOIntArray(int d[][])		{this();load(d);}
/** construct and load the data, no comment */
                 public IOIntArray(int d[][][])		{this();load(d);}
/** construct and load the data, no comment */
               public IOIntArray(int d[][][][])		{this();load(d);}
/** load one D object, later add will append to the data */
  public void load(int d[])		{add(d);is1D=true;}
/** load in int, later add will append to the data */
  public void load(int d[][])		{for(int i=0;i<d.length;i++)add(d[i]);}
/** load  in int, later add will append to the data */
  public void load(int d[][][])	{for(int i=0;i<d.length;i++)add(d[i]);}
/** load  in int, later add will append to the data */
public void load(int d[][][][])	{for(int i=0;i<d.length;i++)add(d[i]);}

/** append int to the data in list, Error exit on dimension mismatch */
  public void add(int d[]){ //check same length as previous
    // The first array added fixes EDIMS, and every later one must match it in rank and sizes.
    if (EDIMS==null){EDIMS=new int[1]; EDIMS[0]=d.length;}
    if (EDIMS.length!= 1 || EDIMS[0]!=d.length){
    Errors.errexit("incompatible dimensions in add int[]");
    }
    DATA.add(d);
  }

/** append int to the data in list, Error exit on dimension mismatch */
  public void add(int d[][]){ //check same length as previous
    // Only the first row is measured, so rows after it are not checked. An empty d fails on d[0].
    if (EDIMS==null){EDIMS=new int[2]; EDIMS[0]=d.length;EDIMS[1]=d[0].length;}
    if (EDIMS.length!=2 || EDIMS[0]!=d.length
                        || EDIMS[1]!=d[0].length
			){
      Errors.errexit("incompatible dimensions in add int[][]");
    }
    DATA.add(d);
  }

/** append int to the data in list, Error exit on dimension mismatch */
  public void add(int d[][][]){
    if (EDIMS==null){EDIMS=new int[3];
		EDIMS[0]=d.length;EDIMS[1]=d[0].length;EDIMS[2]=d[0][0].length;}
    if (EDIMS.length!=3 || EDIMS[0]!=d.length
                        || EDIMS[1]!=d[0].length
                        || EDIMS[2]!=d[0][0].length
                        ){Errors.errexit("incompatible dimensions in add int[][][]");}
    DATA.add(d);
  }

//-----------------------------------------------------------------------
//write
//-----------------------------------------------------------------------
/** saves  the comment for some later use */
public void setComment(String a){COMMENT=a;}
/** saves  the comment for some later use */
public void setComment(String a,String b[]){
  // Parts are joined with single spaces, and a newline is added so that the $ written after the
  // comment starts its own line.
  COMMENT=a;for(int i=0;i<b.length;i++)COMMENT+=" "+b[i];COMMENT+="\n";
}

/** write the header: type and number of dimensions, the count and
 * dimensions of the stored arrays, the comment and the closing $.
 * @throws Exception mainly from os write
 * @see gardevex.MyBinaryWrite#writeString */
  void writeHeader(MyBinaryWrite os,String type,String comment
                                          ,int d,int edims[])throws Exception{
    // A 1D object is written with rank 1 and no count. Otherwise the rank counts the list of
    // stored arrays as one more outer dimension.
    if(is1D){
      if (edims.length!=1){ Errors.errexit("incompatible is1D and EDIMS");}
      os.writeString(type+" "+1+"\n");
    }else{ //WRITE header extent for extra dimension
      // For example, 4 stored arrays of 2 by 3 with format int give "int 3\n 4 2 3", then "\n",
      // the comment and "$\n".
      int ii=edims.length+1;
      os.writeString(type+" "+ii+"\n");
      os.writeString(" "+d); //structure  size
    }
    for (int i=0;i<edims.length;i++){ //structure  size
      os.writeString(" "+edims[i]);
    }
    // No newline is added after the comment, so unless the comment ends in one, the $ follows it
    // on the same line.
    os.writeString("\n"+comment);
    os.writeString("$\n");
  }

  /** recursive function to traverse the
   * (1 to 3) dimensional array of ints and write it in the given format */
  void writeArray(int d,Object data,MyBinaryWrite os
  ,String format
    ) throws Exception{
    // d is the rank still to write, and each level peels off one index until rows of ints are
    // reached.
    switch(d){
    case 1 :
	{
          int dd[]=(int[]) data;
	  // "int" writes binary through MyBinaryWrite, while "ascii-int" writes each value followed by
	  // a space and ends each row with a newline. Case is ignored in both.
	  if (format.equalsIgnoreCase("int")){
            os.writeIntArray(dd);
	  }  else
	  if (format.equalsIgnoreCase("ascii-int")){
            for (int i=0;i<dd.length;i++){
              os.writeString(dd[i] + " ");
            }
	    os.writeString("\n");
	  } else Errors.errexit("unknown format: "+format);
	  break;
	}
    case 2 :
	{
          int dd[][]=(int[][]) data;
	  for (int i=0;i<dd.length;i++)
	     writeArray(d-1,dd[i],os,format);
	  break;
	}
    case 3 :
	{
          int dd[][][]=(int[][][]) data;
	  for (int i=0;i<dd.length;i++)
	     writeArray(d-1,dd[i],os,format);
	  break;
	}
    default:Errors.errexit("d="+d+" is  out of range");
    }
  }

  private void writeData(MyBinaryWrite os
  ,String format,int	dimensions) throws Exception{
    for (int i=0;i<DATA.size();i++){
      writeArray(dimensions,DATA.get(i),os,format);
    }
  }

/** write the contents of the array to the named file */
  public void write(String file,String comment,String format){
    try{
      MyBinaryWrite os=new MyBinaryWrite(file);
      // At least one array must be added before writing, since EDIMS stays null until then. The
      // format is written in the type position, and getHeader reads it back from there as the
      // format.
      writeHeader(os,format,comment,DATA.size(),EDIMS);
      writeData(os,format,EDIMS.length);
      os.close();
    }catch(Exception e){Errors.errexit(e,"Failed writing to "+file);}
  }

/** write the contents of the array to the named file, this method lets the
class use the stored comment */
  public void write(String file,String format){
    write(file,COMMENT,format);}
  /** write the contents of the array to the named file, this method lets the
user set the comment using two strings */
  public void write(String file,String f0,String f1[],String format) {
   setComment(f0,f1); write(file,format);}

/** write the contents of the array to the named file  */
  public void write(File file,String comment,String format){
    try{
      MyBinaryWrite os=new MyBinaryWrite(file);
      writeHeader(os,format,comment,DATA.size(),EDIMS);
      writeData(os,format,EDIMS.length);
      os.close();
    }catch(Exception e){Errors.errexit(e,"Failed writing to file\n");}
  }

/** write the contents of the array to the named file, this method lets the
class use the stored comment */
  public void write(File file,String format){
    write(file,COMMENT,format);}
  /** write the contents of the array to the named file, this method lets the
user set the comment using two strings */
  public void write(File file,String f0,String f1[],String format) {
   setComment(f0,f1); write(file,format);}

//-----------------------------------------------------------------------
//            constructors and readers
//-----------------------------------------------------------------------
/** constructor that loads from file. Error exit on error */
public IOIntArray(String file) {
 // The comment text in the file header is not parsed, so this note is what COMMENT holds after a
 // load.
 COMMENT=" from file "+file;
 try{
   FileInputStream   fis = new FileInputStream(file);
   FileChannel       fc = fis.getChannel();
   int sz = (int)fc.size();
   // The whole file is mapped read-only, and the mapping stays usable after the stream is closed.
   ByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, sz);
   createFromBB(bb);
   //closing the fis also closes the fc
   fis.close();
 }catch(Exception e){Errors.errexit(e,"Failed reading "+file);}
}

/** see related constructor file */
public IOIntArray(File file){
  try{
    FileInputStream   fis = new FileInputStream(file);
    FileChannel       fc = fis.getChannel();
    int sz = (int)fc.size(); //size is truncated to int
    ByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, sz);
    createFromBB(bb);
    fis.close();
  }catch(Exception e){Errors.errexit(e,"Failed reading file \n");}

}

/** populate the class based on the contents of the ByteBuffer: the header
 up to the $, then the data */
  private void createFromBB(ByteBuffer bb){
    StringBuffer sb=new StringBuffer();
    char b=0;
    // Each byte becomes one char up to the first $, so a comment holding a $ would end the header
    // early.
    while((b=(char)bb.get())!='$'){ sb.append(b); }
    String str=sb.toString();
    // This skips the newline writeHeader puts after the $, so the data starts at the next byte.
    bb.get(); //step past the character following the $
    ArrayList<Object> a=getHeader( str );
    Integer COUNT=(Integer)a.get(0);
    int dims[]=(int[])a.get(1);
    String format=FORMAT=(String)a.get(2);
    getData(COUNT,bb,dims,format );
  }
  /** parse the header into count, dimensions and format */
  ArrayList getHeader(String info){
    // Header text that begins with white space makes split return an empty first token, which the
    // next check skips.
    String b[]=info.split("\\s+");// \\s+ == 1 or more white space
    int index=0;
    if (b[index].length()==0){index++;}
    String format      =b[index++];
    // The stored rank counts the outer list, so EDIMS gets one entry fewer: "int 3 4 2 3" gives
    // format int, count 4 and EDIMS {2,3}.
    // A 1D file ("int 1\n 5") holds one array, and its size is the only number.
    int rank=Integer.parseInt(b[index++]);
    int EDIMS[]=new int[Math.max(rank-1,1)];
    int COUNT   =rank==1 ? 1 : Integer.parseInt(b[index++]);
    for (int i=0;i<EDIMS.length;i++){     EDIMS[i]=Integer.parseInt(b[index++]);}
    ArrayList list = new ArrayList(3);
    list.add(0,new Integer(COUNT));
    list.add(1,EDIMS);
    list.add(2,format);
    return list;
  }

//-----------------------------------------------------------------------
/** Read in the data based on format and EDIMS of the file and store in DATA */
private void  getData( int dataLen,ByteBuffer bb
                      ,int sdims[],String format ){
  // This replaces any earlier content. add then checks each array against EDIMS, which the first
  // array read sets while EDIMS is still null.
  DATA= new ArrayList(dataLen);
  if(format.equalsIgnoreCase("ascii-int")){
    MyAsciiRead  bs=new MyAsciiRead(bb);
    for(int i=0;i<dataLen;i++){
     readAddArray(bs,sdims);
    }
  }else
  if(format.equalsIgnoreCase("int")){
    MyBinaryRead  bs=new MyBinaryRead(bb);
    for(int i=0;i<dataLen;i++){
       readAddArray(bs,sdims);
    }
  }else Errors.errexit("IOIntArray format '"+format+"' not implemented");
}

//-----------------
int[] readArray1D(MyAsciiRead  bs,int sdims[]){return bs.readIntArray(sdims[0]);}
int[][] readArray2D(MyAsciiRead  bs,int sdims[]){
  // For sdims {2,3} this reads 2 rows of 3 ints each, consuming the values row by row.
  int[][] ar=new int[sdims[0]] [];
  int[] t2sdims={sdims[1]};
  for(int i=0;i<ar.length;i++){ ar[i]=readArray1D(bs,t2sdims);}
  return ar;
}
int[][][] readArray3D(MyAsciiRead  bs,int sdims[]){
  int[][][] ar=new int[sdims[0]] [][];
  int[] t2sdims={sdims[1],sdims[2]};
  for(int i=0;i<ar.length;i++){ ar[i]=readArray2D(bs,t2sdims);}
  return ar;
}

//reads one array of the given dimensions and appends it to DATA
private void  readAddArray(MyAsciiRead  bs,int sdims[]){
  // The number of sizes picks the reader, and only ranks 1 to 3 are handled.
  switch(sdims.length){
    case 1: add(readArray1D(bs,sdims));  return;
    case 2: add(readArray2D(bs,sdims)); return;
    case 3: add(readArray3D(bs,sdims)); return;
    default: Errors.errexit("IOIntArray.readArray ascii: unimplemented number of dimensions: "+sdims.length);
  }
}
//-----------------
int[] readArray1D(MyBinaryRead  bs,int sdims[]){return bs.readIntArray(sdims[0]);}
int[][] readArray2D(MyBinaryRead  bs,int sdims[]){
  int[][] ar=new int[sdims[0]] [];
  int[] t2sdims={sdims[1]};
  for(int i=0;i<ar.length;i++){ ar[i]=readArray1D(bs,t2sdims);}
  return ar;
}
int[][][] readArray3D(MyBinaryRead  bs,int sdims[]){
  int[][][] ar=new int[sdims[0]] [][];
  int[] t2sdims={sdims[1],sdims[2]};
  for(int i=0;i<ar.length;i++){ ar[i]=readArray2D(bs,t2sdims);}
  return ar;
}

//reads one array of the given dimensions and appends it to DATA
private void   readAddArray(MyBinaryRead  bs,int sdims[]){

  switch(sdims.length){
    case 1: add(readArray1D(bs,sdims)); return;
    case 2: add(readArray2D(bs,sdims)); return;
    case 3: add(readArray3D(bs,sdims)); return;
    default: Errors.errexit("IOIntArray.readArray binary: unimplemented number of dimensions: "+sdims.length);
  }
}


//-----------------------------------------------------------------------
//public data handlers
//-----------------------------------------------------------------------

/** return 1 dimensional array for requested index; error exit if requested index out of range*/
public int[] T1D(){return T1D(0);}
public int[] T1D(int k){
  if (EDIMS.length!=1) Errors.errexit("incompatible dimensions:T1D(k)");
  // Returns the stored array itself, not a copy. A k outside 0 to length()-1 makes ArrayList.get
  // throw.
  return (int[])DATA.get(k);
}

/** return 2 dimensional array for all data; error exit unknown dims */
public int[][] T2D(){
  // This works only when each stored item is 1D. The result stacks them one row per stored array,
  // and those rows are the stored arrays themselves.
  if (EDIMS.length!=1) Errors.errexit("incompatible dimensions in T2D");
  int total=DATA.size();
  int dd[][]=new int[total][];
  for (int i=0;i<total;i++){dd[i]=T1D(i);}
  return dd;
}
/** return 2 dimensional array for requested index; error exit if requested index out of range*/
public int[][] T2D(int k){
  if (EDIMS.length!=2) Errors.errexit ("incompatible dimensions:T2D(k)");
  return (int[][])DATA.get(k);
}
/** return 3 dimensional array for all data; error exit unknown dims */
public int[][][] T3D(){
  // Requires stored 2D arrays, and the result has length() outer entries.
  if (EDIMS.length!=2) Errors.errexit ("incompatible dimensions:T3D "+EDIMS.length);
  int total=DATA.size();
  int dd[][][]=new int[total][][];
  for (int i=0;i<total;i++){dd[i]=T2D(i);}
  return dd;
}
/** return 3 dimensional array for requested index; error exit if requested index out of range*/
public int[][][] T3D(int k){
  if (EDIMS.length!=3) Errors.errexit ("incompatible dimensions:T3D(k)");
  return (int[][][])DATA.get(k);
}
/** return 4 dimensional array for all */
public int[][][][] T4D(){
  if (EDIMS.length!=3) Errors.errexit ("incompatible dimensions:T4D");
  int total=DATA.size();
  int dd[][][][]=new int[total][][][];
  for (int i=0;i<total;i++){dd[i]=T3D(i);}
  return dd;
}

//-----------------------------------------------------------------------
//public Methods to support the use of hand built as well as read in files
//-----------------------------------------------------------------------

public int  length(){ return DATA.size(); }
/**
 * Adds one for the list of stored arrays, matching the rank written in the header.
 */
public int dimensions(){ return EDIMS.length+1; }
/** return the number of ints in the first dimension of the left-most array */
public int width(){ return EDIMS[0]; }
/** return the stored format, null unless set */
public String format(){ return FORMAT; }
}//end IOIntArray
