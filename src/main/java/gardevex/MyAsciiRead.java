package gardevex;

import java.nio.ByteBuffer;

/**
 * Reads numbers written as text from the current position of a buffer, whatever the line breaks.
 * The separators are those of ReadDiskArrayConditional: spaces, tabs, line ends, commas, char 255.
 */
public class MyAsciiRead {
  private ByteBuffer BB;

  public MyAsciiRead(ByteBuffer bb) {BB = bb;}

  /** the next token; the separator that ends it is consumed */
  private String token() {
    StringBuffer sb = new StringBuffer();
    char c = ' ';
    while (BB.hasRemaining() && ReadDiskArrayConditional.isWhitespace(c = (char)(BB.get() & 0xff)));
    if (!ReadDiskArrayConditional.isWhitespace(c)) sb.append(c);
    while (BB.hasRemaining() && !ReadDiskArrayConditional.isWhitespace(c = (char)(BB.get() & 0xff))) sb.append(c);
    return sb.toString();
  }

  public double[] readDoubleArray(int n) {
    double[] a = new double[n];
    for (int i=0; i<n; i++) a[i] = Double.parseDouble(token());
    return a;
  }

  public int[] readIntArray(int n) {
    int[] a = new int[n];
    for (int i=0; i<n; i++) a[i] = Integer.parseInt(token());
    return a;
  }
}
