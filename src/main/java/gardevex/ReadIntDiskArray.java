/*
 * Reads an integer array stored after a text header, as binary 4-byte ints or as
 * separator-delimited ASCII text, with the shape and format taken from HeaderDiskArray. The
 * constructor opens a stream positioned past the header, and every later read pulls values in
 * row-major order through readInteger. Callers either read the whole array with read1D to read4D,
 * or walk the first dimension row by row with the readIncremental methods, skipRows and
 * readSelected1D, which share the index counter.
 */
package gardevex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class ReadIntDiskArray {
    private HeaderDiskArray H = null;
    private BufferedReader BR = null;
    private DataInputStream DIS = null;
    private int LENGTH = 0;
    private String FORMAT = null;
    /**
     * Number of rows of the first dimension already consumed by the incremental readers and
     * skipRows; it is never reset.
     */
    private int index = 0;
    public ReadIntDiskArray(String filename) {
        H =  new HeaderDiskArray(filename);
        LENGTH = H.dimensions()[0];
        FORMAT = H.format();
        // The data begin right after the header text, so the stream is moved forward by the
        // header's length before any value is read.
        int length_header = H.header().length();
        try {
            if (FORMAT.equalsIgnoreCase("int")) {
                File F = new File(filename);
                FileInputStream FILEIN = new FileInputStream(F);
                BufferedInputStream BIN = new BufferedInputStream(FILEIN);
                // DataInputStream.readInt reads each value as four big-endian bytes, which is why
                // skipRows counts four bytes per value.
                DIS = new DataInputStream(BIN);
                DIS.skipBytes(length_header);
            }
            else if (FORMAT.equalsIgnoreCase("ascii-int")) {
                BR = new BufferedReader(new FileReader(filename));
                BR.skip(length_header);
            }
            else Errors.errexit("unknown format "+FORMAT);
        }
        catch (Exception E) {
            Errors.errexit(E,"Failed reading "+filename);
        }
    }
    /**
     * Separators between ASCII numbers; a comma counts as one, so "3, 4" yields two values.
     */
    private boolean isWhitespace(char c) {
        switch (c) {
        case ' ':
        case ',':
        case '\t':
        case '\r':
        case '\n':
        case (char)255: return true;
        }
        return false;
    }
    private int getInteger(BufferedReader BR) throws Exception {
        StringBuffer S = new StringBuffer();
        char c;
        while (isWhitespace(c = (char)BR.read()));
        S.append(c);
        // end of input also ends the number; a read error goes on to readInteger
        int r;
        while ((r = BR.read()) != -1 && !isWhitespace(c = (char)r)) S.append(c);
        // A text like "-12" parses normally; any other character kept in the buffer makes parseInt
        // throw, which readInteger turns into an error exit.
        return Integer.parseInt(S.toString());
    }
    private int readInteger() {
        try {
            if (DIS != null) return DIS.readInt();
            else if (BR != null) return getInteger(BR);
            else Errors.errexit("unknown type");
        }
        catch (Exception E) {
            Errors.errexit(E,"Failed reading");
        }
        return 0;
    }
    /**
     * read1 to read4 fill an already sized array in row-major order, each level handing its
     * sub-arrays to the next lower one, so the number of values read equals the product of the
     * array's dimensions.
     */
    private void read1(int[] a) {
        for (int i=0; i<a.length; i++) a[i] = readInteger();
    }
    private void read2(int[][] a) {
        for (int i=0; i<a.length; i++) read1(a[i]);
    }
    private void read3(int[][][] a) {
        for (int i=0; i<a.length; i++) read2(a[i]);
    }
    private void read4(int[][][][] a) {
        for (int i=0; i<a.length; i++) read3(a[i]);
    }
    public void close() {
        try {
            if (DIS != null) DIS.close();
            else if (BR != null) BR.close();
            else Errors.errexit("unknown type");
        }
        catch (Exception E) {
            Errors.errexit(E,"Failed closing");
        }
    }   
    public int[] readIncremental1D() {
        if (index >= LENGTH) Errors.errexit("attempt to read line "+(index+1)+" but we have only "+LENGTH+" lines");
        index++;
        int[] D = H.dimensions();
        if (D.length != 2) Errors.errexit("T1D not  a row of "+D.length+" dimensional array");
        // A row has the header's shape minus its first dimension, e.g. dimensions {100, 8} give
        // rows of 8 ints.
        int[] A = new int[D[1]];
        read1(A);
        // Reading the last row closes the stream, so the caller does not have to close it after a
        // full incremental pass.
        if (index == LENGTH) close();
        return A;
    }
    public int[][] readIncremental2D() {
        if (index >= LENGTH) Errors.errexit("attempt to read line "+(index+1)+" but we have only "+LENGTH+" lines");
        index++;
        int[] D = H.dimensions();
        if (D.length != 3) Errors.errexit("T2D not  a row of "+D.length+" dimensional array");
        int[][] A = new int[D[1]][D[2]];
        read2(A);
        if (index == LENGTH) close();
        return A;
    }
    public int[][][] readIncremental3D() {
        if (index >= LENGTH) Errors.errexit("attempt to read line "+(index+1)+" but we have only "+LENGTH+" lines");
        index++;
        int[] D = H.dimensions();
        if (D.length != 4) Errors.errexit("T3D not  a row of "+D.length+" dimensional array");
        int[][][] A = new int[D[1]][D[2]][D[3]];
        read3(A);
        if (index == LENGTH) close();
        return A;
    }
    /* inefficient because we need to read them one by one. */
    private void skipRowsInefficient(int n) {
        // Reads and discards whole rows through the incremental readers, so index advances and the
        // stream closes if the last row is reached.
        int[] dimensions = dimensions();
        for (int i=0; i<n; i++) {
            switch (dimensions.length) {
            case 2: readIncremental1D(); break;
            case 3: readIncremental2D(); break;
            case 4: readIncremental3D(); break;
            default : Errors.errexit("can't skipRows "+dimensions.length+" dimensions"); break;
            }
        }
    }
    /* skip the next n rows.  Ascii input is read row by row, binary input is skipped directly. */
    public void skipRows(int n) {
        if (n <= 0) return;
        if (BR != null) {
            skipRowsInefficient(n);
            return;
        }
        int[] dimensions = dimensions();
        // Counts ints per row as the product of every dimension after the first; with dimensions
        // {10, 3, 5} a row holds 15 ints, so skipping 2 rows skips 2*15*4 = 120 bytes.
        int number_of_bytes = 1;
        for (int i=1; i<dimensions.length; i++) {
            number_of_bytes *= dimensions[i];
        }
        try {
            DIS.skipBytes(n*number_of_bytes*4);
            index += n; // skipped rows count as read
        }
        catch (IOException e) {
            Errors.errexit("skipRows("+n+") failed");
        }
    }
    public int[][] readSelected1D(int[] selected) {
        // The skip distance s-previous-1 is non-negative only if order lists the positions of
        // selected by non-decreasing row number, so all rows come from one forward pass.
        int[] order = MySort.Order(selected,0);
        int[][] matrix = new int[order.length][];
        int previous = -1;
        int index = -1;
        for (int i=0; i<order.length; i++) {
            int o = order[i];
            int s = selected[o];
            // A repeated row number reuses the array already read, so duplicates share one int[]
            // object and a change to one shows in the other.
            if (s == previous) matrix[o] = matrix[index];
            else {
                if (s >= length()) Errors.errexit("Attempt to read row "+s+" but array has only "+length()+" rows");
                // With previous starting at -1, selecting rows {2, 5} skips 2 rows, reads row 2,
                // skips 2 more and reads row 5.
                int howfar = s-previous-1;
                skipRows(howfar);
                matrix[o] = readIncremental1D();
            }
            previous = s;
            index = o;
        }
        close();
        return matrix;
    }
    public int[] read1D() {
        int[] D = H.dimensions();
        if (D.length != 1) Errors.errexit("not T1D. a "+D.length+" dimensional array.");
        int[] A = new int[D[0]];
        read1(A);
        close();
        return A;
    }
    public int[][] read2D() {
        int[] D = H.dimensions();
        if (D.length != 2) Errors.errexit("not T2D. a "+D.length+" dimensional array.");
        int[][] A = new int[D[0]][D[1]];
        read2(A);
        close();
        return A;
    }
    public int[][][] read3D() {
        int[] D = H.dimensions();
        if (D.length != 3) Errors.errexit("not T3D. a "+D.length+" dimensional array.");
        int[][][] A = new int[D[0]][D[1]][D[2]];
        read3(A);
        close();
        return A;
    }
    public int[][][][] read4D() {
        int[] D = H.dimensions();
        if (D.length != 4) Errors.errexit("not T4D. a "+D.length+" dimensional array.");
        int[][][][] A = new int[D[0]][D[1]][D[2]][D[3]];
        read4(A);
        close();
        return A;
    }
    public int length() {return LENGTH;}
    public String format() { return FORMAT; }
    public int[] dimensions() { return H.dimensions(); }
    public int num_of_dimensions() { return dimensions().length; }
    /**
     * Needs at least two dimensions; for a one-dimensional header dimensions()[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public int width() {return dimensions()[1];} // number of fields in each row.
}
