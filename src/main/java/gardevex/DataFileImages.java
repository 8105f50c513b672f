/*
 * Converts a set of same-sized images into a data matrix and back. Each image is cut into an R by
 * C grid of r by c tiles, centred so that the leftover border rows and columns split evenly
 * between both sides and are dropped. Each tile becomes one matrix row holding all its bands
 * (ColRep "pixels", cr 0), or one row per band (ColRep "bands", cr 1). rectSpecs packs this
 * geometry into a ten-int array, indexed by the index_ fields, that the row getters and setters
 * share. The layout is saved as IMAGEINFO text in the file comment, so the DF2I methods can
 * rebuild the pixel arrays.
 */
package gardevex;

public class DataFileImages{

   /**
    * Positions in the array returned by rectSpecs: tile height and width, grid rows and columns,
    * layout code, image count, top and left offsets, and matrix rows and columns.
    */
   private static int index_r  =0;
   private static int index_c  =1;
   private static int index_R  =2;
   private static int index_C  =3;
   
   private static int index_cr =4;
   private static int index_d  =5;
	         
   private static int index_dy =6;
   private static int index_dx =7;
	         
   private static int index_m  =8;
   private static int index_n =9;   

/**
 * Maps the ColRep name, in any letter case, to layout code 0 for "pixels" or 1 for "bands", and
 * exits on any other name.
 */
private static int [] rectSpecs(int rows, int cols, int bands, 
				int r, int c, String ColRep, int d){

  int rep=0;
  if (ColRep.equalsIgnoreCase("pixels")) rep = 0;
  else
    if (ColRep.equalsIgnoreCase("bands")) rep = 1;
    else Errors.errexit("unknown ColRep " + ColRep);

  return rectSpecs(rows, cols, bands, r, c, rep, d); 
}
   
/**
 * Derives the grid from the image and tile sizes; for example rows 100, cols 70 and r=c=16 give
 * R=6, C=4, dy=(100-96)/2=2 and dx=(70-64)/2=3.
 */
private static int [] rectSpecs(int rows, int cols, int bands,
				int r, int c, int cr, int d){
  final int R = rows / r;
  final int C = cols / c;
  
  final int dy = (rows - r * R)/2;

  final int  dx = (cols - c * C)/2;

  int m=0;
  int n=0;

  
  // With cr 0 the matrix has d*R*C rows of r*c*bands values; with cr 1 it has d*bands*R*C rows of
  // r*c values.
  if (cr==0){
    m = d * R * C;  n = r * c * bands;
  }				  
  else
    if (cr == 1){
      m = d * bands * R * C;
      n = r * c;
    }
    else Errors.errexit("unknown cr =" + cr);


  final int [] rectspecs = new int [10];

  rectspecs[index_r  ] =r  ;
  rectspecs[index_c  ] =c  ;
  rectspecs[index_R  ] =R  ;
  rectspecs[index_C  ] =C  ;
   
  rectspecs[index_cr ] =cr ;
  rectspecs[index_d  ] =d  ;
   
  rectspecs[index_dy ] =dy ;
  rectspecs[index_dx ] =dx ;
        
  rectspecs[index_m  ] =m  ;
  rectspecs[index_n  ] =n ;
  
  return rectspecs;
}
  
/**
 * Returns tile sub of one image, with tiles numbered row-major over the grid, as r*c*bands values
 * ordered by tile row, then column, then band; requires the pixels layout.
 */
private static int [] get_row_pixels(int sub,
				     int [] rectspecs,
				     int pixels[][][]){

  final int r =rectspecs[index_r];
  final int c =rectspecs[index_c];
  final int C =rectspecs[index_C];
  final int dy=rectspecs[index_dy];
  final int dx=rectspecs[index_dx];
  final int n =rectspecs[index_n];
  if (rectspecs[index_cr] != 0)
    Errors.errexit("conflicting ColRep in get_row_pixels");
  
  
  // Tile sub sits in grid row sub/C and grid column sub%C; with C=4, sub 6 starts at row dy+r and
  // column dx+2c.
  final int y0 = dy + (sub/C) * r;
  final int x0 = dx + (sub%C) * c;

  final int [] pixs = new int [n];
  int k=0;
  for(int i=0; i<r; i++)
    for(int j=0; j<c; j++){
      final int [] pijb = pixels[y0+i][x0+j];
      for(int b=0; b<pijb.length; b++) pixs[k++] = pijb[b];
    }
  return pixs;
}

/**
 * Here sub runs over every band of every tile: sub/(R*C) picks the band and sub%(R*C) the tile, so
 * with R*C=24, row 30 is band 1, tile 6.
 */
private static int [] get_row_bands(int sub,
				     int [] rectspecs,
				     int pixels[][][]){

  final int r =rectspecs[index_r];
  final int c =rectspecs[index_c];
  final int R =rectspecs[index_R];
  final int C =rectspecs[index_C];
  final int dy=rectspecs[index_dy];
  final int dx=rectspecs[index_dx];
  final int n =rectspecs[index_n];
  if (rectspecs[index_cr] != 1)
    Errors.errexit("conflicting ColRep in get_row_bands");

  final int bands = pixels[0][0].length;

  final int slice = sub / (R*C);
  final int rem   = sub % (R*C);
  
  final int y0 = dy + (rem/C) * r;
  final int x0 = dx + (rem%C) * c;

  final int [] pixs = new int [n];
  int k=0;
  for(int i=0; i<r; i++)
    for(int j=0; j<c; j++)
      pixs[k++] = pixels[y0+i][x0+j][slice];
  return pixs;
}


/**
 * Writes the d images as a data file of r by c tiles and reopens it. Every image is sized by the
 * first one, so all must share its rows, cols and bands. Returns null for a null or empty array
 * and exits when a tile size is out of range.
 */
public static DataFile images_to_DF_case1(String outfile,
 				  MyImage images[],
 				  int r, int c, String ColRep,
 				  String comment, boolean verbose){
 if ((images == null) || (images.length==0) ) return null;

  final int d = images.length;
  
  final int rows  = images[0].rows();
  final int cols = images[0].cols();
  int bands = images[0].bands();

  
  if ((r<=0) || (r>rows))
    Errors.errexit("r="+r + " rows=" + rows + ". Must have 0<r<=rows");
  if ((c<=0) || (c>cols))
    Errors.errexit("c="+c + " cols=" + cols + ". Must have 0<c<=cols");
  
  
  final int  [][][][] px = new int [d][][][];
  for(int i=0; i<d; i++)  px[i] = images[i].pixels();

  final int [] rectspecs = rectSpecs(rows, cols, bands, r, c, ColRep, d);
  int [][] matrix = null;
  final int cr = rectspecs[index_cr];
  if (cr == 0)
    matrix = to_DF_case1_pixels(outfile, px, rectspecs, comment);
  else
    if (cr == 1)
      matrix = to_DF_case1_bands(outfile, px, rectspecs, comment);
    else
      Errors.errexit("Impossible ColorRepresentation "
		     + ColRep + " cr=" + cr);

  writeDataFile(outfile, comment, matrix, rectspecs);
  if (verbose){
    System.out.println("Input: " + d + " image(s) "
		       + rows + " rows " + cols + " cols " + bands + " bands " + "\n"
		       + "Output: " + "DataFile of "
		       + matrix.length + " rows " + matrix[0].length + " cols "
		       );
  }
  
  return DataFile.create(outfile);
}

/**
 * Matrix rows come in blocks of bigm = R*C per image, so row i is tile i%bigm of image i/bigm.
 */
private static int [][] to_DF_case1_pixels(String outfile,
					    int [][][][] px,
					    int [] rectspecs,
					    String comment){
  final int d = px.length;
  final int m = rectspecs[index_m];
    
  final int  bigm = m/d;
  final int [][] matrix = new int [m][];
  for(int i=0; i<m; i++)
    matrix[i] = get_row_pixels(i%bigm, rectspecs, px[i/bigm]);
  return matrix;
}  

/**
 * Here bigm = bands*R*C rows per image; get_row_bands splits i%bigm of image i/bigm into band and
 * tile.
 */
private static int [][] to_DF_case1_bands(String outfile,
					  int [][][][] px,
					  int [] rectspecs,
					  String comment){
  final int d = px.length;
  final int m = rectspecs[index_m];
    
  final int  bigm = m/d;
  final int [][] matrix = new int [m][];
  for(int i=0; i<m; i++)
    matrix[i] = get_row_bands(i%bigm, rectspecs, px[i/bigm]);
  return matrix;
}  

/**
 * Takes a grid size instead of a tile size: tiles are rows/R by cols/C, and the grid is recomputed
 * from those, so 100 rows with R=3 give 33-row tiles and leave one row unused. Returns null for
 * null images or a non-positive R or C.
 */
public static DataFile images_to_DF_case2(String outfile, 
				  MyImage [] images, 
				  int R, int C, String ColRep,
				  String comment, boolean verbose){
  if ((images==null) || (R<=0) || (C<=0)) return null;
  final int rows = images[0].rows();
  final int cols = images[0].cols();
  final int r = rows/R;
  final int c = cols/C;

  return  images_to_DF_case1(outfile, images, r, c, ColRep, comment, verbose);
}

  
/**
 * Here d is the tile area: the tile height is sqrt(d) rounded, and the width is d divided by that
 * height, so d=12 gives 3 by 4 tiles.
 */
public static DataFile images_to_DF_case3(String outfile,
				 MyImage images[],
				 int d, String ColRep,
				 String comment, boolean verbose){

  final int sqrt = (int) (Math.sqrt(d)+0.5);

  return  images_to_DF_case1(outfile, images, sqrt, d/sqrt, ColRep, comment, verbose);
}


/**
 * Here d is the number of tiles per image, split into a grid the same way, so d=12 gives a 3 by 4
 * grid.
 */
public static DataFile images_to_DF_case4(String outfile,
				 MyImage images[],
				 int d, String ColRep,
				 String comment,
					  boolean verbose){

  final int sqrt = (int) (Math.sqrt(d)+0.5);
  return  images_to_DF_case2(outfile, images,
			     sqrt, d/sqrt, ColRep, comment, verbose);
}



/**
 * Picks square tiles whose area is about rows*cols/M: a 100 by 100 image with M=16 gives 25 by 25
 * tiles on a 4 by 4 grid. Returns null for null images or a non-positive M.
 */
public static DataFile images_to_DF_case5(String outfile,
				 MyImage images[],
				 int M, String ColRep,
				 String comment,
					  boolean verbose){
  if ( (images == null) || (M<=0) ) return null;
  final int r = images[0].rows();
  final int c = images[0].cols();

  final double tile_area = (double) r * c / M;
  final int sqrt = (int) (Math.sqrt(tile_area)+0.5);

  return  images_to_DF_case1(outfile, images,
			     sqrt, sqrt, ColRep, comment, verbose);
}


/**
 * Makes each image row one tile of 1 by cols, so each pixel row of an image becomes one data row
 * (one per band in the bands layout).
 */
public static DataFile images_to_DF_case6(String outfile,
				 MyImage images[],
				 String ColRep,
				 String comment,
				  boolean verbose){

  if (images==null) return null;
  int cols = images[0].cols();
  
  return  images_to_DF_case1(outfile, images, 1, cols,
			     ColRep, comment, verbose);
}


/**
 * A non-empty comment goes on its own line before the IMAGEINFO text, which DF2I later parses; the
 * matrix values are written as unsigned bytes.
 */
private static void writeDataFile(String outfile, 
				  String  comment,
				  int [][] matrix, 
				  int [] rectspecs){
  
  final int r  = rectspecs[index_r];
  final int c  = rectspecs[index_c];
  final int R  = rectspecs[index_R];
  final int C  = rectspecs[index_C];
			
  final int   cr = rectspecs[index_cr];
  final int    d = rectspecs[index_d];
 
  final String str1 = ((comment==null) || (comment.length()==0)) ? "" : (comment+"\n");

  
  final IMAGEINFO imageinfo = new IMAGEINFO(r, c, R, C, cr, d);

  final String cmt = str1 + imageinfo.as_string();
  DataFileCreate.writeUByte(outfile, cmt, matrix);
}


// linear map of the value range [Dmin, Dmax] onto [0, 255]
private static double [] scaling(DataFile df){
  double Dmin = Double.POSITIVE_INFINITY;
  double Dmax = Double.NEGATIVE_INFINITY;  
  
  
  final int m = df.rows();
  for(int i=0; i<m; i++){
    double [] dvec = df.next_double_array();
    for(int j=0; j<dvec.length; j++){
      final double Dij = dvec[j];
      if (Dij<Dmin) Dmin = Dij;
      if (Dij>Dmax) Dmax = Dij;
    }
  }
  // The caller reads the rows again after this scan, so the file must be back at its first row.
  df.rewind();
  double F=0;
  double E=0;

  // F*x+E sends Dmin to 0 and Dmax to 255; Dmin=-1 and Dmax=1 give F=E=127.5. Constant data maps
  // every value to 127.5.
  if (Dmin != Dmax){
	  
    F = 255./(Dmax-Dmin);
    E =  -255 * Dmin/(Dmax-Dmin);
  }
  else{
    F=0;
    E=255/2.; 
  }
  return new double [] {F, E};
}



/**
 * Inverse of get_row_pixels: writes Dvec into tile sub, consuming values in tile row, column, band
 * order. Without scaling, each value is truncated to int and clamped to 0..255, so 300.7 becomes
 * 255 and -4 becomes 0; with scaling, F*x+E is truncated but not clamped.
 */
private static void set_row_pixels(final int sub, int[] rectspecs,
				   int[][][] pixels, double[] Dvec, double[] scaling){

  double F=0, E=0;
  if (scaling != null){
    F = scaling[0];
    E = scaling[1];
  }
  
  final int r =rectspecs[index_r];
  final int c =rectspecs[index_c];
  final int C =rectspecs[index_C];
  final int cr =rectspecs[index_cr];
  final int dy=rectspecs[index_dy];
  final int dx=rectspecs[index_dx];
  final int n =rectspecs[index_n];

  final int bands = pixels[0][0].length;
  
  final int y0 = dy + (sub/C) * r;
  final int x0 = dx + (sub%C) * c;

  int k=0;
  for(int i=0; i<r; i++)
    for(int j=0; j<c; j++)
      for(int b=0; b < bands; b++){
	final double dij = Dvec[k++];
	
	final int value = (scaling==null) ?
	  ((int) dij > 255 ? 255 : ((int) dij < 0 ? 0 : ((int) dij)) )
	  : (int) (F*dij+E);
	pixels[y0+i][x0+j][b] = value;
  } 
}


/**
 * Inverse of get_row_bands for one band: writes the r*c values of Dvec into band k of tile mprime.
 */
private static void set_row_bands(final int k, final int mprime,
				  int[] rectspecs,
				  int[][][] pixels, 
				  double[] Dvec, 
				  double[] scaling){
  double F=0, E=0;
  if (scaling != null){
    F = scaling[0];
    E = scaling[1];
  }


  
  final int r =rectspecs[index_r];
  final int c =rectspecs[index_c];
  final int C =rectspecs[index_C];
  final int cr =rectspecs[index_cr];
  final int dy=rectspecs[index_dy];
  final int dx=rectspecs[index_dx];
  final int n =rectspecs[index_n];

  final int bands = pixels[0][0].length;
  
  final int y0 = dy + (mprime/C) * r;
  final int x0 = dx + (mprime%C) * c;

  int kk=0;
  for(int i=0; i<r; i++){
    for(int j=0; j<c; j++){
      final double dij = Dvec[kk++];
	
      final int value = (scaling==null) ?
	((int) dij > 255 ? 255 : ((int) dij < 0 ? 0 : ((int) dij)) )
	: (int) (F*dij+E);
      
      pixels[y0+i][x0+j][k] = value;
    }
  } 
}

  
/**
 * Rebuilds d pixel arrays of R*r rows by C*c columns. The offsets come out as zero, so border
 * pixels dropped when the images were written are not restored. The band count is inferred as
 * n/(r*c) in the pixels layout and as m/(d*R*C) in the bands layout.
 */
private static int [][][][] DataFile_to_pixels(DataFile df,
					       IMAGEINFO imageinfo,
					       String mode){

  // A null or empty mode means clipping.
  if ((mode == null) || (mode.length()==0)) mode="clip";
  
  final int m = df.rows();
  final int n = df.cols();

  final int r = imageinfo.r();
  final int c = imageinfo.c();
  
  final int R = imageinfo.R();
  final int C = imageinfo.C();
  
  
  final int   cr = imageinfo.cr();
  final int   d  = imageinfo.d();
  if (m%d != 0) Errors.errexit(d + " identical images from " + m + " rows? impossible.");
		      
  final int rc = r*c;
  int bands = 0;
  
  if (cr == 0){
    if (n % rc != 0)
      Errors.errexit("incompatible n=" + n + " rc=" + rc);

    bands = n / rc;
  }
  else
    if (cr == 1){
      final int dRC = d*R*C;
      if (m%dRC !=0)
	Errors.errexit("incompatible m=" + m + " dRC=" + dRC);
      
      bands = m/dRC;
    }
    else Errors.errexit("unknown cr value " + cr);
  
  final int rows = R*r;
  final int cols = C*c;

  final int [] rectspecs= rectSpecs(rows, cols, bands, r, c, cr, d); 

  double [] scaling=null;
  if (mode.equalsIgnoreCase("lscl")) {
    // Linear scaling is applied only to single-band data; otherwise scaling stays null and the
    // setters clip.
    if (bands == 1) scaling = scaling(df);
  }
  
  final int [][][][] pixels = new int [d][rows][cols][bands];

  if (cr == 0){
    if (m%d != 0)
      Errors.errexit("incompatible m=" + m + " d=" + d);
    
    final int bigm = m/d;

    for(int k=0; k<m; k++){
      final double [] dvec = df.next_double_array();
      final int slice = k/bigm;
      set_row_pixels(k%bigm, rectspecs, pixels[slice], dvec, scaling);
    }				
  }
  else
    if (cr == 1){
      if (m%(d*bands) != 0)
	Errors.errexit("incompatible m=" + m + " d=" + d + " bands=" + bands);

      // Each image holds bigm = bands*R*C rows, rcbar = R*C per band; with R*C=24 and 3 bands, row
      // 80 is image 1, band 0, tile 8.
      final int bigm   = m/d; 
      final int rcbar = bigm/bands;

      for(int k=0; k<m; k++){
	final double [] dvec = df.next_double_array();
	final int M = k/bigm;
	final int kM = k % bigm;
	final int b = kM/rcbar;
	final int mprime = kM%rcbar;

	set_row_bands(b, mprime, rectspecs, pixels[M], dvec, scaling);
      }
    }
    else Errors.errexit("unknown cr=" + cr);

  // Puts the data file back at its first row so it can be read again.
  df.rewind();
  return pixels;
}
  

// inverse functions from DataFile to MyImage(s)
  
public static MyImage[] DF2I(DataFile df, IMAGEINFO imageinfo, String mode){

  final int [][][][] pixels = DataFile_to_pixels(df, imageinfo, mode);
  return MyImage.getFrom(pixels);
}

/**
 * Views the whole file as one single-band image of m rows by n columns: each data row becomes one
 * pixel row, as 1 by n tiles on an m by 1 grid.
 */
public static MyImage DF2I(DataFile df, String mode){ 
  final int m = df.rows();
  final int n = df.cols();

		      
  final IMAGEINFO imageinfo = new IMAGEINFO(1, n, m, 1, 0, 1);
  
  final MyImage [] images = DF2I(df, imageinfo, mode);
  return images[0];
}

/**
 * Reads the tile layout back from a comment written by writeDataFile, and exits if none is found.
 */
public static MyImage[] DF2I(String comment, DataFile df, String mode){ 


  final IMAGEINFO imageinfo = IMAGEINFO.parse(comment);
  if (imageinfo == null) Errors.errexit("comment doesn't contain IMAGEINFO");
  
  return DF2I(df, imageinfo, mode);
}


  
  
    /**
     * Round trip: the image named by args[1] is used twice and written to data file args[2], with
     * tile height args[3], width args[4] and ColRep args[5]. The file is then read back through
     * its own comment and saved as junk0.bmp and junk1.bmp.
     */
    public static void main(String [] args){

      final String s= args[0];
      final String s1= args[1];
      final String s2 = args[2];
      final String s3 = args[3];
      final String s4 = args[4];
      final String s5 = args[5];

      int r = Integer.parseInt(s3);
      int c = Integer.parseInt(s4);
      MyImage image = new MyImage(s);

      MyImage image1 = new MyImage(s1);
      final MyImage [] images = new MyImage [] {image1, image1};
    final DataFile df = DataFileImages.images_to_DF_case1(s2, images, r, c, s5, "progname_args", true);

    String mode = "clip";
    MyImage [] newimages = DF2I(df.comment(),df, mode);

    newimages[0].write_safe("junk0.bmp");
    newimages[1].write_safe("junk1.bmp");
  };
}
