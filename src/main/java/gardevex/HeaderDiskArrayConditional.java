package gardevex;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileReader;

//  
// Header of a disk array file.
// LANGUAGE:   format + " " + Arraydimensionality + "\n" + dims + "\n" + comment + "$\n"
//    the $ is the end-of-header sentinel

// EXTERNAL USE
//  before getters, you must either instantiate with the 3 constructor
//  args, or call the constructor with a filename.

public class HeaderDiskArrayConditional {

  /**
   * The format must be a single word; a space in it would shift every field when the header is
   * read back.
   */
  private String FORMAT = null;  // may be null
  private int[] DIMENSIONS = null;
  private String COMMENT = null;

  private String HEADER = null;

  // not set by any constructor, only by setFilename
  private String FILENAME = null;

  public HeaderDiskArrayConditional() {
  }

  // no throws -- arguably should in some error cases!
  public HeaderDiskArrayConditional(String format, int[] dimensions, String comment) {
      setvalueFormat(format);
      setvalueDimensions(dimensions);
      setvalueComment(comment);
      setHeader();
  }
  
    /**
     * Throws on a missing file, a missing $, or a non-integer dimension field.
     */
    public HeaderDiskArrayConditional(String filename) throws Exception {
        BufferedReader reader = null;
        reader = new BufferedReader(new FileReader(filename));
        String headersuckin = null;
        StringBuffer headersuckin_sb= new StringBuffer();
        while (true) {
            int ch = reader.read();
            // Reading stops at the first $, so a comment containing $ would truncate the header
            // when read back.
            if (ch < 0) { reader.close(); throw new EOFException("no $ sentinel in header of " + filename); }
            char c = (char) ch;
            if (c == '$') break;
            headersuckin_sb.append(c);
        }

        // keep the character after the $ (normally a line feed)
        headersuckin_sb.append('$');
        headersuckin_sb.append( (char) reader.read());

        reader.close();
        headersuckin = headersuckin_sb.toString();
        String[] sfields = headersuckin.split("\\s+"); 
	int kk = 0;

	// a leading separator yields an empty first field
	if (sfields[kk].length() == 0) kk++;

	setvalueFormat(sfields[kk++]);
	int arrdim = Integer.parseInt(sfields[kk++]);
	int[] dim = new int[arrdim];
	for (int i = 0; i < arrdim; i++) {
            dim[i] =  Integer.parseInt(sfields[kk++]);
	}
        setvalueDimensions(dim);
        setvalueHeader(headersuckin);
    }
  


	/**
	 * The setters do not rebuild HEADER; call setHeader after changing format, dimensions or
	 * comment.
	 */
	public void		setvalueFormat(String format) {
	    FORMAT = format;
        }

	public void		setvalueComment(String comment) {
	    COMMENT = comment;
        }

	public void		setvalueDimensions(int[] dimensions) {
	    DIMENSIONS = dimensions;
        }

	public void		setvalueHeader(String header) {
	    HEADER = header;
        }


   /**
    * Example: format "f", dimensions {3,4} and comment "c" give "f 2\n 3 4\nc$\n". A null FORMAT
    * or COMMENT is written as the text "null".
    */
   public void setHeader() {
        String hdr = FORMAT + " ";
        if (DIMENSIONS == null) Errors.errexit("cannot create header with null DIMENSIONS");
        hdr +=  DIMENSIONS.length + "\n";
        // Each size is preceded by a space, so the dimension line starts with one.
        for (int  i = 0; i < DIMENSIONS.length; i++) hdr += (" " + DIMENSIONS[i]);
        hdr += "\n";
        hdr += COMMENT;
        hdr += "$\n";
        HEADER = hdr;
   }
   
     public void setFilename(String filename) {
	 FILENAME = filename;
     }

    public String format() {	return FORMAT;}

    public int[] dimensions() {	return DIMENSIONS;}

    public String comment() {	return COMMENT;}

    public String header() {	return HEADER;}

    public String filename() {	return FILENAME;}
}
