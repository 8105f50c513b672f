package gardevex;

import java.nio.ByteBuffer;

/**
 * Reads big-endian doubles (8 bytes) and ints (4 bytes) from the current position of a buffer,
 * e.g. just past the header of a disk array file.
 */
public class MyBinaryRead {
  private ByteBuffer BB;

  public MyBinaryRead(ByteBuffer bb) {BB = bb;}

  public double[] readDoubleArray(int n) {
    double[] a = new double[n];
    for (int i=0; i<n; i++) a[i] = BB.getDouble();
    return a;
  }

  public int[] readIntArray(int n) {
    int[] a = new int[n];
    for (int i=0; i<n; i++) a[i] = BB.getInt();
    return a;
  }
}
