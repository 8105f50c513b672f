/*
 * Builds a disk array header either from a format, dimensions and comment passed to the
 * superclass, or by reading a text file up to its '$' sentinel. When read from a file, the
 * whitespace-split text supplies the format, the dimension count and that many sizes, and the
 * whole text is kept as the header. All state lives in the superclass and is set through its
 * setvalue methods. Errors go to Errors.errexit rather than being thrown.
 */
package gardevex;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

//  
// Header used by composite disk array objects.
public class HeaderDiskArray extends HeaderDiskArrayConditional {

  public HeaderDiskArray() {
      super();
  }

  // no throws -- arguably should in some error cases!
  public HeaderDiskArray(String format, int[] dimensions, String comment) {
      super(format, dimensions, comment);
  }
  
   // no throws: errors exit
   public HeaderDiskArray(String filename) { 
       BufferedReader reader = null;
       try {
           reader = new BufferedReader(new FileReader(filename));
       } catch (FileNotFoundException e) {
           Errors.errexit("File not found: " + filename);
       } catch (Exception e) {
           e.printStackTrace();
           Errors.errexit("Failed reading " + filename);
       }
       String headersuckin = null;
       try {
           StringBuffer headersuckin_sb = new StringBuffer();
           while (true) {
               int ch = reader.read();
               if (ch < 0) throw new EOFException("no $ sentinel in header");
               char c = (char) ch;
               if (c == '$') break;
               headersuckin_sb.append(c);
           }
           // keep the character after the $ (normally a line feed)
           headersuckin_sb.append('$');
           headersuckin_sb.append((char) reader.read());
           reader.close();
           headersuckin = headersuckin_sb.toString();
       } catch (Exception e) {
           e.printStackTrace();
           Errors.errexit("Illegal header format in " + filename);
       }
       // Example: "float 2\n 10 20\nnotes$\n" splits into float, 2, 10, 20, notes$, giving format
       // float and dimensions {10, 20}.
       String[] sfields = headersuckin.split("\\s+");
       int kk = 0;

       // a leading separator yields an empty first field
       if (sfields[kk].length() == 0) kk++;

       setvalueFormat(sfields[kk++]);
       int arrdim = Integer.parseInt(sfields[kk++]);
       int[] dim = new int[arrdim];
       for (int i = 0; i < arrdim; i++) {
           dim[i] = Integer.parseInt(sfields[kk++]);
       }
       setvalueDimensions(dim);
       // The comment is never parsed out on this path, so comment() stays null and only header()
       // holds it.
       setvalueHeader(headersuckin);
   }


  
  /**
   * Reads the binary DataFile header of the one named dataset and prints its three values, the
   * last decoded by DataFileType.fromInt.
   */
  public static void main(String[] args) {
    if (args.length != 1) Errors.errexit(" One argument: dataset");
    String bsp_fn = Path.fix(args[0]);
    DataInputStream bsp_input = null;
    try {
      bsp_input = DataFileIOStuff.createInputStream(new File(bsp_fn));
    } catch (Exception e) {
      Errors.errexit("can't open " + bsp_fn);
    }
    int[] triple = null;
    try { 
      triple = DataFile.readHeader(bsp_input, bsp_fn);
    } catch (Exception e) {
      Errors.errexit("not DataFile");
    }
    int n = triple[0];
    int m = triple[1];
    DataFileType dft = DataFileType.fromInt(triple[2]);
    System.out.println(n + " " + m + " " + dft.toString());
  }


}
