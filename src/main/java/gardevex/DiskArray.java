package gardevex;

import java.io.File;
import java.util.TreeSet;

/** Classes that handle reading/writing of 1D,2d,3D arrays of doubles from/to files. <p>
 * static methods ...(filename) assume there is a single file only referenced by the supplied name. <p>
 * non-static methods ...(index) manage a sequence of files named by index and
 * provide a "high-level" abstraction, of a sequence of homogeneous arrays 
 *of any dimension and/or size. <p>
 * this class is also  responsible for destruction of temporary files used. <p>
 * 
 * @see IOArray
 */
public class DiskArray {
  private TreeSet<String> names = new TreeSet<String>();
  private String NAME = "tmp";

  /** the default basename of temporary files for this diskArray instance will be "tmp". */
  public DiskArray() {} // leave default NAME

  /** the basename of temporary files for this diskArray instance will be (NAME + suffix).
 * this done publicly for having different DiskArray Instances referring to different temporary files. */
  public DiskArray(String suffix) {NAME += suffix;}

  /**
   * Builds names such as base "tmp" and index 3 into "tmp3.dbl".
   */
  private static String name (String base,int index) {return base + index +".dbl";}

  private String name (int index) {return name(NAME,index);}

  /** the index in a name made by name(index), so "tmp3.dbl" gives 3 */
  private int index (String name) {return Integer.parseInt(name.substring(NAME.length(), name.length()-4));}

  /** write an array to the specified filename */
  public static void store(String name,double ar[]) {
    // Any old file with this name is deleted first, which can block for up to about one second.
    dispose(name);
    new IOArray(ar).write(name,"double");
  }

  /** write an array to the specified filename */
  public static void store(String name,double ar[][]) {
    dispose(name);
    new IOArray(ar).write(name,"double");
  }


  /** write an array to the specified filename */
  public static void store(String name,double ar[][][]) {
    dispose(name);
    new IOArray(ar).write(name,"double");
  }

  public static double [] fetch1D (String name) {return new IOArray(name).T1D();}
  
  public static double [][] fetch2D (String name) {return new IOArray(name).T2D();}

  public static double [][][] fetch3D (String name) {return new IOArray(name).T3D();}

  /**
   * Tries to delete up to ten times, 100 ms apart. If the file is still there after that, it
   * returns without any signal. A missing file returns at once.
   */
  public static void dispose  (String name) {
    long wait = 100;
    final int max = 1000;
    long passed = 0;
    File f = new File(name);
    try {
     // retry deletion for at most 'max' ms
     while (f.exists() && passed <max) {
       f.delete();
       System.gc(); // give up the file descriptors
       Thread.sleep(wait); // wait 100 ms before checking again
       passed += wait;
     }
    }
    catch (Exception e) { e.printStackTrace(); }
  }

  public static void rename(String old,String n) {
    File of = new File(old);
    File nf = new File(n);
    try {
     boolean success = of.renameTo(nf);
     // A failed rename ends the program; it is not reported back to the caller.
     if (!success) Errors.errexit("cannot rename "+old+" to "+n);
    }
    catch (Exception e) {e.printStackTrace();}
  }
  // the non-static part. this required the need of a name sequence to represent temporary files to collect them at the end.
  public void setBase(String s) {NAME=s;}
  
  public void store(int index,double ar[]) {
    final String newName = name(index);
    store(newName,ar);
    // The name is recorded only after the write, so dispose() deletes only files that were stored.
    // Storing the same index twice records one name.
    names.add(newName);    
  }
  
  public void store(int index,double ar[][]) {
    final String newName = name(index);
    store(newName,ar);
    names.add(newName);    
  }
  
  public void store(int index,double ar[][][]) {
    final String newName = name(index);
    store(newName,ar);
    names.add(newName);    
  }
  
  public double[] fetch1D (int index) {return fetch1D(name(index));}
  public double[][] fetch2D (int index) {return fetch2D(name(index));}
  public double[][][] fetch3D (int index) {return fetch3D(name(index));}

  public void dispose(int index) {
    final String newName = name(index);
    dispose(newName);
    names.remove(newName);
  }
  
  public void dispose() {
    for (String s : names) dispose(s);
    // The set is cleared after the loop, because removing entries while iterating the TreeSet
    // would throw.
    names.clear();
  }
  /** return the top index (of file name represented by 'this') plus one */
  public int length () {return names.size();}
  
  /**
   * Appends a's files after this one's. For example, if this holds 3 files and a holds 2, a's
   * files 0 and 1 become this one's 3 and 4. Indexes count from one past this one's highest, and
   * a's files keep their own indexes past it, so gaps left by dispose(index) stay gaps. Afterwards
   * a no longer tracks them, so a.dispose() leaves them alone.
   */
  public void merge(DiskArray a) {
    // rename all files of array a to continue the indexing of this.
    int top = 0;
    for (String s : names) top = Math.max(top, index(s)+1);
    for (String s : a.names) {
      String newName = name(top+a.index(s));
      rename(s, newName);
      names.add(newName);
    }
    a.names.clear();
  }
}
