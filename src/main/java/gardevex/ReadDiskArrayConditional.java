/*
 * Reads a numeric array of one to four dimensions from a file whose header supplies the format and
 * dimensions; the data follow as big-endian binary doubles or as separator-delimited ascii
 * numbers. read1D to read4D load the whole array and then close. readIncremental1D to 3D hand out
 * one slice along the first dimension per call. skipRows and readSelected1D only move forward
 * through the same stream. Construction throws on an unknown format, and the static
 * readConditional helpers turn that into null.
 */
package gardevex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * a class to read a matrix from disk
 */
public class ReadDiskArrayConditional {
    protected HeaderDiskArrayConditional H=null;
    protected BufferedReader BR = null;
    protected DataInputStream DIS=null;
    /**
     * Size of the first dimension; incremental reads count rows against it.
     */
    protected int LENGTH = 0;
    protected String FORMAT=null;

    /**
     * Rows consumed so far by incremental reads and skipRows.
     */
    private int index=0;

    /** constructor for subclasses that set up the fields themselves */
    public ReadDiskArrayConditional(){
    };

    public ReadDiskArrayConditional(String fname) throws Exception{
	H = new HeaderDiskArrayConditional(fname);
	LENGTH = H.dimensions()[0];
	FORMAT = H.format();
	int offset = H.header().length();
	// The format decides which of DIS or BR is opened and the other stays null; readDouble and
	// close choose the stream by checking DIS first.
	if(FORMAT.equalsIgnoreCase("double")){
	    File fn =new File(fname);
	    FileInputStream fis = new FileInputStream(fn);
	    BufferedInputStream bis=new BufferedInputStream(fis);
	    DIS =new DataInputStream(bis);
	    DIS.skipBytes(offset);
	}else if(FORMAT.equalsIgnoreCase("ascii")){
	    BR = new BufferedReader(new FileReader(fname));
	    BR.skip(offset);
	}else{
	    Errors.errprnt("ReadDiskArray: unknown format "+FORMAT);
	    throw new Exception();
	}
    }

    /**
     * Any failure while constructing, including an unknown format or a missing file, yields null,
     * which the readConditional1D..4D helpers pass on.
     */
    public static ReadDiskArrayConditional readConditional(String fname) {
	ReadDiskArrayConditional R = null;
	try {
	    R= new ReadDiskArrayConditional(fname);
	} catch (Exception e) {
	    return null;
	}
	return R;
    }

    public static double[] readConditional1D(String fname){
	ReadDiskArrayConditional R = readConditional(fname);
	if(R == null) return null;
	return R.read1D();
    }

    public static double[][] readConditional2D(String fname){
	ReadDiskArrayConditional R = readConditional(fname);
	if(R == null) return null;
	return R.read2D();
    }

    public static double[][][] readConditional3D(String fname){
	ReadDiskArrayConditional R = readConditional(fname);
	if(R == null) return null;
	return R.read3D();
    }

    public static double[][][][]  readConditional4D(String fname){
	ReadDiskArrayConditional R = readConditional(fname);
	if(R == null) return null;
	return R.read4D();
    }

    /**
     * Space, line breaks, tab, comma and char 255 all separate ascii numbers, so "1,2 3" reads as
     * three values.
     */
    static boolean isWhitespace(char ch){
	switch(ch){
	case ' ':
	case '\n':
	case '\r':
	case '\t':
	case ',':
	case 255:
	    return true;
	}
	return false;
    }

    private double getDouble(BufferedReader BR) throws Exception {
	StringBuffer sb=new StringBuffer();
	char ch=' ';
	int i;
	while((i=BR.read())!=-1 && isWhitespace(ch=(char)i));    // skip white space 
	sb.append(ch);
	// The token ends at the next separator or end of input; an I/O error here also ends it,
	// keeping what was read so far.
	try{
	    while((i=BR.read())!=-1 && !isWhitespace(ch=(char)i)) sb.append(ch);
	}catch(Exception E){
	}
	return Double.parseDouble(sb.toString());
    }

    private double readDouble(){
	try{
	    // Binary files give 8-byte values straight from DataInputStream; any failure goes to
	    // Errors.errexit.
	    if(DIS!=null) return DIS.readDouble();
	    else if(BR != null){
		return getDouble(BR);
	    }else {
		Errors.errexit("ReadDiskArray: unknown type");
	    }
	}catch(Exception E){
	    Errors.errexit(E, "ReadDiskArray: Failed reading");
	}
	return 0.0;
    }

    private void read1(double[] a){
	for(int i=0;i<a.length;i++) 
	    a[i]=readDouble();
    }

    private void read2(double[][] a){
	for(int i=0;i<a.length;i++) 
	    read1(a[i]);
    }

    private void read3(double[][][] a){	
	for(int i=0;i<a.length;i++) 
	    read2(a[i]);
    }

    private void read4(double[][][][] a){	
	for(int i=0;i<a.length;i++) 
	    read3(a[i]);
    }

    public void close(){
	try{
	    if(DIS!=null) DIS.close();
	    else if(BR != null) BR.close();
	    else {
		Errors.errexit("ReadDiskArray: unknown type");
	    }
	}catch(Exception E){
	    Errors.errexit(E, "ReadDiskArray: Failed closing");
	}
    }

    /** read a row of a 2d array */
    public double[] readIncremental1D(){
	// Each call returns the next row of a 2D array; the reader closes itself after row LENGTH, and
	// a further call reports the overrun through Errors.
	if(index >= LENGTH) Errors.errexit("ReadDiskArray: attempt to read line "+(index+1)+" but we have only "+(LENGTH) +" lines");
	index++;
	int[] ddim= H.dimensions();
	if(ddim.length !=2)  Errors.errexit("ReadDiskArray: T1D not row of "+ddim.length+" dims array");
	double[] a=new double[ddim[1]];
	read1(a);
	if(index == LENGTH) close();
	return a;
    }

    /** read a row of a 3d array */
    public double[][] readIncremental2D(){
	if(index >= LENGTH) Errors.errexit("ReadDiskArray: attempt to read line "+(index+1)+" but we have only "+(LENGTH) +" lines");
	index++;
	int[] ddim= H.dimensions();
	if(ddim.length !=3)  Errors.errexit("ReadDiskArray: T2D not  a row of "+ddim.length+" dims array");
	double[][] a=new double[ddim[1]][ddim[2]];
	read2(a);
	if(index == LENGTH) close();
	return a;
    }

    /** read a row of a 4d array */
    public double[][][] readIncremental3D(){
	if(index >= LENGTH) Errors.errexit("ReadDiskArray: attempt to read line "+(index+1)+" but we have only "+(LENGTH) +" lines");
	index++;
	int[] ddim= H.dimensions();
	if(ddim.length !=4)  Errors.errexit("ReadDiskArray: T3D not  a row of "+ddim.length+" dims array");
	double[][][] a=new double[ddim[1]][ddim[2]][ddim[3]];
	read3(a);
	if(index == LENGTH) close();
	return a;
    }

    /**
     * Ascii rows have no fixed byte width, so they are parsed and discarded one at a time.
     */
    private void skipRowsInefficient(int rws){
	int[] ddm = dimensions();
	for(int i=0;i<rws;i++)
	    switch(ddm.length){
	    case 2:
		readIncremental1D();
		break;
	    case 3:
		readIncremental2D();
		break;
	    case 4:
		readIncremental3D();
		break;
	    default: Errors.errexit("ReadDiskArray: can't skipRows "+ddm.length+" dimensions");
	    }
	
    }

    /** skip the next [rws] rows of the matrix */
    public void skipRows(int rws){
	if(rws<=0) return;
        if(BR !=null){  
	    skipRowsInefficient(rws); 
	    return; 
	}
	int[] ddm = dimensions();
	int wid=1;
	// Bytes per row are 8 times the product of all dimensions after the first; e.g. dims {100,3,4}
	// give wid 12, so skipping 5 rows skips 480 bytes.
	for(int i=1;i<ddm.length;i++) wid *= ddm[i];
	try{
	    DIS.skipBytes(rws*wid*8);
	    index += rws; // skipped rows count as read
	}catch(IOException E){
	    Errors.errexit("ReadDiskArray: skipRows("+rws+") failed");
	}
    }

    public double[][] readSelected1D(int[] ddex){
	int[] o = MySort.Order(ddex,0);
	double[][] res = new double[o.length][] ;
	// last_pos starts at -1 so the first skip counts from row 0, which holds only if nothing has
	// been read yet.
	int last_pos=-1;
	int last_ord=-1;
	for(int i=0;i<o.length;i++){
	    int ord = o[i];
	    int dex = ddex[ord];
	    // Each step skips dex-last_pos-1 rows, which fits when rows arrive in ascending order:
	    // rows 2 then 5 skip 2, read row 2, skip 2, read row 5. A repeat of the previous row
	    // reuses the same array object instead of rereading.
	    if(dex == last_pos){
		res[ord] = res[last_ord];
	    }else{
		if(dex>=length())  Errors.errexit("ReadDiskArray: Attempt to read row "+dex+" but array has only "+length()+" rows");

		skipRows(dex-last_pos-1);
		// Results are stored at position ord, so res follows the order of ddex, not the reading
		// order.
		res[ord] = readIncremental1D();
	    }
	    last_pos=dex;
	    last_ord=ord;
	}
	close();
	return res;
    }

    /** use only for 1d arrays */
    public double[] read1D(){
	// Whole-array reads fill in row-major order and close the reader, so each reader serves one
	// such call.
	int[] ddim= H.dimensions();
	if(ddim.length != 1) Errors.errexit("ReadDiskArray: not T1D. a "+ddim.length+" dimensional array.");
	double[] a=new double[ddim[0]];
	read1(a);
	close();
	return a;
    }

    /** use only for 2d  matices */
    public double[][] read2D(){
	int[] ddim= H.dimensions();
	if(ddim.length != 2) Errors.errexit("ReadDiskArray: not T2D. a "+ddim.length+" dimensional array.");
	double[][] a=new double[ddim[0]][ddim[1]];
	read2(a);
	close();
	return a;
    }

    /** use only for 3d  matices */
    public double[][][] read3D(){
	int[] ddim= H.dimensions();
	if(ddim.length != 3) Errors.errexit("ReadDiskArray: not T3D. a "+ddim.length+" dimensional array.");
	double[][][] a=new double[ddim[0]][ddim[1]][ddim[2]];
	read3(a);
	close();
	return a;
    }

    /** use only for 4d  matices */
    public double[][][][] read4D(){
	int[] ddim= H.dimensions();
	if(ddim.length != 4) Errors.errexit("ReadDiskArray: not T4D. a "+ddim.length+" dimensional array.");
	double[][][][] a=new double[ddim[0]][ddim[1]][ddim[2]][ddim[3]];
	read4(a);
	close();
	return a;
    }

    public  int length(){
	return LENGTH;
    }
    
    public  String format(){
	return FORMAT;
    }

    public int[] dimensions(){
        return H.dimensions();
    }

    public int num_of_dimensions(){
        return dimensions().length;
    }

    /**
     * Index 1 must exist, so for a 1D array this throws ArrayIndexOutOfBoundsException.
     */
    public int width(){
	return dimensions()[1];
    }

}
