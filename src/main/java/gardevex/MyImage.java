/*
 * Wraps a BufferedImage together with the Raster taken from it once in set, and every size and
 * pixel accessor reads from that Raster. Images come in through the constructors or the
 * file-reading getFrom methods, which load with ImageIO and turn a three-band image whose pixels
 * all have equal red, green and blue into a one-band gray image. Pixel arrays come in through
 * array2Image, which picks a gray, BGR or ABGR image type from the array's shape. Writing goes the
 * other way and takes the ImageIO format from the file name's extension. The _safe variants call
 * Errors.errexit where the plain ones return null or false.
 */
package gardevex;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**   Wrapper around a BufferedImage with helpers for reading, writing
 * and converting to and from pixel arrays.
 */
public class MyImage {
  private BufferedImage   BI;
  /**
   * Raster obtained from BI.getData() in set; rows, cols, bands and all pixel getters read it
   * rather than BI.
   */
  private Raster R;

  public MyImage(BufferedImage  I)        {set(I);}
  /**
   * Loads through getFrom_safe, so an unreadable file goes to Errors.errexit instead of reaching
   * set with a null image.
   */
  public MyImage(File           f)        {set(getFrom_safe(f).BI);}
  public MyImage(String         filename) {set(getFrom_safe(filename).BI);}
  public MyImage(int[][]        raster)   {set(array2Image(raster));}
  public MyImage(int[][] R, int[][] G, int[][] B) {
                                          set(array2Image(R, G, B));}
  public MyImage(int[][][] I)             {set(array2Image(I));}
  /**
   * Every constructor ends here, so the Raster is set before any accessor runs; a null image would
   * throw on getData.
   */
  private void set(BufferedImage  I) {BI = I; R=BI.getData();}

  // -------------------------------------------------------------------------------
  // Static 'constructors': return null if fail
  // -------------------------------------------------------------------------------
  public static MyImage getFrom(File f) {
    BufferedImage I = null;

    // An IOException is dropped here, and ImageIO.read returns null for a format it cannot read,
    // so both failures end in the null return below.
    try {I = ImageIO.read(f);} catch (IOException e) {}
    if (I != null){
      int bytesperpixel = I.getData().getNumBands();
      // Only three-band images are tested; for example, a picture whose pixels are all like
      // (7,7,7) becomes a TYPE_BYTE_GRAY image, while a four-band image stays as read.
      if (bytesperpixel == 3 && looksGray(I))
        return new MyImage(makeGray(I));
      else                                      
        return new MyImage(I);
    }
    else
      return null;
  }
  
  public static MyImage getFrom(String filename) {
    return getFrom(new File(filename));
  }

  /**   Like getFrom but else cry complaints and die
   */    
  public static MyImage getFrom_safe(File f) {return getFrom_safe(f.getPath());}
  public static MyImage getFrom_safe(String filename) {
    MyImage im = getFrom(filename);

    if (im != null)
      return im;

    String[] formats = ImageIO.getReaderFileSuffixes();
    String extension = ArgsUtils.extension(filename);

    // The extension separates three failures: a suffix ImageIO can read means the file itself
    // failed, a suffix in unhandled gets the list of readable suffixes, and anything else is
    // reported as not an image.
    if (contains(formats, extension))
      Errors.errexit("failed reading image "+filename);
    else if (contains(unhandled, extension)){
      String formatslist = concatenate(formats);
      Errors.errexit("can't handle image format "+extension+
                     ". Can only handle "+formatslist);
    }
    else
      Errors.errexit(filename+" is not an image");
    return null;
  }

  public static MyImage getFrom(int[][][] pixels){
    // Null or an empty first dimension gives null, so array2Image is never given an empty array;
    // only the first row and first pixel are checked.
    return pixels == null || pixels.length==0 || 
      pixels[0].length==0 ||
      pixels[0][0].length==0 ? null
                                : new MyImage(pixels);
  }

  public static MyImage[] getFrom(int[][][][] pixels){
    if (pixels == null || pixels.length == 0)
      return null;
    MyImage[] I = new MyImage[pixels.length];
    for(int i=0; i<pixels.length; i++){
      // The assignment and the test share one line; one failing image makes the whole result null,
      // never a partly filled array.
      if ((I[i] = getFrom(pixels[i]))==null)
        return null;
    }
    return I;
  }

  private static String[] unhandled = new String[]{"pbm", "pgm", "ppm", "tiff"};
  /**
   * The match ignores case, so "PNG" is found among "png".
   */
  private static boolean contains(String[] formats, String extension){
    for(String format : formats)
      if (format.equalsIgnoreCase(extension))
        return true;
    return false;
  }
  private static String concatenate(String[] suffixes){
    String list = "";
    if (suffixes == null)
      return list;
    for(int i=0; i<suffixes.length; i++)
      list += ","+suffixes[i];
    return list;
  }

  private static boolean looksGray(int[] pixel){
    int red = pixel[0], b;
    // Compares only the first three samples: (5,5,5) is gray, (5,5,6) is not.
    return (b = pixel[1]) == red && pixel[2] == b;
  }

  private static boolean looksGray(BufferedImage  im){
    Raster R = im.getData();
    int bytes = R.getNumBands();
    // One band always counts as gray; any band count other than one or three does not.
    if (bytes == 1)
      return true;
    if (bytes != 3)
      return false;
    
    int rows = R.getHeight(),
      cols = R.getWidth();
    // Returns at the first non-gray pixel, so only a fully gray image is scanned to the end.
    for(int y=0; y<rows; y++)
      for(int x=0; x<cols; x++){
        int[] pixel = new int[bytes];
        pixel = R.getPixel(x, y, pixel);
        if (!looksGray(pixel)){
          return false;
        }
      }
    return true;
  }
  private static BufferedImage  makeGray(BufferedImage  im){
    Raster R = im.getData();
    int bytes = R.getNumBands();
    if (bytes == 1)
      return im;
    int rows = R.getHeight(),
      cols = R.getWidth();
    BufferedImage  newim = 
      new BufferedImage (cols, rows, BufferedImage .TYPE_BYTE_GRAY);
    WritableRaster rastout = newim.getRaster();
    for(int y=0; y<rows; y++)
      for(int x=0; x<cols; x++){
        int[] pixel = new int[bytes];
        pixel = R.getPixel(x, y, pixel);
        // Copies band 0 alone; from getFrom this runs only after looksGray has shown all three
        // bands equal, so nothing is lost.
        rastout.setSample(x, y, 0, pixel[0]);
      }
    return newim;  
  }
  
  // -------------------------------------------------------------------------------
  // Getting width and height
  // -------------------------------------------------------------------------------
  public int rows(){return R.getHeight();}
  public int cols(){return R.getWidth();}
  public int bands(){return R.getNumBands();}      // 3 - RGB, 1 grayscale
  public boolean isColor(){return bands()==3;}
  public boolean isGray(){return bands()==1;}
  
  // -------------------------------------------------------------------------------
  // Get pixels
  // -------------------------------------------------------------------------------
  public int[][] bands1D(){                     // band, pixel -> I[][]
    int rows = rows(), cols = cols(), bands = bands();
    int[][] I = new int[bands][];
    // Despite the name, this is rows*cols, one sample per pixel for a single band.
    int rowcolbands = rows*cols;
    for(int b=0; b<bands; b++){
      I[b] = new int[rowcolbands];
      // Samples arrive row by row, so pixel (x, y) of band b sits at I[b][y*cols + x].
      R.getSamples(0, 0, cols, rows, b, I[b]);
    }
    return I;
  }

  public int[][][] bands2D(){                     // band, row, col -> I[][][]
    int rows = rows(), cols = cols(), bands = bands();
    int[][][] I = new int[bands][][];
    int rowcolbands = rows*cols;
    // One buffer serves every band because warp2D copies each row out into new arrays.
    int[] row = new int[rowcolbands];
    for(int b=0; b<bands; b++){
      R.getSamples(0, 0, cols, rows, b, row);
      I[b] = warp2D(row, rows, cols);
    }
    return I;
  }
  private static int[][] warp2D(int[] pix, int rows, int cols){
    int[][] I = new int[rows][cols];
    for(int y=0; y<rows; y++){
      // Row y is the slice starting at y*cols; with cols = 3, row 1 is pix[3..5].
      System.arraycopy(pix, y*cols, I[y], 0, cols);
    }
    return I;
  }
  
  public int[][][] pixels(){             // row, col, band -> I[][][]
    int rows = rows(), cols = cols(), bands = bands();
    int[][][] I = new int[rows][cols][];
    for(int y=0; y<rows; y++)
      for(int x=0; x<cols; x++){
        // A fresh array per pixel is needed because getPixel fills and returns the array it is
        // given, so sharing one would make every entry the same array.
        int[] listABGR = new int[bands];
        I[y][x] = R.getPixel(x, y, listABGR);
      }
      return I;
  }

  // -------------------------------------------------------------------------------
  // Write
  // -------------------------------------------------------------------------------
  private static boolean write(BufferedImage  BI, File f, String format) {
    // ImageIO.write returns false when no writer takes the image in this format.
    try {if (!ImageIO.write(BI, format, f)) return false;} catch (IOException e){return false;}
    return true;
  }
  private static void write_safe(BufferedImage  BI, File f, String format){
    // When writing fails, a format that has a writer means the write itself failed; otherwise the
    // message lists the format names ImageIO can write.
    if (!write(BI, f, format)){
      String[] formats = ImageIO.getWriterFormatNames();

      if (contains(formats, format)){
        Errors.errexit("failed writing image into file"+f.getName()+
                       " in format "+format);
      }
      else {
        String formatslist = concatenate(formats);
        Errors.errexit("can't write image format "+format+
                       ". Can only handle "+formatslist);
      }      
    }
  }
  
  public static boolean write(BufferedImage  I, File f) {return write(I, f.getPath());}
  public static void write_safe(BufferedImage  I, File f) {write_safe(I, f.getPath());}
  public boolean write(File f) {return write(BI, f.getPath());}
  public void write_safe(File f) {write_safe(BI, f.getPath());}
  public boolean write(String filename) {return write(BI, filename);}
  public void write_safe(String filename) {write_safe(BI, filename);}

  public static boolean write(BufferedImage  I, String filename) {
    // Whatever ArgsUtils.extension returns for the name is passed to ImageIO as the format name.
    String extension = ArgsUtils.extension(filename);
    return write(I, new File(filename), extension);
  }

  public static void write_safe(BufferedImage  I, String filename) {
    String extension = ArgsUtils.extension(filename);
    write_safe(I, new File(filename), extension);
  }

  public static boolean write(int[][] I, String filename) {
    // The array becomes a TYPE_BYTE_GRAY image first, so each value is stored as one byte sample.
    return new MyImage(I).write(filename);}
  public static void write_safe(int[][] I, String filename) {
    new MyImage(I).write_safe(filename);}
  public static boolean write(int[][] R, int[][] G, int[][] B,
                    String filename) {
    return new MyImage(R, G, B).write(filename);}
  public static void write_safe(int[][] R, int[][] G, int[][] B,
                        String filename) {
    new MyImage(R, G, B).write_safe(filename);}

  // -------------------------------------------------------------------------------
  // Create a BufferedImage  from pixel data
  // -------------------------------------------------------------------------------
  /**   Make an image from an array of greys<br>
   */
  public static BufferedImage  array2Image(int [][] I){
    if (I == null)
      return null;
    
    // The width comes from row 0; each setSamples reads ncols values from its row, so a shorter
    // later row throws.
    int nrows = I.length, ncols = I[0].length;
    BufferedImage  im = new BufferedImage (ncols, nrows, BufferedImage .TYPE_BYTE_GRAY);
    WritableRaster W = im.getRaster();
    for(int row = 0; row<nrows; row++){
      W.setSamples(0, row, ncols, 1, 0, I[row]);
    }
    return im;
  }

  /**   Make an image from RGB arrays; falls back to a grey image
   * from R when G or B is missing
   */
  public static BufferedImage  array2Image(int [][] R, int [][] G, int [][] B){
    if (R==null)
      return null;
    if (G==null || B==null)
      return array2Image(R);
    int nrows = R.length, ncols = R[0].length;
    // Only the row count and the length of row 0 are compared.
    if (G.length != nrows || B.length != nrows ||
        G[0].length != ncols || B[0].length != ncols)
      Errors.errexit("array2image: arrays of different dimensions");
    BufferedImage  im = 
      new BufferedImage (ncols, nrows, BufferedImage .TYPE_3BYTE_BGR);
    WritableRaster W = im.getRaster();
    for(int row = 0; row<nrows; row++){
      // Bands 0, 1 and 2 of a TYPE_3BYTE_BGR raster are red, green and blue, whatever the byte
      // layout in memory.
      W.setSamples(0, row, ncols, 1, 0, R[row]);
      W.setSamples(0, row, ncols, 1, 1, G[row]);
      W.setSamples(0, row, ncols, 1, 2, B[row]);
    }
    return im;
  }
    
  /**   Make an image from a 3-d int array
   */
  public static BufferedImage  array2Image(int[][][] I){
    // Height, width and band count are all read from the first row and first pixel.
    int nrows = I.length, ncols = I[0].length, bytes = I[0][0].length;
    int type = 0;
    switch(bytes){
      case 1: type = BufferedImage .TYPE_BYTE_GRAY;  break;
      case 3: type = BufferedImage .TYPE_3BYTE_BGR;  break;
      // Four samples per pixel are taken as the raster's bands, red, green, blue and alpha, so
      // pixels() of a four-band image can be fed back here.
      case 4: type = BufferedImage .TYPE_4BYTE_ABGR; break;
      default:
        Errors.errexit("can't create an image with "+bytes+" bytes per pixel");
    }
    BufferedImage  im = new BufferedImage (ncols, nrows, type);

    WritableRaster W = im.getRaster();
    for(int row=0; row<nrows; row++)
      for(int col=0; col<ncols; col++){
        // setPixel takes x before y, hence col before row.
        W.setPixel(col, row, I[row][col]);
      }
    return im;
  }
  
  public static void main(String[] args){
    // Reads the file named by the first argument and prints its size and pixels twice, once as
    // bands2D and once as pixels.
    MyImage I = getFrom(args[0]);
    if (I == null){
      System.out.println("hi there");
    }
    else {
      Mathematica.println("rows="+I.rows()+" cols="+I.cols()+" bands="+
                          I.bands(), I.bands2D());
      Mathematica.println("rows="+I.rows()+" cols="+I.cols()+" bands="+
                          I.bands(), I.pixels());
    }
    // Runs whether or not the read succeeded, writing a 2x3 gray test image in the format the .bmp
    // extension names.
    write_safe(new int[][]{{1, 2, 3}, {4, 5, 6}}, "junk.bmp");
  }
}
