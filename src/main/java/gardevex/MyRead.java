package gardevex;

import java.io.FileInputStream;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyRead {
  /**
   * ISO-8859-15 maps each byte to exactly one char, so any byte sequence decodes.
   */
  private static Charset charset     = Charset.forName("ISO-8859-15");
  private static CharsetDecoder decoder = charset.newDecoder();
  private static Pattern linePattern   =
    Pattern.compile("^(.*)$", Pattern.MULTILINE);
  /**
   * A token is a run of non-whitespace, so leading whitespace gives no empty token and the final
   * token needs no whitespace after it.
   */
  private static Pattern stringPattern = Pattern.compile("(\\S+)");
  Pattern empty = Pattern.compile("^\\s*$");
  private CharBuffer   CB = null;
  /**
   * Line and token matchers keep separate positions over the same text, so reading lines does not
   * move token reading, and the reverse.
   */
  private Matcher LM = null, SM = null;

  public MyRead(String filename){
    try {
      FileInputStream fis = new FileInputStream(filename);
      FileChannel   fc = fis.getChannel();
      MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, (int)fc.size());
      CB = decoder.decode(bb);
      fis.close(); // CB holds the decoded text, so the file is no longer needed
      LM = linePattern.matcher(CB);
      SM = stringPattern.matcher(CB);
    } catch(Exception e){
      e.printStackTrace();
      Errors.errexit("Failed reading "+filename);
    }
  }

  public CharSequence getLine(){
    if (CB == null)
      return null;
    if (!LM.find())
      return null;
    CharSequence line = LM.group(1);
    return line;
  }
  /**   Next line that is not blank and does not start with c
   */
  public String getLine(char c){ 
    CharSequence line = null;
    for(boolean yetsought = false; !yetsought; )
      if ((line = getLine())==null){
        return null;
      }
      else {
        // A line that is not blank has at least one char, so charAt(0) cannot fail here.
        if (!empty.matcher(line).matches() && line.charAt(0)!=c)
          yetsought = true;
      }
    return line.toString();
  }

  public String getString(){
    if (CB == null)
      return null;
    if (!SM.find())
      return null;
    CharSequence string = SM.group(1);
    return string.toString();
  }

  public double getDouble(){
    String toke = getString();
    // End of input yields 0.0 here, which looks the same as a real zero.
    return toke == null ? 0.0 : Double.parseDouble(toke);
  }

  public int getInt(){
    String toke = getString();
    return toke == null ? 0 : Integer.parseInt(toke);
  }
}
