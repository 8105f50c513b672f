/*
 * Describes how numbers are stored in a binary data file: each constant carries an int code and a
 * fixed value width, and the static helpers read or write values of that width through
 * DataInputStream and DataOutputStream. Dense types hold one value per position, while each sparse
 * type stores pairs of a 4-byte int index and a value of the matching dense width. sparseVersion
 * and denseVersion move between the two families, and fromInt turns a stored code back into a
 * constant.
 */
package gardevex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public enum DataFileType {
  BYTE(0), SHORT(1), INTEGER(2), FLOAT(3), DOUBLE(4),
  SparseBYTE(5), SparseSHORT(6), SparseINTEGER(7), SparseFLOAT(8), SparseDOUBLE(9),
  UnsignedBYTE(10), SparseUnsignedBYTE(11),
  /**
   * UNKNOWN has no width, reader or writer; most switches below send it to Errors.errexit, while
   * denseVersion returns it unchanged and isSparseType gives false.
   */
  UNKNOWN(-11);

  private final int value;
  private DataFileType(int value) { this.value = value; }

  /**
   * Names of all constants in declaration order, each preceded by a space, e.g. " BYTE SHORT ...
   * UNKNOWN", as returned by known().
   */
  private static String KNOWN = "";
  static {
    for (DataFileType dft: values()) {
      KNOWN += " " + dft.toString();
    }
  }

  /**
   * The lookup is case-sensitive: "SparseFLOAT" gives 8, while "sparsefloat" or an unlisted name
   * makes Enum.valueOf throw IllegalArgumentException.
   */
  public static int StringToInt(String t) {
    return valueOf(t).intValue();
  }

  public int intValue() {return value;}

  public static String known() {return KNOWN;}

  private static final Map<Integer,DataFileType> intToTypeMap = new HashMap<>();
  static {
     for (DataFileType dft: values()) {
        intToTypeMap.put(dft.value, dft);
     }
  }

  public static DataFileType fromInt(int i) {
     DataFileType type = intToTypeMap.get(i);
     // A code with no constant, such as 12, yields UNKNOWN instead of null.
     if (type == null) { return UNKNOWN; }
     return type;
  }

  /**
   * Gives bytes per stored value; for a sparse type this is only the value width, and each pair
   * takes 4 more bytes for its int index.
   */
  public static int size(DataFileType t) {
    switch (t) {
      case BYTE:
      case SparseBYTE:
      case UnsignedBYTE:
      case SparseUnsignedBYTE:
        return 1;
      case SHORT:
      case SparseSHORT:
        return 2;
      case INTEGER:
      case SparseINTEGER:
        return 4;
      case FLOAT:
      case SparseFLOAT:
        return 4;
      case DOUBLE:
      case SparseDOUBLE:
        return 8;
    }
    Errors.errexit("unknown type: " + t );
    return 0;
  }

  public int size() { return size(this);}

  /**
   * Reads a byte as unsigned: -1 becomes 255 and -128 becomes 128, while 0..127 pass through.
   */
  private static final int byte_to_int(byte b) {     //signed byte ---> unsigned
    if (b < 0) { return b + 256; }
    return b;
  }

  /**
   * Inverse of byte_to_int for 0..255: 200 becomes -56, whose low 8 bits are the 0xC8 that
   * writeByte stores.
   */
  private static final byte int_to_byte(int i) {   //assumes i is unsigned ----> signed byte
    if (i >= 128) {
      return (byte) (i - 256);
    }
    return (byte)i;
  }

  /**
   * Widens one dense value to double; UnsignedBYTE goes through byte_to_int, so a stored 0xFF
   * reads as 255 rather than -1. Sparse types are not handled here.
   */
  public static double getDouble(DataFileType t, DataInputStream in) throws IOException {
    switch (t) {
      case BYTE: return (double)in.readByte();
      case UnsignedBYTE: return (double)byte_to_int(in.readByte());
      case SHORT: return (double)in.readShort();
      case INTEGER: return (double)in.readInt();
      case FLOAT: return (double)in.readFloat();
      case DOUBLE: return in.readDouble();
    }
    Errors.errexit("can't apply getDouble to " + t);
    return 0d;
  }

  public double getDouble(DataInputStream in) throws IOException { return getDouble(this, in); }

  private static byte[] read_k_bytes(DataInputStream in, int k) throws IOException {
    byte[] out = new byte[k];
    for (int i = 0; i < k; i++) { out[i] = in.readByte(); }
    return out;
  }

  public static void write_bytes(DataOutputStream out, byte[] arr) throws IOException{
    for (int i = 0; i < arr.length; i++) { out.writeByte(arr[i]); }
  }

  public static byte[] read_type(DataInputStream in, DataFileType t) throws IOException{
    return read_k_bytes(in, size(t));
  }

  /**
   * Reads k index,value records, where k is X_idxs.length, so X_vals must be at least that long.
   * Each record is a 4-byte int index followed by a value of the dense width, so SparseSHORT uses
   * 6 bytes per pair. This is the layout that the index,number writeType produces.
   */
  public static void get_k_pairs(DataFileType t, DataInputStream in, int[] X_idxs, double[] X_vals) throws IOException {
    int k = X_idxs.length;
    switch (t) {
      case SparseBYTE:
        for (int i = 0; i < k; i++) {
          X_idxs[i] = in.readInt();
          X_vals[i] = in.readByte();
        }
        break;
      case SparseUnsignedBYTE:
        for (int i = 0; i < k; i++) {
          X_idxs[i] = in.readInt();
          X_vals[i] = byte_to_int(in.readByte());
        }
        break;
      case SparseSHORT:
        for (int i = 0; i < k; i++) {
          X_idxs[i] = in.readInt();
          X_vals[i] = in.readShort();
        }
        break;
      case SparseINTEGER:
        for (int i = 0; i < k; i++) {
          X_idxs[i] = in.readInt();
          X_vals[i] = in.readInt();
        }
        break;
      case SparseFLOAT:
        for (int i = 0; i < k; i++) {
          X_idxs[i] = in.readInt();
          X_vals[i] = in.readFloat();
        }
        break;
      case SparseDOUBLE:
        for (int i = 0; i < k; i++) {
          X_idxs[i] = in.readInt();
          X_vals[i] = in.readDouble();
        }
        break;
      default:
        Errors.errexit("can't apply get_k_pairs to " + t);
        break;
    }

  }

  public void get_k_pairs(DataInputStream in, int[] X_idxs, double[] X_vals) throws IOException {
    get_k_pairs(this, in, X_idxs, X_vals);
  }


  /**
   * The text is parsed as a double, so an integer type stores the truncated value: "3.9" under
   * INTEGER stores 3.
   */
  public static void writeType(DataOutputStream out, String it, DataFileType t) throws IOException {
    writeType(out, Double.parseDouble(it), t);
  }

  /**
   * Uses the strict parser for t, so out-of-range text fails instead of wrapping: "200" under BYTE
   * makes Byte.parseByte throw NumberFormatException. Only dense types are accepted.
   */
  public static void writeType(DataOutputStream out, String[] items, DataFileType t) throws IOException {
    switch (t) {
      case BYTE:
        for (int i = 0; i < items.length; i++) { out.writeByte( Byte.parseByte(items[i]) ); }
        break;
      case UnsignedBYTE:
        for (int i = 0; i < items.length; i++) {
          int x = Integer.parseInt(items[i]);
          if (x < 0 || x >= 256) { Errors.errexit("value " + x + " isn't unsigned byte"); }
          out.writeByte( int_to_byte( x ));
        }
        break;
      case SHORT:
        for (int i = 0; i < items.length; i++) {
          out.writeShort( Short.parseShort(items[i])); }
        break;
      case INTEGER:
        for (int i = 0; i < items.length; i++) {
          out.writeInt( Integer.parseInt(items[i])); }
        break;
      case FLOAT:
        for (int i = 0; i < items.length; i++) {
          out.writeFloat( Float.parseFloat(items[i]) ); }
        break;
      case DOUBLE:
        for (int i = 0; i < items.length; i++) {
          out.writeDouble( Double.parseDouble(items[i]) ); }
        break;
      default:
        Errors.errexit("unacceptable type in writeType " + t);
    }
  }

  public static boolean isSparseType(DataFileType t) {
    switch(t) {
      case SparseBYTE: case SparseUnsignedBYTE: case SparseSHORT:
      case SparseINTEGER: case SparseFLOAT: case SparseDOUBLE: return true;
      default: return false;
    }
  }

  public boolean isSparseType() { return isSparseType(this); }

  /**
   * An already-sparse type comes back unchanged, so a second call gives the same result.
   */
  public DataFileType sparseVersion() {
    if (isSparseType()) { return this; }
    switch(this) {
      case BYTE: return SparseBYTE;
      case UnsignedBYTE: return SparseUnsignedBYTE;
      case SHORT: return SparseSHORT;
      case INTEGER: return SparseINTEGER;
      case FLOAT: return SparseFLOAT;
      case DOUBLE: return SparseDOUBLE;
      default:
        Errors.errexit("unknown Dense type: " + this);
        return UNKNOWN;
    }
  }

  public DataFileType denseVersion() {
    if (!isSparseType()) { return this; }
    switch(this) {
      case SparseBYTE: return BYTE;
      case SparseUnsignedBYTE: return UnsignedBYTE;
      case SparseSHORT: return SHORT;
      case SparseINTEGER: return INTEGER;
      case SparseFLOAT: return FLOAT;
      case SparseDOUBLE: return DOUBLE;
      default:
        Errors.errexit("unknown Sparse type: " + this);
        return UNKNOWN;
    }
  }


  /**
   * This overloads Object.equals rather than overriding it, and compares int codes, which are
   * unique per constant.
   */
  public boolean equals(DataFileType t) { return intValue() == t.intValue(); }
  public boolean unknown() { return equals(UNKNOWN); }

  /**
   * Dense types write every position through valueAt, zeros included, so exactly v.length() values
   * are written; sparse types hand the vector to binaryWriteAsSparse.
   */
  public void binaryWriteSparseVector(DataOutputStream out, SparseVector v) throws IOException { //dense and sparse...
    if (isSparseType() == false) {
      int n = v.length();
      for (int ci = 0; ci < n; ci++) {
        writeType(out, v.valueAt(ci), this);
      }
    } else {
      v.binaryWriteAsSparse(out, this);
    }
  }

  /**
   * The Java cast truncates toward zero, and writeByte/writeShort keep only the low 8 or 16 bits,
   * so 300.7 under BYTE is stored as 44. Sparse types write the value alone, without an index.
   */
  public static void writeType(DataOutputStream out, double x, DataFileType t) throws IOException {
    switch(t) {
      case BYTE: case SparseBYTE: out.writeByte( (int) x );
        break;
      case UnsignedBYTE: case SparseUnsignedBYTE: out.writeByte( int_to_byte((int)x) );
        break;
      case SHORT: case SparseSHORT: out.writeShort( (int) x );
        break;
      case INTEGER: case SparseINTEGER: out.writeInt( (int) x );
        break;
      case FLOAT: case SparseFLOAT: out.writeFloat( (float) x );
        break;
      case DOUBLE: case SparseDOUBLE: out.writeDouble( x );
        break;
      default:
        Errors.errexit("unacceptable type in writeType: " + t);
    }
  }
  //code for index,number
  public static void writeType(DataOutputStream out, int idx, double X, DataFileType t) throws IOException{
    // The int idx widens to double and reaches the double overload, which casts it back and writes
    // 4 bytes, so the index is stored exactly, ahead of the value.
    writeType(out, idx, DataFileType.INTEGER);
    writeType(out, X, t);
  }



}
