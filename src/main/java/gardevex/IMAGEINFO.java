/*
 * Holds six integers that travel through a data file's comment text as one line, the word
 * IMAGEINFO followed by the six values in constructor order. parse reads that line back, as_string
 * writes it, and selection derives a new record that keeps the first two values.
 */
package gardevex;

public class IMAGEINFO {
  private int r;
  private int c;
  private int R;
  private int C;
  private int cr;
  private int d;
  public int r() {
    return r;
  }

  public int c() {
    return c;
  }

  public int R() {
    return R;
  }

  public int C() {
    return C;
  }

  public int cr() {
    return cr;
  }

  public int d() {
    return d;
  }
  public static int number_of_images(IMAGEINFO ii){
    return ii.d();
  }
  public IMAGEINFO(int r, int c, int R, int C, int cr, int d) {
    this.r = r;
    this.c = c;
    this.R = R;
    this.C = C;
    this.cr = cr;
    this.d = d;
  }
  /**
   * args must have at least six entries, in the same order as the six-argument constructor; any
   * further entries are ignored.
   */
  public IMAGEINFO(int[] args){
    this(args[0],args[1],args[2],args[3],args[4],args[5]);
  }
  public String as_string() {
    return "IMAGEINFO "+r + " " + c + " " + R + " " + C + " " + cr + " " + d;
  }
  /**
   * A null record gives an empty string instead of throwing.
   */
  public static String as_string(IMAGEINFO ii) {
    if (ii==null)
      return "";
    else
      return ii.as_string();
  }
  /**
   * Splits on any line break and uses only the first line that starts with IMAGEINFO, with no
   * leading space allowed; returns null when no line matches. Whitespace separates the tokens, so
   * args[0] is the word itself and args[1] to args[6] are the values.
   */
  public static IMAGEINFO parse(String comment) {
      String[] lines = comment.split("\\R");
      for (String line : lines) {
        if (line.startsWith("IMAGEINFO")) {
          String[] args = line.split("\\s+");
          int r=Integer.parseInt(args[1]);
          int c=Integer.parseInt(args[2]);
          int R=Integer.parseInt(args[3]);
          int C=Integer.parseInt(args[4]);
          int cr=Integer.parseInt(args[5]);
          int d=Integer.parseInt(args[6]);
          return new IMAGEINFO(r,c,R,C,cr,d);
        }
      }
      return null;
  }
  public static IMAGEINFO parse(DataFile data){
    return parse(data.comment());
  }
  /**
   * Keeps r and c, fixes R and C at 1 and cr at 0, and stores selected_var in d; a null record
   * gives null.
   */
  public static IMAGEINFO selection(IMAGEINFO ii,int selected_var) {
    if (ii==null)
      return null;
    int r=ii.r();
    int c=ii.c();
    return new IMAGEINFO(r,c,1,1,0,selected_var);
 }
  public IMAGEINFO selection(int selected_var){
      return selection(this,selected_var);
  }
  public static IMAGEINFO selection(DataFile data, int selected_var) {
    IMAGEINFO ii=parse(data);
    return selection(ii,selected_var);
  }
  public void println(String tag){
    System.out.println(tag);
    println();
  }
  public void println(){
    System.out.println("r="+r()+" c="+c()+" R="+R()+" C="+C()+" cr="+cr()+" d="+d());
  }
  public static void main(String[] args) {
    IMAGEINFO.parse(DataFile.create(args[0])).println("original");
  }
}
