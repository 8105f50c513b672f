package gardevex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

//                          GetArgs
//
//  Designed for flexible arguments to programs.
//
//                           To run: 
//          java GetArgs  -options     filename(s)
//
//  "-name value" records value under the property name.
//  A value without a preceding option (e.g. a filename) gets an empty property.
//  "-name" followed by another option, or at the end, records an empty
//    argument under the property name.
//
//  Double quotes join several words into one argument.
//
//  Can read a file with arguments as well:  GetArgs     -GetArgs  FileWithArgs
//  No throws.

public class GetArgs {

  // PROGRAMMING NOTE.  ARGS holds arguments, not properties.
  // these are the guys without dashes and their corresponding -properties
  // note sometimes there won't be any property (like when it's a filename)
  private ArrayList<String> ARGS = new ArrayList<String>();

  // property names (without the dash), parallel to ARGS
  private ArrayList<String> PROPERTIES = new ArrayList<String>();  

  /**
   * ARGS and PROPERTIES must always grow together: index i of one belongs to index i of the other,
   * and every accessor relies on that.
   */
  private void add(String f, String property) {
    ARGS.add(f);
    PROPERTIES.add(property);
  }
  private void add(String f) {
    add(f, "");
  }

  // warning that there isn't much error checking
  // lines starting with # or % are skipped
  private static ArrayList<String>  readArgsFile(String fn) {
    // A # or % only marks a comment as the first word of a line; later on the line it is kept as
    // an argument. Words are split on any whitespace, so the quote joining happens later, in
    // loadraw.
    ArrayList<String> ARGS = new ArrayList<String>();
    try {
      BufferedReader r = new BufferedReader(new FileReader(fn));
      String recString = null;
      while ((recString = r.readLine()) != null) {
        String fields[] = recString.trim().split("[\\s]+");
        if ((fields.length < 1) || fields[0].isEmpty() ||
            fields[0].startsWith("#")  || fields[0].startsWith("%"))
            continue;
        for (int i = 0; i < fields.length; i++) {
          ARGS.add(fields[i]);
        }
      }
      r.close();
    } catch (Exception ex) {
      Errors.errexitNoStack("can't read args from " + fn);
    }
    return ARGS;
  }

  // joins the words of a quoted argument into one, without the quotes
  private ArrayList<String> process_quotes(ArrayList<String> args) {
    // Joins the words of a quoted argument into one and drops the quotes, e.g. ["\"a", "b\""]
    // becomes ["a b"]. A single word like "\"x\"" both starts and ends with a quote, so the inner
    // loop does not run.
    String quot = "\"";
    ArrayList<String> outARGS = new ArrayList<String>();

    int j = 0;   // running index on input

    while (j < args.size()) {
      String instring = args.get(j++);
      if (!instring.startsWith(quot)) { outARGS.add(instring); continue; }

      // quoted argument: collect words up to the closing quote

      String outstring = instring;
      // Stops at the first word ending in a quote, or at the end of the list, which the next check
      // reports as unbalanced.
      while (j < args.size()  && !instring.endsWith(quot))  { instring = args.get(j++); outstring += " " + instring;}
      if (!instring.endsWith(quot))  Errors.errexitNoStack("unbalanced double quotes while reading args");
      outARGS.add(outstring.substring(1,outstring.length()-1));
    }
    return outARGS;
  }

  // no throws -- but maybe should. 
  private void loadraw(ArrayList<String> argall_raw) {

    // Quotes are removed before the dash test below, so a quoted word that starts with - is still
    // read as an option.
    ArrayList<String> argall = process_quotes(argall_raw);

    int i = 0;
    while (i < argall.size()) {
        String recString = argall.get(i++);

        // general file
        if (!recString.startsWith("-")) {
          add(recString);
          continue;
        }

        // -anything (can't have a filename here)
        if (i == argall.size())  { add("", recString.substring(1)); continue; }  // -anything at end of list
        String recString_next = argall.get(i);
        // Any word starting with - is taken as the next option, so a value can never begin with a
        // dash: "-x -5" gives option x with an empty value and option 5.
        if (recString_next.startsWith("-")) 
            { add("", recString.substring(1)); continue; }  // no filename after
        //  else there's a filename
        if (recString.equals("-GetArgs")) {
          // "-GetArgs file" splices that file's argument/property pairs in at this position, in
          // file order. The file may itself contain -GetArgs.
          GetArgs inargs = new GetArgs(recString_next);
          int num = inargs.numArgs();
          for (int k = 0; k < num; k++) {
           add(inargs.arg(k), inargs.property(k));
          }
        } else add(recString_next, recString.substring(1));
        // Skips the value that was just consumed.
        i++;
    }
  }

  private static boolean inArray(String e, String[] a) {
    for (int i = 0; i < a.length; i++) {
        if (e.equals(a[i])) return true;
    }
    return false;
  }

  public GetArgs() {
    // pretty much declared above
  }

  public GetArgs(String[] args) {
    load(args);
  }

  public GetArgs(String filename) {
    load(filename);
  }

  public void load(String filename) {
    ArrayList<String> extraargs = readArgsFile(filename);
    loadraw(extraargs);
  }

  /**
   * load adds to what is already held, so several loads accumulate.
   */
  public void load(String[] args) {
    ArrayList<String> al = new ArrayList<String>();
    for (int j = 0; j < args.length; j++) al.add(args[j]);
    loadraw(al);
  }

  public void println() {
    for (int i = 0; i < ARGS.size(); i++) System.out.println(ARGS.get(i) + " <--> " + PROPERTIES.get(i));
  }

  public int numArgs() {return ARGS.size();}
  public String arg(int i) {return ARGS.get(i);}
  public String property(int i) {return PROPERTIES.get(i);}

  // get last argument for property -- may be controversial.
  public String arg(String key) {
    // The last occurrence wins. It returns null only if the property never appeared; "-name" with
    // no value gives "".
    for (int i = PROPERTIES.size()-1; i >= 0; i--) {
        if (PROPERTIES.get(i).equals(key)) return ARGS.get(i);
    }
    return null;
  }

  // arguments as an array
  public String[] args(String key) {
    // Values are in command-line order, and the array is empty if none match.
    ArrayList<String> ret = new ArrayList<String>();
    for (int i = 0; i < ARGS.size(); i++) {
        if (PROPERTIES.get(i).equals(key)) ret.add(ARGS.get(i));
    }
    return ret.toArray(new String[0]);
  }

  /**
   * True even for a bare "-flag" with no value, since that records "".
   */
  public boolean isProperty(String property) {
    return (arg(property) != null);
  }

  public void require(String property) {
    if (!isProperty(property))
         Errors.errexitNoStack("Must specify -" + property);
  }

  /**
   * Plain arguments carry the empty property. So "" must be listed in one of the arrays, or every
   * filename is reported as unknown.
   */
  public void verifyArgs(String[] required, String[] nonrequired) {

    // first, ensure all the required tags exist
    for (int i = 0; i < required.length; i++) require(required[i]);

    // then, all tags are known
    for (int i = 0; i < numArgs(); i++) {
        String p = property(i);
        boolean isknown = false;
        if (inArray(p, nonrequired) || inArray(p, required)) {
            isknown = true;
        } else {
            Errors.errprnt("unknown argument -" + p); }
        if (!isknown) {
            Errors.errprnt("Known arguments:");
            for (int w = 0; w < required.length; w++) System.err.print(required[w] + " ");
            System.err.println(" (required)");
            for (int w = 0; w < nonrequired.length; w++) System.err.print(nonrequired[w] + " ");
            System.err.println(" (optional)");
        }
    }
  }

  /**
   * The default applies only when the property is absent; a bare "-name" returns "" instead.
   */
  public String setOptional(String dflt, String property) {
    String val = arg(property);
    if (val != null) return val;  // so, there is an argument for this property
    return dflt;
  }

  // tests the routines.

   public static void main(String[] args) {
     // Properties of plain arguments print as empty after the arrow.
     GetArgs ca = new GetArgs(args);
     ca.println();

     System.out.println("Last f argument " + ca.arg("f"));
     System.out.println("Last empty argument " + ca.arg(""));

     System.out.println("All f arguments ");
     String[] fargs = ca.args("f");
     for (int i = 0; i < fargs.length; i++) System.out.println(fargs[i]);

     System.out.println("All empty arguments ");
     String[] empargs = ca.args("");
     for (int i = 0; i < empargs.length; i++) System.out.println(empargs[i]);
   }
}
