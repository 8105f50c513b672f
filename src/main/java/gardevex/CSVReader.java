/*
 * Reads a comma-separated file into a String[][] whose rows may differ in length, then selects
 * columns by index or by header name. read_csv removes non-ASCII characters from each line and
 * splits it with parseLine, which handles double-quoted fields. is_matrix checks that all rows
 * match the length of row 0, and sub_columns_strings finds header positions with locate and drops
 * the header row. Failures print to stderr and end the process with System.exit(1).
 */
package gardevex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads data from a CSV file into String[][].
 */
public class CSVReader {
 
    //default separators for reader
    private static final char DEFAULT_SEPARATOR = ',';
    private static final char DEFAULT_QUOTE = '"';

    // ----------------------------------- 

    public static boolean is_matrix(String[][] A) { return is_matrix(A, false); }
    /**
     * Compares every row's length with row 0, and an empty A throws on A[0]. Example: rows of
     * length 3, 3, 2 return false at m = 2.
     */
    public static boolean is_matrix(String[][] A, boolean warn)
    // puts error message in stderr and return false if it finds A is not a matrix
    {
	int M = A.length;
	int N = A[0].length;
	for (int m = 0; m < M; m++)
	    if (A[m].length != N)
	    {
		if (warn)
		    System.err.println("row 0length is "+N+"\n"+"row "+ m+ "length is " + A[m].length);
		return false;
	    }
	return true;
    }

    // ----------------------------------- 

    public static String[][] sub_columns(String[][] A, List<Integer>cols)
	{ return sub_columns(A, cols, false); }
    /**
     * Columns come out in the order given by cols, so {0, 2, 1} swaps the last two; with
     * ignore_header, row 0 is skipped and the result has M-1 rows.
     */
    public static String[][] sub_columns(String[][] A, List<Integer>cols, boolean ignore_header)
    // select just the required columns
    {
	if (!is_matrix(A, true))
	{
	    System.err.println("argument for sub_columns is not a matrix");
	    System.exit(1);
	}
	int M    = A.length;
	int subN = cols.size();
	String[][] result;
	if (ignore_header)
	    result = new String[M-1][subN];
	else
	    result  = new String[M][subN];
	if (ignore_header)
	{
	    for (int m = 1; m < M; m++)
		for (int col = 0; col < subN; col++)
		{
		    int nstar = cols.get(col).intValue();
		    result[m-1][col] = A[m][nstar];
		}
	}
	else
	{
	    for (int m = 0; m < M; m++)
		for (int col = 0; col < subN; col++)
		{
		    int nstar = cols.get(col).intValue();
		    result[m][col] = A[m][nstar];
		}
	}
	return result;
    }

    // ----------------------------------- 

    public static String[][] sub_columns_strings(String[][] A, List<String>colnames)
    // you specify the sub-columns here with names.
    // as is, it also ignores the header line.
    {
	return sub_columns(A, locate(colnames,A[0]), true);
    }

    private static ArrayList<Integer> locate(List<String>names, String[] colnames)
    {
	ArrayList<Integer> locs = new ArrayList<Integer>();
	for (int i = 0; i < names.size(); i++)
	    locs.add(locate(names.get(i), colnames));
	return locs;
    }
    private static int locate(String name, String[] colnames)
    {
	// The name must sit between word boundaries somewhere in the header, so Test1 matches "Test1
	// (Total)" but not "Test10". The name goes into the regex unescaped, and the first matching
	// column wins.
	String match = ".*\\b"+name+"\\b.*";
	for (int i = 0; i < colnames.length; i++)
	    if (colnames[i].matches(match)) return i;
	System.err.print("can't find match for "+match+"\n");
	System.err.println(" Alternatives are:\n");
	for (int i = 0; i < colnames.length; i++)
	    System.err.println(colnames[i]+", ");
	// Ends the process after listing the alternatives, so callers never receive the -1.
	System.exit(1);
	return -1;
    }
    
    // ----------------------------------- 

    private static void printMatrix(String comment, String[][] M)
    {
	System.out.println(comment);
	int rows = M.length;
	System.out.println("rows = "+rows);
	int cols = M[0].length;
	if (!is_matrix(M))
	    System.out.println("not a matrix");
	else
	    System.out.println("cols = "+cols);
	for(String[] line: M)
	{
	    for (int cn = 0; cn < line.length; cn++)
	    {
		if (cn>0)
		    System.out.print(",");
		System.out.print(line[cn]);
	    }
	    System.out.println();
	}
    }

    // -----------------------------------

    public static String[][] read_csv(String filename)
    {
        ArrayList elements = new ArrayList();
        try
	{
            Scanner scanner = new Scanner(new File(filename));
            // hasNext skips trailing whitespace-only lines, but an empty line in the middle
            // becomes a zero-length row, which makes is_matrix fail.
            while (scanner.hasNext())
	    {
                List<String> line = parseLine(scanner.nextLine().replaceAll("[^\\p{ASCII}]",""));
                elements.add(line.toArray(new String[0]));
            }
            scanner.close();
        }
	catch (Exception e)
	{
            e.printStackTrace();
	    System.err.println("Scanning failed");
	    System.exit(1);
        }
	String[][] result = (String[][]) elements.toArray(new String[0][0]);
        return result;
    }

    private static List<String> parseLine(String cvsLine)
    {
        return parseLine(cvsLine, DEFAULT_SEPARATOR, DEFAULT_QUOTE);
    }
 
    private static List<String> parseLine(String cvsLine, char separators)
    {
        return parseLine(cvsLine, separators, DEFAULT_QUOTE);
    } 

    private static List<String> parseLine(String cvsLine, char separators, char customQuote)
    {
        // Quote characters switch inQuotes and are not kept, so a separator inside quotes stays in
        // the field: a,"b,c",d gives a | b,c | d. A quote that reopens a field already holding
        // text adds a literal quote, so "x""y" gives x"y.
        List<String> result = new ArrayList<String>();
        //if empty, return!
        if (cvsLine == null || cvsLine.isEmpty())
            return result;
        // A space cannot act as the quote or the separator; it is replaced by the default.
        if (customQuote == ' ')
            customQuote = DEFAULT_QUOTE;
        if (separators == ' ')
            separators = DEFAULT_SEPARATOR;
        StringBuffer curVal = new StringBuffer();
        boolean inQuotes = false;
        boolean startCollectChar = false;
        boolean doubleQuotesInColumn = false;
        char[] chars = cvsLine.toCharArray();
        for (char ch : chars)
	{
            if (inQuotes)
	    {
                startCollectChar = true;
                if (ch == customQuote)
		{
                    inQuotes = false;
                    doubleQuotesInColumn = false;
                }
                else if (ch=='\"')
		{
		    if (!doubleQuotesInColumn)
		    {
			curVal.append(ch);
			doubleQuotesInColumn = true;
		    }
		}
		else
		    curVal.append(ch);
            }
	    else
	    {
	        if (ch == customQuote)
		{
                    inQuotes           = true;
                    //add double quote in middle of field
                    if (startCollectChar)
                        curVal.append('"');
                }
	        else if (ch == separators)
		{
                    result.add(curVal.toString());
                    curVal = new StringBuffer();
                    startCollectChar = false;
                }
	        else if (ch == '\r')
		    continue;
	        else if (ch == '\n')
		    break;
	        else 
		    curVal.append(ch);
            }
        }
        // The last field is always added, so "a," gives a and an empty string.
        result.add(curVal.toString());
        return result;
    }

    public static void main(String[] args)
    {
	// Demo: reads the file named by the first argument and prints the columns whose headers match
	// the three names, in that order.
	String[][] A = read_csv(args[0]);
	ArrayList<String> colnames = new ArrayList<String>();
	ArrayList<Integer> cols = new ArrayList<Integer>();
	cols.add(0);
	cols.add(2);
	cols.add(1);
	colnames.add("Last Name");
	colnames.add("Username");
	colnames.add("Test1");
	printMatrix("sub matrix 0 2 1",sub_columns_strings(A, colnames));	
    }
}
