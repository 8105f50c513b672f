/*
 * Declares command-line options, parses them with GetArgs and hands back typed values. Each option
 * maps to {type, value, description}. The value slot starts as the default, where null marks a
 * required option and "" a flag. setArgs overwrites that slot with the parsed value, so the
 * getters must be called after setArgs.
 */
package gardevex;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StandardArgs {
    private String progname_args = null;

    public String progname_args() {
	return progname_args;
    }

    /**
     * LinkedHashMap keeps declaration order, and usage lists the options in that order.
     */
    LinkedHashMap<String,String[]> ARGS = new LinkedHashMap<String,String[]>();

    public void add(String name, String type, String dflt, String description)  {
	// Adding the same name twice replaces the earlier spec.
	ARGS.put(name, new String[] { type, dflt, description });
    }

    private void usage(String progname) {
	System.out.println("Usage: " + progname + " args");
	for(String name : ARGS.keySet()) {
	    System.out.print(" -" + name);
	    String spec[] = ARGS.get(name);
	    System.out.print(" " + spec[0] + ".");
	    System.out.print(" " + spec[2] + ".");
	    if(spec[1]==null) {
		System.out.print(" (Required) ");
	    }
	    else if(spec[1].equals("")) {
		System.out.print(" (flag) ");
	    }
	    else {
		System.out.print(" (Default: " + spec[1] + ") ");
	    }
	    System.out.println();
	}
	Errors.errexitNoStack();
    }

    private String flatten(String p, String args[]) {
	String result = p;
	for(int i=0; i<args.length; i++) 
	    result += " " + args[i];
	return result;
    }

    public void setArgs(String progname, String args[]) {
	// Stored before parsing; for progname "prog" and args {"-seed","3"} it becomes "prog -seed 3".
	progname_args = flatten(progname, args);
	GetArgs parser = new GetArgs(args);
	// An empty command line or a help property prints usage, which ends by calling
	// Errors.errexitNoStack.
	if(args.length == 0 || parser.isProperty("help")) {
	    usage(progname);
	}

	ArrayList<String> required = new ArrayList<String>();
	ArrayList<String> notflag = new ArrayList<String>();
	// Options without a default are required, options with a nonempty default go in the second
	// list, and flags go in neither.
	for(String name : ARGS.keySet()) {
	    String spec[] = ARGS.get(name);
	    if(spec[1]==null) {
		required.add(name);
	    }
	    else if(!spec[1].equals("")) {
		notflag.add(name);
	    }	
	}
	parser.verifyArgs(required.toArray(new String[0]), 
			  notflag.toArray(new String[0]));

	for(String name : ARGS.keySet()) {
	    String[] spec = ARGS.get(name);
	    // Required values come straight from the parser, while optional ones fall back to their
	    // default through setOptional; the spec array is updated in place, so later getters see
	    // the parsed value.
	    if(spec[1] == null) 
		spec[1] = parser.arg(name);
	    else if(spec[1].equals("")) {
		// do nothing for flags after they were verified
	    }
	    else {
		spec[1] = parser.setOptional(spec[1], name);
	    }
	}
    }

    public double doubleValue(String name) {
	if(!ARGS.containsKey(name))
	    Errors.errexitNoStack(" argument \"" + name + "\" was not given");
	String[] spec = ARGS.get(name);
	// Type names match case-insensitively; asking for a value as the wrong type calls
	// Errors.errexit.
	if(!spec[0].equalsIgnoreCase("double")) 
	    Errors.errexit(name + " is not a double argument");
	return Double.parseDouble(spec[1]);
    }

    public int intValue(String name) {
	if(!ARGS.containsKey(name))
	    Errors.errexitNoStack(" argument \"" + name + "\" was not given");
	String[] spec = ARGS.get(name);
	String spec_type = spec[0];
	// Both "int" and "Integer" count as integer types.
	if
	// if this is not an integer
	(!spec_type.equalsIgnoreCase("int") && 
	 !spec_type.equalsIgnoreCase("Integer")) 
	    Errors.errexit(name + " is not an integer argument");
	return Integer.parseInt(spec[1]);
    }

    public String stringValue(String name) {
	if(!ARGS.containsKey(name))
	    Errors.errexitNoStack(" argument \"" + name + "\" was not given");
	String[] spec = ARGS.get(name);
	if(!spec[0].equalsIgnoreCase("string")) 
	    Errors.errexit(name + " is not a String argument");
	// The literal string "null" means no value, so a default of "null" yields a Java null.
	if(spec[1].equals("null")) {
	    return null;
	}
	return spec[1];
    }

    public boolean booleanValue(String name) {
	if(!ARGS.containsKey(name))
	    Errors.errexitNoStack(" argument \"" + name + "\" was not given");
	String[] spec = ARGS.get(name);
	if(!spec[0].equalsIgnoreCase("boolean")) 
	    Errors.errexit(name + " is not a boolean argument");
	String value = spec[1];
	// The accepted spellings are true/false/yes/no in any case; anything else reaches
	// Errors.errexitNoStack.
	if (value.equalsIgnoreCase("true"))   return true;
	if (value.equalsIgnoreCase("false"))   return false;
	if (value.equalsIgnoreCase("yes"))   return true;
	if (value.equalsIgnoreCase("no"))   return false;
	Errors.errexitNoStack(value + " is not boolean. Expecting true/false/yes/no");
	return false; // not reached 
    }
	
    public boolean isFlag(String name) {
	return ARGS.containsKey(name);
    }
	
    public static void main(String args[]) {
	// Demonstration: dataset is required and seed falls back to "0" when not given.
	final StandardArgs sa = new StandardArgs();
	sa.add("dataset", "String", null, "filename.txt");
	sa.add("seed", "int", "0", "seed for cv shuffles");
	sa.setArgs("StandardArgs", args);
	sa.intValue("seed");
    }
	

}
