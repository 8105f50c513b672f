package gardevex;

import java.io.PrintStream;
import java.util.ArrayList;

public class Vertices {

	/**
	 * "-" means standard output, which is left open; any other name is opened as a file here and
	 * closed at the end. Each vertex u gets a "vertex u:" header, then one line per edge index in
	 * ar[u].
	 */
	private static void writeVertices(WGraph wg, int[][] ar, String pname, boolean named)
	// named: write vertex names instead of vertex indices
	{
		PrintStream pr = null;
		try {
			pr = pname.equals("-") ? System.out : new PrintStream(pname);
		} catch (Exception e) {
			Errors.errexit(e, "cannot write");
		}
		for (int u = 0; u < ar.length; u++) {
			pr.println("vertex " + u + ":");
			if (named) wg.writeEdgesNamed(ar[u], pr);
			else wg.writeEdges(ar[u], pr);
		}
		// Closing System.out would silence all later console output, so only a file stream is
		// closed.
		if (!pname.equals("-")) pr.close();
	}

	public static void writeVertices(WGraph g, int[][] ar, String pname)
	// ar[u] lists the edges attached to vertex u
	{
		boolean named = false;
		Vertices.writeVertices(g, ar, pname, named);
	}

	public static void writeVerticesNamed(WGraph g, int[][] ar, String pname)
	// ar[u] lists the edges attached to vertex u
	{
		boolean named = true;
		Vertices.writeVertices(g, ar, pname, named);
	}

	//*****************************End of writing lists to file
	//*****************************edges attached to a vertex
	public static int[][] vertices(WGraph g)
	// edges of each vertex
	{
		int m = g.numVertices();
		ArrayList<ArrayList<Integer>> alf = new ArrayList<ArrayList<Integer>>(m);
		for (int u = 0; u < m; u++) alf.add(new ArrayList<Integer>());
		// Each edge index goes under its from vertex. In an undirected graph it also goes under
		// its to vertex, so a self loop (u,u) appears twice in the list for u.
		for (int i = 0; i < g.numEdges(); i++) {
			double[] dar = g.edge(i);
			alf.get(g.inverseVertexMap((int) dar[0])).add(i);
			if (!g.isDirected()) alf.get(g.inverseVertexMap((int) dar[1])).add(i);
		}
		// A vertex with no edges gets a zero-length array, not null.
		int[][] ar = new int[m][];
		for (int u = 0; u < m; u++) {
			ArrayList<Integer> aln = alf.get(u);
			int n = aln.size();
			ar[u] = new int[n];
			for (int i = 0; i < n; i++) ar[u][i] = aln.get(i);
		}
		return ar;
	}

	//*****************************Vertices from Eindex 
	public static ArrayList<ArrayList<Integer>> vertices(WGraph g, int[] Eindex, int I, int J)
	// returns, for each vertex, the edges Eindex[I] to Eindex[J] attached to it
	{
		// Only I >= 0 and J < Eindex.length are checked. I > J leaves every list empty. Edges go
		// under both endpoints even for a directed graph.
		if ((I < 0) || (J >= Eindex.length)) {
			Errors.errexit("Index out of bound for Eindex!");
		}
		int m = g.numVertices();
		ArrayList<double[]> ale = g.edges();
		ArrayList<ArrayList<Integer>> alf = new ArrayList<ArrayList<Integer>>(m);
		for (int i = 0; i < m; i++)
			alf.add(new ArrayList<Integer>());
		for (int k = I; k <= J; k++) {
			int i = Eindex[k];
			double[] dar = ale.get(i);

			// Endpoints are used directly as list indices, without inverseVertexMap.
			alf.get((int) dar[0]).add(i);     //no inverting
			alf.get((int) dar[1]).add(i);
		}
		return alf;

	}

	public static ArrayList<ArrayList<Integer>> vertices(WGraph g, int[] Eindex) {
		return vertices(g, Eindex, 0, Eindex.length - 1);
	}

	/**
	 * Nothing is bounds-checked here, and alf must already hold one list per vertex. Calls are
	 * appended, so overlapping ranges add the same edge index again.
	 */
	public static void addEdges(ArrayList<ArrayList<Integer>> alf, WGraph g, int[] Eindex, int I, int J)
	// alf is read and added to. adds the edges Eindex[I] to Eindex[J] to current alf
	{
		ArrayList<double[]> ale = g.edges();
		for (int k = I; k <= J; k++) {
			int i = Eindex[k];
			double[] dar = ale.get(i);

			alf.get((int) dar[0]).add(i);    //no inverting
			alf.get((int) dar[1]).add(i);
		}

	}

	//*****************************end of vertices
	public static void addEdges(ArrayList<ArrayList<Integer>> alf, WGraph g, int[] Eindex) {
		addEdges(alf, g, Eindex, 0, Eindex.length - 1);
	}

	//*****************************tests
	public static void main(String arg[]) {
		if (!Errors.rangeArgs(arg, 1, 100)) {

			Errors.errexitNoStack("Usage: Vertices graphFile.txt partition\n"
					+ " Example: Subgraph t.txt 1 1 2 2 2 1 2 3 1");
		}
		//*******************  parsing arguments ***********************
		int argnum = 0;
		String graphfile = arg[argnum++];
		// Every argument after the file is one partition entry per vertex. The count is only
		// checked against numVertices after the graph is loaded.
		int p[] = new int[arg.length - 1];
		for (int i = 0; i < p.length; i++) {
			p[i] = Integer.parseInt(arg[argnum++]);
		}
		WGraph g = new WGraph(graphfile, "notSpectral");
		//**********************  constructing and writing************
		g.writeEdges("-");
		g.writeEdgesNamed("-");
		int[][] ar = Vertices.vertices(g);
		Vertices.writeVertices(g, ar, "-");
		Vertices.writeVerticesNamed(g, ar, "-");
		int n = g.numVertices();
		if (p.length != n)
			Errors.errexit("p length should be num of vertices of graph");
		Mathematica.println(p);
		Subgraph sg = new Subgraph(g, p);
		sg.writeEdges("-");
		sg.writeEdgesNamed("-");
		ar = Vertices.vertices(sg);
		Vertices.writeVertices(sg, ar, "-");
		Vertices.writeVerticesNamed(sg, ar, "-");
	}
}
