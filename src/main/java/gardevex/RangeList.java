/*
 * Turns a selection string into the ascending indices it picks out of 0..len-1, or into a set of
 * them. The string is split on ':' into terms, and empty pieces are dropped. Each term sets one
 * index or an inclusive range in a boolean array of length len, or clears it when the term has a D
 * prefix. The indices whose flag ends up set are returned. Indices may be written as n, startn or
 * endn, and malformed input prints the usage text from info and exits through Errors.
 */
package gardevex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;

public class RangeList {

    /**
     * Returns null for null input, so selectionSet passes a failed selection through; duplicates
     * collapse, so the set can be smaller than the array.
     */
    private static HashSet<Integer> toSet(int []A){
	if(A == null) return null;

	HashSet<Integer> h = new HashSet<Integer>(A.length);
	for(int a:A) h.add(a);
	return h;
    }

    public static HashSet<Integer> selectionSet(String S, int len){
	if(S == null) return null;
	return toSet(selection(S,len));
    }


    /**
     * Joins the file's lines after trimming each, with no separator between them; any read failure
     * gives null.
     */
    private static String concatenate(String fname){
	String S = "";
	try {
	    BufferedReader BR = new BufferedReader(new FileReader(fname));  
	    String L = null;
	    while ((L=BR.readLine()) != null)
		S += L.trim();
	    BR.close();
	}catch(Exception E){
	    return null;
	}
	return S;
    }

    /** convert a selection such as "2-7:start8:end3" into an array of ints*/
    public static int[] selection(String S, int len){
	return selection(S,len, false);
    }

 /** convert a selection such as "2-7:start8:end3" into an array of ints*/
    public static int[] selection(String S, int len, boolean perror){
	if(S == null) return null;
	// SelectionID.read is tried first, and S is parsed as a range expression only when it returns
	// null.
	int ID[] = SelectionID.read(S);
	if(ID != null) return ID;
	return selectionFromString(S, len, perror);
    }

    private static int[] selectionFromString(String S, int len, boolean perror){
	try{
	    ArrayList<String> list = splitToList(S);
	    // Any parse failure lands in the catch below: a non-numeric token, a term with two or more
	    // dashes, or a leading minus such as "-3", which splits into an empty part. Asking for
	    // "description" prints the grammar; anything else prints the examples; then the program
	    // exits.
	    return toIndices(markFlags(list, len, perror));
	}catch(Exception E){
	    Errors.errprnt("Unknown format: "+S);
	    if(S.equalsIgnoreCase("description")){
		Errors.errexitNoStack(info("description"));
	    }else{
		Errors.errexitNoStack(info("examples")+"\n"+"try description for more info");
	    }
	}
	return null;
    }

    /**
     * Two passes: the first counts set flags to size the array exactly, the second writes their
     * positions, so the result is strictly ascending with no duplicates.
     */
    private static int[] toIndices(boolean slots[]) throws Exception{
	int count=0;
	for(int i=0;i!=slots.length;i++)
	    if(slots[i]) count++;

	int ind[] = new int[count];
	int k=0;
	for(int i=0;i!=slots.length;i++)
	    if(slots[i]) ind[k++] = i;

	return ind;
    }

    static ArrayList<String> splitToList(String S){
	ArrayList<String> list=new ArrayList<String>();
	if(S == null) return list;
	String SS[] = S.split(":");
	for(int j=0;j!=SS.length;j++){
	    String s1 = SS[j].trim();
	    if(s1.length()>0) 
		list.add(s1);
	}
	return list;
    }

    private static boolean[] markFlags(ArrayList<String> list, int len, boolean perror) throws Exception {
	// Terms are applied left to right on one flag array, so a later term overrides an earlier one.
	// Example with len 10 and "0-end1:D2-7:end1": 0..9 are set, 2..7 are cleared, 9 is set again,
	// giving {0,1,8,9}.
	boolean[] slots = new boolean[len];
	for(String s : list) applyItem(s,slots,perror);
	return slots;
    }

    private static void applyItem(String s, boolean[] slots, boolean perror) throws Exception {
	// A leading D clears instead of setting, and the rest is parsed as a normal term, so "D2-7"
	// clears 2 through 7.
	if(s.startsWith("D")) applyTerm(false,s.substring(1),slots,perror);
	else applyTerm(true, s, slots,perror);
    }

    private static void applyTerm(boolean value, String s, boolean[] slots, boolean perror) throws Exception {
	// Splitting on '-' gives one part for a single index and two for an inclusive range; a
	// reversed range such as "7-2" runs zero iterations and changes nothing.
	String parts[] = s.split("-");
	if(parts.length == 1) applyOne(value,s,slots,perror);
	else if(parts.length == 2) applyRange(value,parts,slots,perror);
	else throw new Exception();
    }

    private static void applyOne(boolean value, String s, boolean[] slots, boolean perror) throws Exception {
	int ii = columnIndex(s, slots.length);
	// Out-of-range indices leave the flags untouched and print a note only when perror is true.
	if(ii>=0 && ii<slots.length) slots[ii] = value;
	else {
	    if(perror) System.out.println(""+ii+" out of range [0-"+(slots.length-1)+"]");
	}
    }

    private static void applyRange(boolean value, String[] parts, boolean[] slots, boolean perror) throws Exception {
	int ii0 = columnIndex(parts[0], slots.length);
	int ii1 = columnIndex(parts[1], slots.length);
	for(int ii=ii0;ii<=ii1;ii++){
	    if(ii>=0 && ii < slots.length) slots[ii] = value;
	    else {
		if(perror) System.out.println(""+ii+" out of range [0-"+(slots.length-1)+"]");
	    }
	}
    }

    private static int columnIndex(String s, int len) throws Exception {
        // endN counts back from len, so with len 10 "end1" is 9 and "end0" is 10, which is out of
        // range; startN and a bare N both mean N.
        if(s.startsWith("end")) return len - parseIndex(s.substring(3));
	else if(s.startsWith("start")) return parseIndex(s.substring(5));
	else return parseIndex(s);
    }

    private static int parseIndex(String s) throws Exception {
        return Integer.parseInt(s);
    }

    public static void main(String[] argc){
	for(int i=0;i!=argc.length;i++)
	    Mathematica.println(argc[i],selection(argc[i],10));
    }

    public static String info(String flag){
	String ret = "";
	if(flag.equalsIgnoreCase("examples")){
	    ret += "Examples:\n";
	    ret += " 2-7,";
	    ret += " 0-end1,";
	    ret += " 3:0-end2,";
	    ret += " 0-end1:D2-7:end1\n";
	    ret += "Last example means everything but 2,3,4,5,6,7 and add last";
	}else if(flag.equalsIgnoreCase("description")){
	    ret += "Description:\n";
	    ret += "arg is: V:V:V";
	    ret += "\n";
	    ret += "where V is: v | range";
	    ret += "\n";
	    ret += "v is: n | startn |  endn (endn must have n>=1)";
	    ret += "\n";
	    ret += "v is Dv";
	    ret += "\n";
	    ret += "n is equivalent to startn";
	    ret += "\n";
	    ret += "range is v-v";
	    ret += "\n";
	    ret += "example: 3:start1:start0:end1 which means  3,1,0, and last";
	    ret += "\n";
	    ret += "example: 0-end1:D2-7:end1 which means";
	    ret += " everything but 2,3,4,5,6,7 and add last";
	}else{
	    ret += "Unknown flag.";
	    ret += " Known flags are:";
	    ret += " examples";
	    ret += ", description";
	    ret += ".";
	}
	return ret;
    }
}
