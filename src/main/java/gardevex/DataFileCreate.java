package gardevex;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;

public class DataFileCreate {

    // write

    public static void write(String file, String comment, double[][] M1, double[][] M2) {
	write(file, comment, Linalg.concat(M1, M2)); }

    public static void write(String file, String comment, double[][] M) {
	int rows = M.length;
	int cols = M[0].length;
	DataOutputStream F = null;
	try {
	    File f = DataFileIOStuff.createFile(file);
	    F = DataFileIOStuff.createOutputStream(f);
	    DataFile.writeHeader(F, comment, rows, cols, DataFileType.DOUBLE);
	    for (int row = 0; row < rows; ++row) {
		write(F, M[row]);
	    }
	    F.close();
	} catch(Exception e) {
	    Errors.errexit(e, "problems with output file");
	}
    }

    public static void write(DataOutputStream F, double[] x) throws Exception {
	for (int col = 0; col < x.length; ++col) {
	    F.writeDouble(x[col]);
	}
    }

    public static DataFile create_tmp(double[][] M, String comment) {
	String file = DataFileIOStuff.tmpname();
	write(file, comment, M);
	DataFile F = DataFile.create(file);
	if (F == null) return null;
	F.set_temporary();
	return F;
    }

    // SparseVectors

    private static double[][] isDense(SparseVector[] S) {
	for (int i = 0; i < S.length; ++i) {
	    if (S[i].isSparse()) { return null; }
	}
	double[][] M = new double[S.length][];
	for (int i = 0; i < S.length; ++i) {
	    M[i] = S[i].double_array(); }
	return M;
    }

    public static void write(String filename, String comment, SparseVector[] S) {
	double[][] W = isDense(S);
	if (W != null) { write(filename, comment, W); return; }
	int rows = S.length;
	int cols = 0;
	ArrayList<Integer> rowsizes = new ArrayList<Integer>();
	for (SparseVector s: S) {
	    rowsizes.add(s.nonzeros());
	    if (cols < s.length()) {
		cols = s.length();
	    }
	}
	DataOutputStream F = null;
	try {
	    File f = DataFileIOStuff.createFile(filename);
	    F = DataFileIOStuff.createOutputStream(f);
	    DataFile.writeHeader(F, comment, rows, cols, DataFileType.SparseDOUBLE);
	    for (Integer r: rowsizes) {
		F.writeInt(r);
	    }
	    for (int row = 0; row < rows; ++row) {
		write(F, S[row]);
	    }
	    F.close();
	} catch(Exception e) {
	    Errors.errexit(e, "problems with output file");
	}
    }

    public static void write(DataOutputStream F, SparseVector s) throws Exception {
	// index/value pairs; a dense-stored row gives all its entries, as its row size counts them
	s.binaryWriteAsSparse(F, DataFileType.SparseDOUBLE);
    }

    // unsigned bytes

    public static void writeUByte(String file, String comment, int[][] M) {
	int rows = M.length;
	int cols = M[0].length;
	DataOutputStream F = null;
	try {
	    File f = DataFileIOStuff.createFile(file);
	    F = DataFileIOStuff.createOutputStream(f);
	    DataFile.writeHeader(F, comment, rows, cols, DataFileType.UnsignedBYTE);
	    for (int row = 0; row < rows; ++row) {
		writeUByte(F, M[row]);
	    }
	    F.close();
	} catch(Exception e) {
	    Errors.errexit(e, "problems with output file");
	}
    }

    public static void writeUByte(DataOutputStream F, int[] M) throws Exception {
	DataFileType t = DataFileType.UnsignedBYTE;
	for (int col = 0; col < M.length; ++col) {
	    DataFileType.writeType(F, M[col], t);
	}
    }

}
