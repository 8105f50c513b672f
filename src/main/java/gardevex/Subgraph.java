/*
 * Splits a weighted graph by a vertex labelling: the result keeps only the edges whose two
 * endpoints carry the same label. Both constructors build a list of positions into the parent's
 * edge list, and the edge accessors resolve a subgraph edge index through that list to the
 * parent's edge. One form restricts the graph to a single label and numbers the kept vertices
 * compactly. The other keeps every vertex and drops only the edges that cross between labels.
 */
package gardevex;

import java.io.PrintStream;
import java.util.ArrayList;

public class Subgraph extends WGraph {

    // subgraph with renumbered vertices

    private int NUMVERTICES=0;
    private int[] SUBSETEDGES;
    /**
     * Indexed by original vertex: the entry is that vertex's compact position among the vertices
     * carrying the chosen label. Entries for other vertices stay 0, and the array is null in the
     * all-vertex form.
     */
    private int[] INVERSEVERTEXMAP;

    /**
     * With no map, subgraph and original numbering coincide and the index comes back unchanged.
     */
    public int inverseVertexMap(int sgvtx) {
	return INVERSEVERTEXMAP==null ? sgvtx : INVERSEVERTEXMAP[sgvtx];
    }

    public int numEdges() {
	return SUBSETEDGES.length;
    }

    /**
     * Maps subgraph edge i to its parent index and delegates; the endpoints are not renumbered
     * here.
     */
    public double[] edge(int i) {
	return super.edge(SUBSETEDGES[i]);
    }

    public ArrayList<double[]> edges() {
	int na = numEdges();
	ArrayList<double[]> e = new ArrayList<double[]>(na);
	for (int i=0; i<na; i++) {
	    e.add(i,edge(i));
	}
	return e;
    }
	
    public String[] namedEdge(int ia) {
	return super.namedEdge(SUBSETEDGES[ia]);
    }

    public int numVertices() {
	return NUMVERTICES;
    }

    void writeEdge(int i, PrintStream o) {
	super.writeEdge(SUBSETEDGES[i], o);
    }
    void writeEdgeNamed(int i, PrintStream o) {
	super.writeEdgeNamed(SUBSETEDGES[i], o);
    }

    ///////////////////////////////////////////////
    //
    // constructors!
    //

    private static int[] intArray(ArrayList<Integer> list) {
	int n = list.size();
	int[] ilist = new int[n];
	for (int i=0; i<n; i++) {
	    ilist[i] = list.get(i);
	}
	return ilist;
    }

    /**
     * Keeps edge positions in parent order. For labels {1,1,2} and ip=1, edge (0,1) is kept and
     * edge (1,2) is dropped. Since k always equals the list size, add(k++, i) appends.
     */
    private static int[] selectEdges(ArrayList<double[]> edges, int[] labels, int ip) {
	ArrayList<Integer> subgraphedges = new ArrayList<Integer>();
	int k=0;
	for(int i=0, mi=edges.size(); i<mi; i++) {
	    double[] w = edges.get(i);
	    if (labels[(int)w[0]]==ip && labels[(int)w[1]]==ip) {
		subgraphedges.add(k++, i);
	    }
	}
	return intArray(subgraphedges);
    }
   
 
    /**
     * Keeps an edge when its endpoints share any label, so for labels {1,1,2} edges (0,1) and
     * (2,2) stay and (1,2) goes.
     */
    private static int[] selectEdges(ArrayList<double[]> edges, int[] labels) {
	ArrayList<Integer> subgraphedges = new ArrayList<Integer>();
	int k=0;
	for(int i=0, mi=edges.size(); i<mi; i++) {
	    double[] w = edges.get(i);
	    int v1=(int)w[0];
	    int v2=(int)w[1];
	    if (labels[v1]==labels[v2]) {
		subgraphedges.add(k++, i);
	    }
	}
	return intArray(subgraphedges);
    }
    
    /**
     * Example: labels {1,2,1,1} with ip=1 give map entries {0,0,1,2} and NUMVERTICES=3. The labels
     * array must cover every endpoint index.
     */
    public Subgraph(WGraph wg, int[] labels, int ip) {
	super(wg);
	int nv = labels.length;
	INVERSEVERTEXMAP = new int[nv];
	int k=0;
	for (int i=0; i<nv; i++) {
	    if (labels[i]==ip) {
		INVERSEVERTEXMAP[i]=k++;
	    }
	}
	NUMVERTICES = k;
	SUBSETEDGES = selectEdges(wg.edges(), labels, ip);
	
    }

    /**
     * The vertex count is the labels length, so labels should have one entry per parent vertex.
     */
    public Subgraph(WGraph wg, int[] labels) {
	super(wg);
	int nv = labels.length;
	INVERSEVERTEXMAP = null;
	NUMVERTICES = nv;
	SUBSETEDGES = selectEdges(wg.edges(), labels);
    }

    public static void main(String args[]) {
	if (!Errors.rangeArgs(args, 1, 100)) {
	    Errors.errexitNoStack
		("Usage: Subgraph graphFile.txt partition\n"
		 + " Example: Subgraph t.txt 1 1 2 2 2 1 2 3 1");
	}

	int a = 0;
	String fileName = args[a++];
	int[] labels = new int[args.length-1];
	for (int i=0, mi=labels.length; i<mi; i++) {
	    labels[i] = Integer.parseInt(args[a++]);
	}

	WGraph wg = new WGraph(fileName, "notSpectral");
	wg.writeEdges("-");
	wg.writeEdgesNamed("-");
	int nv=wg.numVertices();
	int ne=wg.numEdges();
	System.out.println("m="+nv+" n="+ne);
      	// The length is checked only after the graph is loaded and printed, because the vertex
      	// count comes from the file.
      	if (labels.length != nv) {
	    Errors.errexit("p length should be num of vertices of graph");
	}
	Mathematica.println(labels);
	Subgraph sg = new Subgraph(wg,labels);
	sg.writeEdges("-");
	sg.writeEdgesNamed("-");
    }
    

}
