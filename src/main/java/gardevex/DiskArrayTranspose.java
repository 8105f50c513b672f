package gardevex;

public class DiskArrayTranspose {
  private static boolean VERBOSE=false;
  public static void transpose(String name,String newName) {
   HeaderDiskArray da = new HeaderDiskArray(name);
   int ar1[] = da.dimensions();
   if (ar1.length !=2) Errors.errexit("non 2D, can't transpose");
   // Starts by trying to hold every column at once, with k = 1. The limit is the full column
   // count.
   createTranspose(name,newName,1,ar1[1],da);
  }
  
  public static void transpose(String name,String newName, int requestedK) {
   HeaderDiskArray da = new HeaderDiskArray(name);
   int ar1[] = da.dimensions();
   if (ar1.length !=2) Errors.errexit("non 2D, can't transpose");
   createTranspose(name,newName,requestedK, ar1[1],da);
  }
  
  public static void transpose(String name,String newName, int requestedK, int givenMaxk) {
   HeaderDiskArray da = new HeaderDiskArray(name);
   int ar1[] = da.dimensions();
   if (ar1.length !=2) Errors.errexit("non 2D, can't transpose");
   final int n=ar1[1];
   // The caller's limit on passes can never exceed the number of columns n.
   final int max = n > givenMaxk  ? givenMaxk : n ;
   createTranspose(name,newName,requestedK, max, da);
  }
  
  // in place equivalents
  public static void transpose(String name) {
    final String tmpName = getTempFileName(name);
    transpose(name, tmpName);
    replace(tmpName,name);
  }
  
  public static void transpose(String name, int requestedK) {
    final String tmpName = getTempFileName(name);
    transpose(name, tmpName, requestedK);
    replace(tmpName,name);
  }
  
  public static void transpose(String name, int requestedK, int givenMaxk) {
    final String tmpName = getTempFileName(name);
    transpose(name, tmpName, requestedK, givenMaxk);
    replace(tmpName,name);
  }
  
  // support functions
  private static void createTranspose(String name,String newName,int requestedK, int givenMaxk,HeaderDiskArray da) {
    int ar1[] = da.dimensions();
    if (ar1.length !=2) Errors.errexit("non 2D, can't transpose");
    final int m=ar1[0]; final int n=ar1[1];
    
    // try to read thru a sufficient number of times to build the transpose.
    final int max = n < givenMaxk  ? n : givenMaxk ;
    int k = requestedK > max ? max : requestedK; // try to read in at most k slices of vectors, each having dimensionality n.
    k = k < 1 ? 1 : k ;
    double buf [][] = null;
    boolean outofmem; int slicemax=0;

    // Each failed allocation raises k, which shrinks the slice to n/k columns. For n = 1000 and k
    // = 3, slices hold 333 columns, and the final slice holds 1, so there are 4 passes, not 3. The
    // program exits once k passes max.
    do {
      if (k>max) Errors.errexit("Out of memory. k="+ k + ", maxk=" + max);
      if (VERBOSE) System.out.println("Testing k= " + k);
      // try to allocate.
      outofmem =false; slicemax = n/k;
      try {
        // Holds slicemax columns of the input. Each is stored as an output row of length m.
        buf= new double[slicemax][m];
      }
      catch (OutOfMemoryError e) {outofmem=true;}
      if (outofmem) {buf=null; k++;}
    }
    while (outofmem);

    // buf has been allocated at this point. get type of file.
    String type = da.format();
    
    // find properties of output file, create file and set its header
    WriteIncremental wi = new WriteIncremental(newName,n,type);   

    // go thru the file k times, where k=the number of slices of columns that fitted in memory
    for (int sliceStart = 0; sliceStart < n; sliceStart+=slicemax) {
      // make sure not to go beyond the file
      int sliceLen = slicemax;
      // Only the last slice can be shorter than slicemax.
      if ((sliceStart + sliceLen) > n) sliceLen=n-sliceStart;
      // read in the slice sliceStart .. (sliceStart+sliceLen)
      transposePartial(sliceStart,sliceLen, name, wi, buf);
    }
  }// create transpose
    
  /**
   * Reopens the input and reads all m rows on every pass. It then appends sliceLen finished rows
   * to the output.
   */
  private static void transposePartial(int startCol, int sliceLen, String name,WriteIncremental wi, double buf[][]) {
    ReadDiskArray da = new ReadDiskArray(name);
    final int m = da.length();
    // m is the number of rows of the stored array.
    for (int row=0; row<m; row++) {
        final double [] oldRow = da.readIncremental1D();
        for (int col=0; col<sliceLen; col++) 
          buf[col][row] = oldRow[startCol+col];
    }
    
    for (int row=0; row<sliceLen; row++) wi.writeOneArray(buf[row]);
  }
    
  private static void replace(String from, String to) {
    // The target is removed first so the rename has a free name to use. The final dispose only has
    // work to do if the rename left the source behind.
    DiskArray.dispose(to);
    DiskArray.rename(from,to);
    DiskArray.dispose(from);
  }
  /**
   * Every in-place transpose writes through this one file in the working directory. Two of them
   * must not run at the same time.
   */
  private static String getTempFileName(String from) {
    // the same temporary name is used for every file
    return "tmpTranspose" + ".junk";
  }
}
