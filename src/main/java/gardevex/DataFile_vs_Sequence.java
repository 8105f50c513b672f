/*
 * Converts between DataFile rows and numbered .bmp images: each row becomes one r×c image whose
 * band count is the row length divided by r*c. A folder of equal-size images becomes an
 * UnsignedBYTE DataFile with one row per image. The layout comes from a "SEQUENCEINFO rep r c"
 * comment line, where rep is "pixels" (bands interleaved per pixel) or "bands" (one plane per
 * band); without that line the default of bands, 1 row and all columns draws a one-pixel-high
 * strip. one_to_pixels and onerow are the two directions of that layout, and several DataFiles can
 * be drawn side by side or stacked.
 */
package gardevex;

import java.io.DataOutputStream;

public class DataFile_vs_Sequence {

  /* SEQUENCEINFO bands rows cols | pixels rows cols
   * This package refers to videos as a sequence of bmp images
   */

  public static Object[] defaultSEQUENCEINFO(int cols) { return new Object[]{"bands", 1, cols}; }

  /**
   * Renders the default as the line parseComment recognizes, e.g. "SEQUENCEINFO bands 1 64".
   */
  public static String defaultCommentSEQUENCEINFO(int cols) {
    Object[] x = defaultSEQUENCEINFO(cols);
    String rep = (String) x[0];
    int r = (int) x[1];
    int c = (int) x[2];
    return "SEQUENCEINFO " + rep + " " + r + " " + c;
  }

  public static void array2D_to_sequence(double[][] X, String bmp_prefix, String comment, String scaling) {
    Object[] x = parseComment(comment);
    // The default takes the first row's length, so every row is drawn with that shape.
    if (x == null) { x = defaultSEQUENCEINFO(X[0].length); }
    String rep = (String) x[0];
    int r = (int) x[1];
    int c = (int) x[2];
    array2D_to_sequence(X, bmp_prefix, r, c, rep, scaling);
  }

  public static void array2D_to_sequence(double[][] X, String bmp_prefix, int r, int c, String rep, String scaling) {
    int count = X.length;
    for (int i = 0; i < count; i++) {
      double[] x = X[i];
      // Each file name joins the prefix with i, formatted by Format.leadingZeros relative to
      // count.
      String sp = Format.leadingZeros(i, count);
      String file = bmp_prefix + sp + ".bmp";
      array_to_image(x, file, r, c, rep, scaling);
    }
  }

  public static DataFile images_to_DataFile(String image_folder, String output_df, String my_comment, String rep) {
    image_folder = Path.fix(image_folder);
    String[] image_files = FolderImages.process(image_folder,1);
    // Returns null when the folder yields no images.
    if (image_files == null || image_files.length == 0) { return null; }
    output_df = Path.fix(output_df);
    if (output_df == null) { output_df = ArgsUtils.basename_no_folder(image_folder) + ".straight"; }
    int n = image_files.length;
    MyImage image = MyImage.getFrom_safe(image_files[0]);
    // The first image fixes r, c and bands for the whole file; any later image that flattens to a
    // different count is reported through Errors.errexit.
    int r = image.rows(), c = image.cols(), b = image.bands();
    int COLS = r*c*b;

    String comment = my_comment + "\n";
    // Records the layout so that parseComment can rebuild the images from this file later.
    comment += ("SEQUENCEINFO " + rep + " " + r + " " + c);
    DataOutputStream out = null;
    try {
      out = DataFileIOStuff.createOutputStream(DataFileIOStuff.createFile(output_df));
      DataFile.writeHeader(out, comment, n, COLS, DataFileType.UnsignedBYTE);
      for (int i = 0; i < n; i++) {
        int[] sample = onerow(image_files[i], rep);
        if (sample.length != COLS) { Errors.errexit(image_files[i] + " has " + sample.length + " pixels" +
                " but " + image_files[0] + " has " + COLS + " pixels"); }
        // Each pixel value is written as one unsigned byte, matching the UnsignedBYTE header.
        DataFileCreate.writeUByte(out, sample);
      }
      out.close();
    } catch (Exception ex) { Errors.errexit(ex, "problems with output file"); }
    return DataFile.create(output_df);
  }

  public static void DFS_to_sequence(String HV, DataFile[] DFS, String bmp_prefix, String comment, String scaling) {
    Object[] x = parseComment(comment);
    if (x == null) { x = defaultSEQUENCEINFO(DFS[0].cols()); }
    String rep = (String) x[0];
    int r = (int) x[1];
    int c = (int) x[2];
    DFS_to_sequence(HV, DFS, bmp_prefix, r, c, rep, scaling);
  }


  public static void DFS_to_sequence(String HV, DataFile[] DFS, String bmp_prefix, int r, int c, String rep, String scaling) {
    if (DFS == null) { return; }
    if (DFS.length == 1) {
      DF_to_sequence(DFS[0], bmp_prefix, r, c, rep, scaling);
      return;
    }
    int n = DFS.length;
    int count = DFS[0].rows();
    // Row i of every DataFile forms one image, so all of them need the same row count; each is
    // rewound afterwards so it can be read again.
    for (int i = 1; i < n; i++) { if (DFS[i].rows() != count) { Errors.errexit("call to DFS_to_sequence with unequal length DataFiles"); } }


    for (int i = 0; i < count; i++) {
      double[][] a2 = new double[n][];
      for (int j = 0; j < n; j++) {
        a2[j] = DFS[j].next_double_array();
      }
      String sp = Format.leadingZeros(i, count);
      String file = bmp_prefix + sp + ".bmp";
      arrays_to_image(HV, a2, file, r, c, rep, scaling);
    }
    for (int i = 0; i < n; i++) { DFS[i].rewind(); }
  }

  private static void arrays_to_image(String HV, double[][] a2, String image_file, int r, int c, String rep, String scaling) {
    int n = a2.length;
    int[][][][] COLORS = new int[n][][][];
    for (int i =0; i < n; i++) {
      // Under lscl each array is scaled on its own range, so one value can get different gray
      // levels in neighbouring panels.
      COLORS[i] = one_to_pixels(a2[i], r, c, rep, scaling);
    }
    int[][][] img = combine(HV, COLORS);
    MyImage MI = new MyImage(img);
    MI.write_safe(image_file);
  }


  public static void DF_to_sequence(DataFile DF, String bmp_prefix, String comment, String scaling) {
    Object[] x = parseComment(comment);
    if (x == null) { x = defaultSEQUENCEINFO(DF.cols()); }
    String rep = (String) x[0];
    int r = (int) x[1];
    int c = (int) x[2];
    DF_to_sequence(DF, bmp_prefix, r, c, rep, scaling);
  }

  public static void array_to_image(double[] X, String image_file, String comment, String scaling) {
    Object[] x = parseComment(comment);
    if (x == null) { x = defaultSEQUENCEINFO(X.length); }
    String rep = (String) x[0];
    int r = (int) x[1];
    int c = (int) x[2];
    array_to_image(X, image_file, r, c, rep, scaling);
  }

  //DF ---> sequence of bmp's, one per row
  public static void DF_to_sequence(DataFile DF, String bmp_prefix, int r, int c, String rep, String scaling) {
    int count = DF.rows();
    for (int i = 0; i < count; i++) {
      double[] x = DF.next_double_array();
      String sp = Format.leadingZeros(i, count);
      String file = bmp_prefix + sp + ".bmp";
      array_to_image(x, file, r, c, rep, scaling);
    }
    DF.rewind(); //allow to use DF again
  }

  public static void array_to_image(double[] X, String image_file, int r, int c, String rep, String scaling) {
    int[][][] img = one_to_pixels(X, r, c, rep, scaling);
    MyImage MI = new MyImage(img);
    MI.write_safe(image_file);
  }

  private static Object[] parseComment(String comment) { //if it fails, returns null
    // Splits on any line break and scans every line, so the last SEQUENCEINFO line wins. Returns
    // null when no such line exists or r or c is 0, and callers then substitute the default.
    String[] rows = comment.split("\\R");
    String rep = null;
    int r = 0, c = 0;
    for (String it: rows) {
      if (it.startsWith("SEQUENCEINFO")) {
        String[] v = it.split("\\s+");
        rep = v[1];
        r = Integer.parseInt(v[2]);
        c = Integer.parseInt(v[3]);
      }
    }
    if (rep == null || r == 0|| c == 0) { return null; }
    return new Object[]{rep, r, c};
  }


  private static double[] scaling(double[] X) { //min-->0, MAX --> 255 linear scaling
    double MIN = Double.POSITIVE_INFINITY, MAX = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < X.length; i++) {
      double x = X[i];
      if (x < MIN) { MIN = x; }
      if (x > MAX) { MAX = x; }
    }
    double alpha, beta;
    if (MIN == MAX) {
      alpha = 0;
      beta = (255 + 0) / 2.0;
    } else {
      // The result satisfies alpha*MIN+beta=0 and alpha*MAX+beta=255: MIN=2 and MAX=4 give
      // alpha=127.5 and beta=-255, so 3 maps to 127.5. A constant row maps every value to 127.5,
      // which avoids dividing by zero.
      alpha = (255.0 - 0) / (MAX - MIN);
      beta = (255 * MIN) / (MIN - MAX);
    }
    return new double[]{alpha, beta};
  }

  private static int ubyte(double val, double[] scaling) {
    int ret;
    // Without scaling the value is truncated and then clamped, so 300.2 gives 255 and -3.7 gives
    // 0. With scaling, values of the same row already fall in 0..255 and are only truncated.
    if (scaling == null) {
      ret = (int) val;
      if (ret > 255) { ret = 255; } else if (ret < 0) { ret = 0; }
    } else {
      ret = (int) (scaling[0] * val + scaling[1]);
    }
    return ret;
  }

  private static int[][][] one_to_pixels(double[] X, int r, int c, String rep, String scaling_method) {
    int b = X.length / (r * c); // X = r*c pixels with b bands each
    // X must hold a whole number of r*c planes. With r=2, c=3 and X.length=18, b is 3.
    if (b * r * c != X.length) { Errors.errexit("wrong dimensions in one_to_pixels"); }

    double[] scaling = null;
    // Any other method name means clamping instead.
    if (scaling_method.equalsIgnoreCase("lscl")) { scaling = scaling(X); }
    int[][][] img = new int[r][c][b];
    int ci, bi;
    if (rep.equals("pixels")) {
      int cb = c * b;
      for (int i = 0; i < X.length; i++) {
        int q = ubyte(X[i], scaling);
        // Under pixels i=(ri*c+ci)*b+bi, so with c=3 and b=3, i=10 lands at row 1, column 0, band
        // 1.
        int ri = i / cb;
        ci = (i % cb) / b;
        bi = (i % cb) % b;
        img[ri][ci][bi] = q;
      }
    } else if (rep.equals("bands")) {
      int rc = r * c;
      for (int i = 0; i < X.length; i++) {
        int q = ubyte(X[i], scaling);
        // Under bands i=bi*r*c+ri*c+ci, so with r=2 and c=3, i=10 lands at band 1, row 1, column
        // 1.
        bi = i / rc;
        int p = i % rc;
        int ri = p / c;
        ci = p % c;
        img[ri][ci][bi] = q;
      }
    } else { Errors.errexit("unknown ColRep " + rep); }
    return img;
  }

  /**
   * Flattens in the same orders one_to_pixels reads, so a row written here decodes back to the
   * same image under the same rep.
   */
  private static int[] onerow(String file, String rep) {
    MyImage MI = MyImage.getFrom_safe(file);
    int r = MI.rows(), c = MI.cols(), b = MI.bands();
    int[] f = new int[r * c * b];
    if (rep.equals("pixels")) {
      int[][][] img = MI.pixels();
      int idx = 0;
      for (int ri = 0; ri < r; ri++) {
        for (int ci = 0; ci < c; ci++) {
          for (int bi = 0; bi < b; bi++) {
            f[idx++] = img[ri][ci][bi];
          }
        }
      }
    } else if (rep.equals("bands")) {
      int[][][] img = MI.pixels();
      int idx = 0;
      for (int bi = 0; bi < b; bi++) {
        for (int ri = 0; ri < r; ri++) {
          for (int ci = 0; ci < c; ci++) {
            f[idx++] = img[ri][ci][bi];
          }
        }
      }
    } else {
      Errors.errexit("Unknown ColRep " + rep);
    }
    return f;
  }

  //colors[i][r][c][b]. i=image_idx. r,c=row,col. b=band
  private static int[][][] combine(String HV, int[][][][] colors) {
    // Sizes come from the first image, so every image must share its rows, columns and bands.
    // Horizontal puts image k in columns k*c to k*c+c-1 and vertical puts it in rows k*r to
    // k*r+r-1. Band arrays are shared with colors, not copied, and HV is matched by prefix.
    int n = colors.length, r = colors[0].length, c = colors[0][0].length, b = colors[0][0][0].length;
    int[][][] ret = null;
    if (HV.startsWith("horizontal")) {
      ret = new int[r][n * c][b];
      for (int k = 0; k < n; k++) {
        for (int i = 0; i < r; i++) {
          for (int j = 0; j < c; j++) {
            ret[i][k*c + j] = colors[k][i][j];
          }
        }
      }
    } else if (HV.startsWith("vertical")) {
      ret = new int[n * r][c][b];
      for (int k = 0; k < n; k++) {
        for (int i = 0; i < r; i++) {
          for (int j = 0; j < c; j++) {
            ret[k * r + i][j] = colors[k][i][j];
          }
        }

      }
    } else {
      Errors.errexit("unknown hv flag: " + HV + " should be horizontal or vertical");
    }
    return ret;
  }

}
