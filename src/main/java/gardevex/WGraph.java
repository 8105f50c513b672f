package gardevex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Each edge is {from, to, weight}, with a fourth entry sqrt(weight) when built as spectral. from
 * and to are indices into VERTEXNAME, and INDEXVERTEX maps each name back to its index.
 */
public class WGraph {
	//Data structure: All essential information about WGraph
	//ArrayList of edges<from,to,weight> and the vertex names with their index map
	private ArrayList<double[]> EDGES = new ArrayList<double[]>();
	private boolean isDIRECTED = false;// default, undirected
	private String VERTEXNAME[] = null;	 //name of each vertex: n-length vector
	private Hashtable<String, Integer> INDEXVERTEX = null;       //map vertexname[i]->i

	public ArrayList<double[]> edges() //edges
	{
		// This returns the stored list itself, so a caller that adds to or sorts it changes this
		// graph.
		return EDGES;
	}

	public int numEdges()   //number of edges
	{
		return EDGES.size();
	}

	public double[] edge(int e)
	//i=0 is from, i=1 is to and i=2 is weight of edge e	
	{
		return WGraph_edge(e);
	}

	private double[] WGraph_edge(int e)
	//i=0 is from, i=1 is to and i=2 is weight of edge e	
	{
		return EDGES.get(e);
	}

	public String[] namedEdge(int e)
	{
		return WGraph_namedEdge(e);
	}

	/**
	 * The weight is turned to text by string concatenation, so a weight of 2 becomes "2.0".
	 */
	private String[] WGraph_namedEdge(int e)//named edges 
	//three tokens: from name, to name and weight
	{
		double[] dar = EDGES.get(e);
		int u1 = (int) dar[0];
		int u2 = (int) dar[1];
		double weight = dar[2];
		String na1 = namedVertex(u1);
		String na2 = namedVertex(u2);
		String[] sar = {na1, na2, weight + ""};
		return sar;
	}


	public int numVertices()                //number of vertices
	{
		return VERTEXNAME.length;
	}

	public String namedVertex(int ui)    //named vertex
	{
		return VERTEXNAME[ui];
	}

	public int name2index(String vname)   //vertex name->inverse vertex map
	{
		if (!INDEXVERTEX.containsKey(vname))
			Errors.errexit("couldn't find vertex name " + vname + " in graph");
		return inverseVertexMap(INDEXVERTEX.get(vname));
	}
	//Directed or not
	public boolean isDirected() {
		return isDIRECTED;
	}
	//*****************end of data structure

	public int inverseVertexMap(int vid)    //identity here
	{
		return vid;
	}

	
	/**
	 * Orders by from index, then by to index, and ignores weight, so after sorting, repeated pairs
	 * sit next to each other for trim.
	 */
	private static Comparator<double[]> lexi_ij = new Comparator<double[]>() {
		public int compare(double[] u, double[] v) {
			if (u[0] != v[0]) return Double.compare(u[0], v[0]);
			return Double.compare(u[1], v[1]);
		}
	};

	//Now symmetrize and trim
	private static ArrayList<double[]> trim(List<double[]> ale)
	// converting a directed graph to an undirected one: each edge is stored as (min,max),
	// duplicate pairs are dropped and edges with weight not above eps are removed
	{
		// trim swaps endpoints inside the caller's arrays and sorts the caller's list in place.
		// The threshold is relative: weights {2, 4} give mean 3 and eps 3e-20.
		double e = 0.00000000000000000001;        //-20 relative precision threshold for trimming
		double sum = 0.0;
		int m = 0;
		for (double[] edge : ale)    // symmetrize first then compute mean
		{
			int u = (int) edge[0];
			int v = (int) edge[1];
			if (v < u) {
				edge[0] = v;
				edge[1] = u;
			}
			sum += edge[2];
			m++;
		}
		// An empty list gives mean 0, so eps is 0 and there is no division by zero.
		double ave = (m == 0) ? 0 : sum / m;
		double eps = e * ave;

		Collections.sort(ale, lexi_ij);
		ArrayList<double[]> alt = new ArrayList<double[]>();
		// -1 never equals a vertex index, so the first edge is never taken as a repeat.
		double iB = -1, jB = -1, weightB = -1;
		for (double[] edge : ale)
		//keep only the first of equal (i,j) pairs
		{
			double iA = edge[0];
			double jA = edge[1];
			double weightA = edge[2];
			if ((iA == iB) && (jA == jB)) {
				if (weightB != weightA)
					Errors.errprnt("conflicting weights " + weightA + "<>" + weightB);
			} else {
				// An edge dropped for low weight is not recorded as seen, so a later copy of the
				// same pair with a larger weight is kept. Among equal pairs, the first one kept
				// wins and later ones are only reported.
				if (weightA > eps) {
					alt.add(edge);
					iB = iA;
					jB = jA;
					weightB = weightA;
				}
			}
		}
		return alt;
	}


	/**
	 * Only the first row is checked for three columns. The list holds the same row arrays, not
	 * copies.
	 */
	private ArrayList<double[]> edges_from_array(double[][] edgesta) {
		if (edgesta[0].length != 3) Errors.errexit("can't create from array of size " + edgesta[0].length);
		ArrayList<double[]> ale = new ArrayList<double[]>();
		ale.addAll(Arrays.asList(edgesta));
		return ale;
	}

	//******************end of weights

	private static void add(int u, Hashtable<String, Integer> ht) {
		// A vertex is named by the decimal text of its index, so index 7 becomes "7".
		String uname = u + "";
		if (!ht.containsKey(uname)) {
			ht.put(uname, u);
		}
	}

	/**
	 * Only vertices that appear in some edge get a name. inverseTable then requires these indices
	 * to be exactly 0..size-1, so a gap in numbering exits.
	 */
	private static Hashtable<String, Integer> getTable(ArrayList<double[]> ale) {
		Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
		for (double[] edge : ale) {
			int i = (int) edge[0];
			int j = (int) edge[1];
			add(i, ht);
			add(j, ht);
		}
		return ht;
	}

	/**
	 * Each name's index is its position in sar. A repeated name exits.
	 */
	private static Hashtable<String, Integer> getTable(String sar[])
	// map named to numbered
	{
		Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
		for (int i = 0; i < sar.length; i++) {
			String key = sar[i];
			if (ht.containsKey(key)) {
				Errors.errexit("conflict with key " + key);
			}
			ht.put(key, i);
		}
		return ht;
	}

	private static String[] inverseTable(Hashtable<String, Integer> ht)
	// map numbered to named; the indices must be exactly 0..ht.size()-1
	{
		int m = ht.size();
		String[] sar = new String[m];
		Enumeration keys = ht.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			int index = ht.get(key);
			// With {"0"->0, "2"->2}, m is 2, so index 2 exits as out of range.
			if ((index < 0) || (index >= m)) {
				Errors.errexit(key + " <-> " + index + "out of range. m=" + m);
			}
			if (sar[index] != null) {
				Errors.errexit(key + " <-> " + index + sar[index] + " <-> " + index + " conflict");
			}
			sar[index] = key;
		}
		return sar;
	}

	//Empty Constructor
	public WGraph() {

	}

	//Copy constructor (shares the data structure)
	public WGraph(WGraph g) {
		this(g.EDGES, g.isDIRECTED, g.INDEXVERTEX, g.VERTEXNAME);
	}

	//Constructor from  ArrayList of<double,double,double> (reuse data structure)
	public WGraph(ArrayList<double[]> edges, boolean isDirected, Hashtable<String, Integer> Indexvertex, String[] Vertexname) {
		EDGES = edges;
		isDIRECTED = isDirected;
		INDEXVERTEX = Indexvertex;
		VERTEXNAME = Vertexname;
	}


	//Constructor from one ArrayList<double[]>, vertex names are the vertex numbers
	public WGraph(ArrayList<double[]> edges, boolean isDirected)
	{
		EDGES = edges;
		isDIRECTED = isDirected;
		INDEXVERTEX = getTable(EDGES);
		VERTEXNAME = inverseTable(INDEXVERTEX);
	}


	//Constructor VertexName, and Edges (used in named->numbered)
	public WGraph(String VertexName[], ArrayList<double[]> edges, boolean isDirected) {
		EDGES = edges;
		isDIRECTED = isDirected;
		VERTEXNAME = VertexName;
		INDEXVERTEX = getTable(VERTEXNAME);
	}


	//main Constructor
	public WGraph(String filename, boolean isDirected, String sp) {

		ArrayList<String[]> alf = namedEdges(filename);  //named edges separated as named vertices
		VERTEXNAME = names(alf);
		INDEXVERTEX = getTable(VERTEXNAME);// Needed in edges() 

		// sp is compared with "spectral" ignoring case. Any other value gives three-column edges.
		EDGES = edges(alf, sp.equalsIgnoreCase("spectral"));
		isDIRECTED = isDirected;
		// Vertex names are kept, so a vertex whose only edges were trimmed stays in the graph with
		// no edges.
		if (!isDIRECTED) EDGES = trim(EDGES);   // trim changes edges matrix, but the vertex names stay
	}

	public WGraph(String filename, String sp) {
		this(filename, false, sp);
	}

	//Functions used in constructor
	private static ArrayList<String[]> namedEdges(String pname)
	///parsing and getting three sar {String u,v,wuv} 
	//names are in columns Vertex[0:1] and weight Vertex[2]
	{
		ArrayList<String[]> als = new ArrayList<String[]>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(pname));
			String line;
			String[] sar = null;
			while ((line = br.readLine()) != null) {
				sar = (line.trim()).split("[\\s,]+"); //\\s=space, splits on spaces, tabs and commas
				// A blank line splits to a single empty token and is skipped, as are lines
				// starting with # or %. Any other line needs at least three fields.
				if ((sar.length == 0) || sar[0].equals("") || sar[0].startsWith("#") || sar[0].startsWith("%")) {//"no edge" or comments 
					continue;
				}
				if (sar.length < 3)
					Errors.errexit("wrong format in line:" + line);
				als.add(new String[]{sar[0], sar[1], sar[2]});//ignore 4th and more columns of data
			}
			br.close();
		} catch (Exception e) {
			Errors.errexit(e, "can't read from " + pname);
		}
		return als;
	}
	
	/**
	 * When both names parse as numbers they compare numerically, so "2" sorts before "10".
	 * Otherwise they compare as plain strings.
	 */
	private static Comparator<String> myComparator =
			new Comparator<String>() {
				public int compare(String u, String v) {
					try {
						double uv = Double.parseDouble(u);
						double vv = Double.parseDouble(v);
						return Double.compare(uv, vv);
					}

					catch (NumberFormatException e) {
						return u.compareTo(v);
					}
				}
			};


	private static String[] names(List<String[]> als) {
		HashSet<String> hs = new HashSet<String>();
		for (String[] sar : als) {
			hs.add(sar[0]);
			hs.add(sar[1]);
		}
		String[] vertexName = hs.toArray(new String[0]);
		// Sorting fixes the vertex indices: a vertex's index is its position after this sort.
		Arrays.sort(vertexName, myComparator);
		return vertexName;
	}

	private ArrayList<double[]> edges(List<String[]> als, boolean isSpectral) {
		ArrayList<double[]> ale = new ArrayList<double[]>();
		for (String[] sar : als) {
			ale.add(namedEdge2edge(sar, isSpectral));
		}
		return ale;
	}

	/**
	 * Both names must already be keys of INDEXVERTEX. In spectral mode weight 9 gives {i, j, 9,
	 * 3}.
	 */
	public double[] namedEdge2edge(String[] sar, boolean isSpectral) {
		int iindex = INDEXVERTEX.get(sar[0]);
		int jindex = INDEXVERTEX.get(sar[1]);
		double weight2 = Double.parseDouble(sar[2]);
		if (!isSpectral)
			return new double[]{iindex, jindex, weight2};
		double weight1 = Math.sqrt(weight2);
		return new double[]{iindex, jindex, weight2, weight1};
	}

	void writeEdge(int e, PrintStream pr) {
		double[] dar = EDGES.get(e);
		// %g prints six significant digits, so this output can round weights that writeEdgeNamed
		// prints in full.
		pr.printf("%d %d %g\n", (int) dar[0], (int) dar[1], dar[2]);
	}

	void writeEdges(int[] ar, PrintStream pr) {
		for (int i = 0; i < ar.length; i++) writeEdge(ar[i], pr);
	}

	void writeEdges(PrintStream pr) {
		int m = numEdges();
		for (int i = 0; i < m; i++)    //0...m-1
		{
			writeEdge(i, pr);
		}
	}

	//Now named vertices and weights
	void writeEdgeNamed(int e, PrintStream pr) {
		String[] sar = WGraph_namedEdge(e);
		pr.printf("%s %s %s\n", sar[0], sar[1], sar[2]);
	}

	void writeEdgesNamed(int[] ar, PrintStream pr) {
		for (int i = 0; i < ar.length; i++) writeEdgeNamed(ar[i], pr);
	}

	void writeEdgesNamed(PrintStream pr) {
		int m = numEdges();
		for (int i = 0; i < m; i++)    //0...m-1
		{
			writeEdgeNamed(i, pr);
		}
	}

	//Functions for writing
	public void writeEdges(String pname)
	//writes numeric 3xm adjacency lists  
	{
		PrintStream pr = null;
		try {
			// "-" writes to standard output, which is not closed afterwards.
			pr = pname.equals("-") ? System.out : new PrintStream(pname);
		} catch (Exception e) {
			Errors.errexit(e, "cannot write");
		}
		writeEdges(pr);
		if (!pname.equals("-")) pr.close();
	}

	public void writeEdgesNamed(String pname) {
		PrintStream pr = null;
		try {
			pr = pname.equals("-") ? System.out : new PrintStream(pname);
		} catch (Exception e) {
			Errors.errexit(e, "cannot write");
		}
		writeEdgesNamed(pr);
		if (!pname.equals("-")) pr.close();
	}

	//Testing 	
	public static void main(String arg[]) {
		if (!Errors.numArgs(arg, 1)) {

			Errors.errexitNoStack("Usage: WGraph graphFile.txt");
		}
		//*******************  parsing arguments ***********************
		int argnum = 0;
		String graphfile = arg[argnum++];
		WGraph g = new WGraph(graphfile, "Spectral");
		//**********************  writing ***********************************
		g.writeEdges("-");
		g.writeEdgesNamed("-");
		int m = g.numVertices();
		int n = g.numEdges();
		System.out.println("m=" + m + " n=" + n);
	}
}
