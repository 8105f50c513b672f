package gardevex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class DataFile {

    private boolean temporary = false;
    public void set_temporary() { temporary = true; }
    public void unset_temporary() { temporary = false; }

    // fields
    File      F = null;
    private DataInputStream DIS;
    int ROWS;
    int COLS;
    DataFileType TYPE;
    public String filename() {
	if (F == null) { return null; }
	return F.getName(); }
    int[] ROWSIZES     = null;
    int ROWINDEX       = 0;
    String   COMMENT   = null;
    int BYTESINROW     = 0;
    int PAIRSIZE       = 0;

    static final int INTSIZE = 4;
    static final int SHARP = 35; //ascii for '#'
    static final int NEWLINE = 10; //ascii for '\n'

    //returns properties
    File file()                     { return F; }
    public String comment()         { return COMMENT; }
    public int rows()               { return ROWS; }
    public int cols()               { return COLS; }
    public DataFileType type()      { return TYPE; }
    public int[] rowsizes()         { return ROWSIZES; }
    public DataInputStream dis()    { return DIS; }

    public String comment_value(String tag) {
	String[] a = COMMENT.split("[\\s]+");
	for (int i = 0; i < a.length; ++i) {
	    if (a[i].startsWith(tag + "=")) {
		String x = a[i].split("=")[1].trim();
		return x; }}
	return null;
    }


    // writing data file headers

    public static void writeHeader(
	 DataOutputStream F
	,String[] s
	,int rows
	,int cols
	,DataFileType type)
	throws Exception {
	String t = "";
	for (int i = 0; i < s.length; ++i) { t += " " + s[i]; }
	writeHeader(F, t, rows, cols, type); }

    public static void writeHeader(
	 DataOutputStream F
	,String s
	,int rows
	,int cols
	,DataFileType type)
	throws Exception {
	if (s != null) {
	    String[] t = s.trim().replace("\n#","\n").split("[\\r\\n]+");
	    for (String ss: t) {
		ss = ss.trim();
		if (ss.length() > 0) {
		    F.writeBytes("#" + ss + "\n");
		}}
	}
	F.writeInt(rows);
	F.writeInt(cols);
	F.writeInt(type.intValue());
    }

    // reading data file headers

    private static ByteBuffer startOfRows(DataInputStream dis)
	throws IOException
    {
	int b = dis.readByte();
	if (b == SHARP) { return null; }
	ByteBuffer bb = ByteBuffer.allocate(INTSIZE);
	bb.put((byte) b);
	return bb;
    }

    private static String readCommentLine(DataInputStream dis)
	throws IOException
	{
	    String s = "";
	    while (true) {
		int b = dis.readByte();
		if (b == NEWLINE) { break; }
		s += (char) b;
	    }
	    return s;
	}

    private static int restOfRows(
	  DataInputStream dis
	, ByteBuffer bb)
	throws IOException
    {
	for (int i = 1; i < INTSIZE; ++i) {
	    int b = dis.readByte();
	    bb.put((byte) b);
	}
	return bb.getInt(0);
    }

    private static Object[] readCommentAndRows(DataInputStream dis)
	throws IOException
    {
	ByteBuffer bb;
	String s = "";
	Object[] o = null;
	while (true) {
	    bb = startOfRows(dis);
	    if (bb == null) { s += readCommentLine(dis) + "\n"; } else { break; }
	}
	int rows = restOfRows(dis, bb);
	o = new Object[]{s, rows};
	return o;
    }

    private static Object[] readHeader(DataInputStream F)
	throws Exception
	{
	    Object[] o = readCommentAndRows(F);
	    String comment = (String) o[0];
	    int ROWS = (Integer) o[1];
	    int cols = F.readInt();
	    int dtype = F.readInt();
	    o = new Object[]{comment, ROWS, cols, dtype};
	    return o;
	}


    /** @return {rows, cols, type code} */
    static int[] readHeader(DataInputStream F, String name)
	throws Exception
	{
	    Object[] o = readHeader(F);
	    return new int[]{(Integer) o[1], (Integer) o[2], (Integer) o[3]};
	}

    // constructors

    public DataFile() { ; }

    public DataFile(File path) throws Exception {
	F = path;
	DIS = DataFileIOStuff.createInputStream(path);
	Object[] o  = readHeader(DIS);
	COMMENT     = (String)  o[0];
	ROWS        = (Integer) o[1];
	COLS        = (Integer) o[2];
	TYPE        = DataFileType.fromInt((Integer) o[3]);
	if (ROWS < 0 || COLS < 0 || TYPE.unknown()) { DIS.close(); throw new IOException(); }
	if (TYPE.isSparseType()) {
	    ROWSIZES = new int[ROWS];
	    for (int i = 0; i < ROWS; ++i) {
		ROWSIZES[i] = DIS.readInt();
	    }
	}
	BYTESINROW = COLS * TYPE.size();
	PAIRSIZE = DataFileType.size(DataFileType.INTEGER) +
	    DataFileType.size(TYPE);
    }

    public DataFile(String path) throws Exception {
	this(new File(path));
    }

    // alternate

    public static DataFile create(String path) {
	DataFile D = null;
	try { D = new DataFile(path); }
	catch (Exception e) { return null; }
	return D;
    }


    public static void shallow_copy(DataFile f1, DataFile f2) {
	f2.F=f1.F; f2.DIS=f1.DIS; f2.COMMENT=f1.COMMENT;
	f2.ROWS=f1.ROWS; f2.COLS=f1.COLS; f2.TYPE=f1.TYPE;
	f2.ROWSIZES=f1.ROWSIZES; f2.ROWINDEX=f1.ROWINDEX;
	f2.BYTESINROW=f1.BYTESINROW; f2.PAIRSIZE=f1.PAIRSIZE;
    }

    // closes file

    public void close() throws IOException {
	DIS.close();	
    }

    // SKIP

    public static void skipBytes(DataInputStream dis, int bytes) {
	try {
	    while (bytes > 0) {
		int b = dis.skipBytes(bytes);
		if (b <= 0) throw new EOFException(); // nothing left to skip
		bytes-= b; }
	} catch(Exception e) {
	    Errors.errexit(e, "can't skip"); }
    }

    private void skipRowsDense(int rows) {
	skipBytes(DIS, rows * BYTESINROW);
    }

    private void skipRowsSparse(int rows) {
	int n = 0;
	for (int i = 0; i < rows; ++i) {
	    n += ROWSIZES[ROWINDEX + i]; }
	skipBytes(DIS, n * PAIRSIZE);
    }
    
    public void skip(int rows) {
	if (ROWSIZES == null) { skipRowsDense(rows); }
	else { skipRowsSparse(rows); }
	ROWINDEX += rows;
    }

    public DataFileFeature skip_from_to(long prev_row, long row) {
	int skipamount = (int) (row-prev_row);
	if (skipamount > 0) { skip(skipamount); }
	return next();
    }

    // NEXT

    private double[] readLineDense() {
	double[] row = new double[COLS];
	try {
	    for (int i = 0; i < COLS; ++i) {
		double d = TYPE.getDouble(DIS);
		row[i] = d;
	    }
	} catch (IOException e) {
	    row = null;
	}
	return row;
    }

    public SparseVector nextSparseVector() {
	SparseVector sv = null;
	if (ROWSIZES == null) {
	    double[] x = readLineDense();
	    if (x == null) { return null; }
	    sv = new SparseVector(x);
	} else {
	    if (ROWINDEX >= ROWSIZES.length) { return null; }
	    int ne = ROWSIZES[ROWINDEX]; // row size, i.e. number of elements
	    int[] ii = new int[ne];
	    double[] xx = new double[ne];
	    try {
		TYPE.get_k_pairs(DIS, ii, xx);
	    } catch (IOException e) {
		return null; }
	    sv = new SparseVector(ii, xx, COLS);
	}
	++ROWINDEX;
	return sv;
    }

    public DataFileFeature next() {
	SparseVector sv = nextSparseVector();
	if (sv == null) { return null; }
	return new DataFileFeature(ROWINDEX-1, sv);
    }

    public double[] next_double_array() {
	SparseVector sv = nextSparseVector();
	if (sv == null) { return null; }
        return sv.double_array();
    }

    // COLSIZES

    public int[] colsizes() {
	if (ROWSIZES == null) {
	    Errors.errexit("can't compute colsizes for a dense DataFile"); }
	if (! is_rewind()) {
	Errors.errexit("DataFile is not at 0. Can't compute colsizes.");
	}
	int[] colsizes = new int[COLS];
	for (int i = 0; i < ROWS; ++i) {
	    int ne = ROWSIZES[i]; // row size, i.e. number of elements
	    int[] ii = new int[ne];
	    double[] xx = new double[ne];
	    try {
		TYPE.get_k_pairs(DIS, ii, xx);
	    } catch (IOException e) {
		rewind(); return null; }
	    for (int j = 0; j < ii.length; ++j) {
		++colsizes[ii[j]];
	    }
	}
	rewind();
	return colsizes;
    }

    // randomAccessFeature

    public DataFileFeature randomAccessFeature(int ind) {
	DataFileFeature F = null;
	if (ind == 0) {
	    F = next();
	} else if (ind >= rows()) {
	    F = null;
	} else {
	    skip(ind);
	    F = next();
	}
	rewind();
	return F;
    }

    public SparseVector[] randomAccessSparseVectors(int[] ind) {
	DataFileFeature[] F = randomAccessFeatures(ind);
	SparseVector[] S = new SparseVector[F.length];
	for (int i = 0; i < S.length; ++i) {
	    // an index past the last row has no feature, and gives null
	    S[i] = (F[i] == null) ? null : F[i].sparseVector(); }
	return S;
    }

    public DataFileFeature[] randomAccessFeatures(int[] ind0) {
	int[] ordering = MySort.Order(ind0, 0);
	int m = ind0.length;
	int[] ind = new int[m];
	for (int i = 0; i < m; ++i) {
	    ind[i] = ind0[ordering[i]]; }
	DataFileFeature[] F0 = randomAccessSortedFeatures(ind);
	DataFileFeature[] F = new DataFileFeature[m];
	for (int i = 0; i < m; ++i) {
	    F[ordering[i]] = F0[i]; }
	return F;
    }

    private DataFileFeature[] randomAccessSortedFeatures(int[] ind) {
	int m = ind.length;
	DataFileFeature[] features = new DataFileFeature[m];
	int prev_row = 0;
	for (int i = 0; i < m; ++i) {
	    int row = ind[i];
	    if (row >= rows()) { features[i] = null; }
	    else {
		int skipamount = row - prev_row;
		if (skipamount == -1) {
		    // occasionally indices will appear repeatedly
		    features[i] = features[i-1]; }
		else if (skipamount < -1) {
		    Errors.errexit(
		     "RandomAccessFeatures not in increasing order"); }
		else {
		    if (skipamount > 0) { skip(skipamount); }
		    features[i] = next();
		    prev_row = row+1;
		}
	    }
	}
	rewind();
	return features;
    }

    public DataFileFeature[] randomAccessFeatures(String s) {
	if (s == null) { return null; }
	if (s.length() == 0) { return new DataFileFeature[0]; }
	String[] t = s.split(":");
	int[] ind = new int[t.length];
	for (int i = 0; i < t.length; ++i) {
	    ind[i] = Integer.parseInt(t[i]); }
	return randomAccessFeatures(ind);
    }

    // REWIND

    public void rewind() {
	try {
	    DIS.close();
	    DIS = DataFileIOStuff.createInputStream(F);
	    readHeader(DIS);
	    if (ROWSIZES != null) {
		for (int i = 0; i < ROWS; ++i) { DIS.readInt(); }
	    }
	} catch (Exception e) {
	    Errors.errexit(e, "can't handle file " + F.getName());
	}
	ROWINDEX = 0;
    }

    public boolean is_rewind() {
	return ROWINDEX == 0;
    }

    // DELETE

    public void purge() {
	try {
	    DIS.close();
	    F.delete();
	} catch (Exception e) {
	    Errors.errexit(e, "can't handle file " + F.getName());
	}
    }

    public void purge(String usr_param) {
	if (usr_param == null) { purge(); }
    }

    public void temporary_purge() {
	if (temporary) { purge(); }
    }

    public static void purge(DataFile f) { if (f != null) { f.purge(); }}

    public static void purge(String usrParam, DataFile f) {
	if (f != null) { f.purge(usrParam); }
    }

    public static void temporary_purge(DataFile[] fa) {
	if (fa != null) {
	    for (DataFile f: fa) {
		if (f != null) { f.temporary_purge(); }}}}

    public static void temporary_purge(List<DataFile> fL) {
	temporary_purge(fL, false); }

    public static void temporary_purge(List<DataFile> fL, boolean show) {
	if (fL != null) {
	    for (DataFile f: fL) {
		if (show && f != null) { System.out.println(f.filename() + " temporary is:"
					       + f.temporary ) ; }
		if (f != null) { f.temporary_purge(); }}}}

    // MISCELLANEOUS
            
    public double norm2() {
	double sq = 0.0;
	DataFileFeature f = null;
	while ((f = next()) != null) {
	    sq += f.sparseVector().norm2(); }
	rewind();
	return sq;
    }
            
    public SparseVector[] toArray() {
	int rows = rows();
	SparseVector[] M = new SparseVector[rows];
	for (int row = 0; row < rows; ++row) {
            M[row] = nextSparseVector(); }
	rewind();
	return M;
    }

    public double[][] toMatrix() {
	int rows = rows();
	double[][] m = new double[rows][];
	for (int row = 0; row < rows; ++row) {
	    m[row] = nextSparseVector().double_array(); }
	rewind();
	return m;
    }
            
    // main
            
    public static void main(String[] args) {
        StandardArgs S = new StandardArgs();
        {
            S.add("help", "flag", "", "Prints usage help");
            S.add("file", "String", null, "file of dataset in binary form");
        }
        S.setArgs("DataFile", args);
        
        String path = Path.fix(
            S.stringValue("file"));
        DataFile DF = create(path);
        if (DF == null) Errors.errexit("can't read DataFile " + path);
        int rows = DF.rows();
        int cols = DF.cols();
        DataFileType T = DF.type();
        System.out.println("rows=" + rows + " cols=" + cols + 
                " type=" + T.toString());
        int[] rowsizes = new int[rows];
        double density = 0.0;
        for (int row = 0; row < rows; ++row) {
            DataFileFeature f = DF.next();
            SparseVector s = f.sparseVector();
            s.println();
            rowsizes[row] = s.nonzeros();
            density += s.density();
        }
        System.out.println("density=" + density/rows);
        Mathematica.println("rowsizes=", rowsizes);
    }
        	    
}
