package gardevex;

import java.nio.ByteBuffer;

/**
 * Reads numbers written as text from the current position of a buffer, whatever the line breaks.
 * Spaces, tabs, line ends, commas and char 255 separate them, as in ReadDiskArrayConditional.
 */
public class MyAsciiRead {
  private ByteBuffer BB;

  public MyAsciiRead(ByteBuffer bb) {BB = bb;}

  private static boolean isSeparator(char c) {
    return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == ',' || c == (char)255;
  }

  /** the next token; the separator that ends it is consumed */
  private String token() {
    StringBuffer sb = new StringBuffer();
    char c = ' ';
    while (BB.hasRemaining() && isSeparator(c = (char)(BB.get() & 0xff)));
    if (!isSeparator(c)) sb.append(c);
    while (BB.hasRemaining() && !isSeparator(c = (char)(BB.get() & 0xff))) sb.append(c);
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
