/*
 * Adds a bias column to a DataFile. The constructor reads an option string: "no" turns the trick
 * off, any other string turns it on, and "gamma=<value>" replaces the default gamma of 10. The
 * bias is gamma times the square root of the data's norm2. addBias calls addBias_File, which picks
 * a wider storage type with newType, writes the header, the sparse row sizes and each row through
 * copy_row_b, and then rewinds the source. The result is reopened as a new DataFile, and an output
 * with no name is marked temporary so it can be purged later.
 */
package gardevex;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;

public class BiasTrick
// appends a constant bias column to a DataFile
{
    private boolean useBiasTrick = false;
    private double gamma = 0.0;
    /**
     * This field is static, so each constructor call replaces the list that addBias(DataFile) uses
     * for every instance.
     */
    static ArrayList<DataFile> tmpDF;

    public BiasTrick(String biastrick, ArrayList<DataFile> _tmpDF)
    {
	// This default applies to "yes" or to any enabled string not of the form gamma=<value>; when
	// the trick is off, gamma stays 0.
	double _gamma = 10.0;
	if (biastrick.equalsIgnoreCase("no"))
	{
	    useBiasTrick = false;
	}
	else
	{
	    useBiasTrick = true;
	    String[] split = biastrick.split("=");
	    if (split.length==2 && split[0].equalsIgnoreCase("gamma"))
		_gamma = Double.parseDouble(split[1]);
	    gamma  = _gamma;
	}
	tmpDF  = _tmpDF;
    }
    /**
     * Example: gamma 10 and a norm2 of 4 give a bias of 10*2 = 20.
     */
    public double bias_value_from(double[][] V)
    {
	return gamma*Math.sqrt(Linalg.norm2(V));
    }
    public double bias_value_from(DataFile df)
    {
	return gamma*Math.sqrt(df.norm2());
    }
    public boolean useBiasTrick() { return useBiasTrick; }
    public double gamma()         { return gamma; }
    public DataFile addBias(DataFile D)
    // use gamma*norm(D) as bias term
    {
	// Returns null when the trick is off; setBiasTrick is the variant that returns D instead.
	if (!useBiasTrick)
	    return null;
	else
	{
	    double biasval = bias_value_from(D);
	    return addBias(D, biasval, null, null, tmpDF);
	}
    }
    public static DataFile addBias(DataFile D, BiasTrick biastrick, ArrayList<DataFile> tmpDFs)
    {
	if (!biastrick.useBiasTrick)
	    return null;
	else
	{
	    double biasval = biastrick.bias_value_from(D);
	    return addBias(D, biasval, null, null, tmpDFs);
	}
    }
    /**
     * When outputFileD is null, the new file is marked temporary and added to tmpDFs (if given) so
     * a later purge removes it; a named output is left in place.
     */
    public static DataFile addBias(DataFile D, double biastrick, String outputFileD, String comment, ArrayList<DataFile> tmpDFs)
    {
	boolean UseRegardless = (outputFileD==null);
	File out = addBias_File(D, biastrick, outputFileD, comment, tmpDFs);
	DataFile newD;
	try
	{
	    newD = new DataFile(out);
	    if (UseRegardless)
	    {
		newD.set_temporary();
		if (tmpDFs!=null)
		    tmpDFs.add(newD);
	    }
	}
	catch (Exception e)
	{
	    Errors.errexit(e, "Failed creating DataFile", tmpDFs);
	    newD = null;
	}
	return newD;
    }
    private static File addBias_File(DataFile D, double biastrick, String outputFileD, String comment, ArrayList<DataFile> tmpDFs)
    {
	// D is read row by row through nextSparseVector, so its cursor must start at row 0; the rewind
	// at the end resets it for the next reader, even after the error path.
	int rows     = D.rows();
	int cols     = D.cols();
	String Dcomm = D.comment();
	DataFileType Dtype = D.type();
	int[] rowsizes = D.rowsizes();
	//
	DataFileType Dnewtype = newType(Dtype, biastrick);
	if (comment==null) comment = Dcomm;
	else               comment = Dcomm+"\n"+comment;
	// Adds one column for the bias, which always goes last.
	cols += 1;
	File output = DataFileIOStuff.createFile(outputFileD);
	DataOutputStream dos  = null;
	try
	{
	    dos = DataFileIOStuff.createOutputStream(output);
	    DataFile.writeHeader(dos, comment, rows, cols, Dnewtype);
	    // Sparse files list each row's entry count before the rows, and each count grows by one
	    // for the bias: row sizes 3 and 0 are written as 4 and 1.
	    if (Dnewtype.isSparseType())
		for (int r = 0; r < rows; r++)
		    dos.writeInt(rowsizes[r]+1);
	    for (int r = 0; r < rows; r++)
		copy_row_b(D.nextSparseVector(), biastrick, dos, Dnewtype);
	    dos.close();
	}
	catch (Exception e)
	{
	    Errors.errexit(e, "problems with output file", tmpDFs);
	}
	D.rewind();
	return output;
    }
    private static void copy_row_b(SparseVector x, double biastrick, DataOutputStream dos, DataFileType newtype) throws Exception
    {
	// Sparse rows keep their index/value pairs and add the bias at index x.length(), the new last
	// column; dense rows write every value and then the bias.
	if (newtype.isSparseType())
	{
	    ArrayList<Integer> indis = new ArrayList<Integer>();
	    ArrayList<Double>  vals  = new ArrayList<Double>();
	    x.unpack(indis, vals);
	    for (int i = 0; i < indis.size(); i++)
		DataFileType.writeType(dos, indis.get(i), vals.get(i), newtype);
	    DataFileType.writeType(dos, x.length(), biastrick, newtype);
	}
	else
	{
	    for (int i = 0; i < x.length(); i++)
		DataFileType.writeType(dos, x.valueAt(i), newtype);
	    DataFileType.writeType(dos, biastrick, newtype);
	}
    }
    /**
     * Integer types widen to the smallest type holding both the old values and the bias, never
     * narrower than the old type; float types stay float unless the bias exceeds Float.MAX_VALUE;
     * any other type gives UNKNOWN. Example: bias 200 turns BYTE into SHORT but keeps UnsignedBYTE.
     */
    private static DataFileType newType(DataFileType Dtype, double biastrick)
    // given current type and value, decide what type would be best for biastrick
    {
	DataFileType Dnewtype = DataFileType.UNKNOWN;
	double v = Math.abs(biastrick);
	switch (Dtype)
	{
	case BYTE: Dnewtype = dense_int_type(v); break;
	case SparseBYTE: Dnewtype = sparse_int_type(v); break;
	case UnsignedBYTE: Dnewtype = dense_unsigned_type(biastrick); break;
	case SparseUnsignedBYTE: Dnewtype = sparse_unsigned_type(biastrick); break;
	// Passing at least 32767 keeps the result from going below SHORT: a bias of 5 still gives
	// SHORT, and a bias of 40000 gives INTEGER.
	case SHORT: Dnewtype = dense_int_type(Math.max(v, 32767.0)); break;
	case SparseSHORT: Dnewtype = sparse_int_type(Math.max(v, 32767.0)); break;
	case INTEGER: Dnewtype = dense_int_type(Math.max(v, Integer.MAX_VALUE)); break;
	case SparseINTEGER: Dnewtype = sparse_int_type(Math.max(v, Integer.MAX_VALUE)); break;
	// FLOAT and DOUBLE both use the float choice, so a DOUBLE file with a bias up to
	// Float.MAX_VALUE is written as FLOAT.
	case FLOAT: Dnewtype = dense_float_type(v); break;
	case SparseFLOAT: Dnewtype = sparse_float_type(v); break;
	case DOUBLE: Dnewtype = dense_float_type(v); break;
	case SparseDOUBLE: Dnewtype = sparse_float_type(v); break;
	}
	return Dnewtype;
    }
    /**
     * A bias in 0..255 keeps the unsigned type; any other needs a signed type that also holds 255.
     */
    private static DataFileType dense_unsigned_type(double v)
    {
	DataFileType Dnewtype = DataFileType.UnsignedBYTE;
	// Using at least 255 leaves room for existing byte values 128..255: a bias of -3 gives 255 and
	// so SHORT, not BYTE.
	if (v<0.0 || v>255.0) Dnewtype = dense_int_type(Math.max(Math.abs(v), 255.0));
	return Dnewtype;
    }
    private static DataFileType sparse_unsigned_type(double v)
    {
	DataFileType Dnewtype = DataFileType.SparseUnsignedBYTE;
	if (v<0.0 || v>255.0) Dnewtype = sparse_int_type(Math.max(Math.abs(v), 255.0));
	return Dnewtype;
    }
    /**
     * Picks the narrowest type whose positive range holds v, and falls back to FLOAT and then
     * DOUBLE above Integer.MAX_VALUE; for example, 128 gives SHORT.
     */
    private static DataFileType dense_int_type(double v)
    {
	DataFileType Dnewtype = DataFileType.UNKNOWN;
	if (v<=127.0) Dnewtype = DataFileType.BYTE;
	else if (v<=32767.0) Dnewtype = DataFileType.SHORT;
	else if (v<=Integer.MAX_VALUE) Dnewtype = DataFileType.INTEGER;
	else if (v<=Float.MAX_VALUE) Dnewtype = DataFileType.FLOAT;
	else Dnewtype = DataFileType.DOUBLE;
	return Dnewtype;
    }
    private static DataFileType sparse_int_type(double v)
    {
	DataFileType Dnewtype = DataFileType.UNKNOWN;
	if (v<=127.0) Dnewtype = DataFileType.SparseBYTE;
	else if (v<=32767.0) Dnewtype = DataFileType.SparseSHORT;
	else if (v<=Integer.MAX_VALUE) Dnewtype = DataFileType.SparseINTEGER;
	else if (v<=Float.MAX_VALUE) Dnewtype = DataFileType.SparseFLOAT;
	else Dnewtype = DataFileType.SparseDOUBLE;
	return Dnewtype;
    }
    private static DataFileType dense_float_type(double v)
    {
	DataFileType Dnewtype = DataFileType.UNKNOWN;
	if (v<=Float.MAX_VALUE) Dnewtype = DataFileType.FLOAT;
	else Dnewtype = DataFileType.DOUBLE;
	return Dnewtype;
    }
    private static DataFileType sparse_float_type(double v)
    {
	DataFileType Dnewtype = DataFileType.UNKNOWN;
	if (v<=Float.MAX_VALUE) Dnewtype = DataFileType.SparseFLOAT;
	else Dnewtype = DataFileType.SparseDOUBLE;
	return Dnewtype;
    }
    //
    public DataFile setBiasTrick(DataFile D)
    {
	if (!useBiasTrick)
	    return D;
	else
	    return addBias(D);
    }
    public Object[] setBiasTrick(DataFile D, int[] Size)
    // in: DataFile, size
    // include biastrick if needed
    // out: array(DataFile, size)
    {
	if (!useBiasTrick)
	{
	    Object[] Dsh = new Object[2];
	    Dsh[0] = D;
	    Dsh[1] = Size;
	    return Dsh;
	}
	// Size itself is not changed; a new size array is returned, so {100, 5} becomes {100, 6}.
	DataFile newD    = addBias(D);
	int[] newSize    = new int[2];
	newSize[0]       = Size[0];
	newSize[1]       = Size[1]+1;
	Object[] newDsh = new Object[2];
	newDsh[0] = newD;
	newDsh[1] = newSize;
	return newDsh;
    }
    public void setBiasTrickInplace(DataFile D, int[] Size)
    // in: DataFile, size
    // include biastrick if needed
    // D and Size are updated in place
    {
	if (!useBiasTrick)
	    return;
	else
	{
	    DataFile newD = addBias(D);
	    DataFile.shallow_copy(newD,D);
	    Size[1] += 1;
	}
    }
    //
    public static void main(String[] argv)
    {
	// Temporary DataFiles collected here are purged in the finally block, even when reading or
	// writing fails.
	ArrayList<DataFile> tmpDF = new ArrayList<DataFile>();
	try
	{
	    StandardArgs stdargs = new StandardArgs();
	    stdargs.add("help",     "flag", "", "Prints usage help");
	    stdargs.add("X",        "String", null, DataFile_cmdline.explain("X"));
	    stdargs.add("Xb",       "String", null,  "name of output DataFile");
	    stdargs.add("biastrick", "String", "no", "no or yes or gamma=??");
	    stdargs.setArgs("BiasTrick", argv);
	    DataFile Dj = (DataFile) DataFile_cmdline.read_straight(stdargs.stringValue("X"), tmpDF)[0];
	    String left = stdargs.stringValue("biastrick");
	    String outputFileX = stdargs.stringValue("Xb");
	    BiasTrick biastrick = new BiasTrick(left, tmpDF);
	    double bias_value = biastrick.bias_value_from(Dj);
	    // The static overload does not check useBiasTrick, so with "no" gamma is 0 and a column of
	    // zeros is written; without Xb the output is temporary and the purge removes it.
	    BiasTrick.addBias(Dj, bias_value, outputFileX, null, tmpDF);
	}
	finally
	{
	    DataFile.temporary_purge(tmpDF);
	}
    }
}
