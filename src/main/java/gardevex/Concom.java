package gardevex;

import java.util.ArrayList;

/** Finds the connected-component number of each vertex of a graph.
*/
public class Concom
{ /** Stores in c[i] the connected-component number of vertex i.
  * Entries of c that are not 0 are treated as already assigned.
  * @param c  the array where the solution is written to 
  * @param g  the graph for which the connected components are computed
  * @return the number of connected components
  */
  public static int concom(int c[], WGraph g)
  { int[][] adj_g = Vertices.vertices(g); // adj_g[i][t] is an outgoing edge of vertex i
    // Component numbers start at 1, so 0 can mark an unvisited vertex. Only components started
    // here are counted; preset entries add nothing. Example: three vertices, one edge 0-1, and c
    // all 0 give c = {1,1,2} and a return of 2.
    int number_concom = 0;
    for (int i=0; i<c.length; i++)
      if (c[i] == 0) visit(g, adj_g, i, ++number_concom, c);
    return number_concom;
   }

  /** Returns the connected-component number of each vertex.
  * @param g  The graph for which the connected components are computed
  * @return An array p with p[i] = the connected component number of vertex i
  */
  public static int[] concom(WGraph g)
  { int[] c = new int[g.numVertices()];
    concom(c, g);
    return c;
   }

  /**
   * Depth-first marking of every vertex reachable from i with number. The recursion goes as deep
   * as the longest chain of unvisited vertices in the component.
   */
  private static void visit(WGraph g, int[][] adj_g, int i, int number, int c[])
   { c[i] = number; // mark vertex
     int[] E_ind = adj_g[i]; // outgoing edge numbers of vertex i
     for (int t=0; t<E_ind.length; t++)
      { double[] w = g.edge(E_ind[t]);
        // Edge endpoints are stored as doubles and mapped back to vertex positions. An edge listed
        // under i that does not touch i stops the program.
        int v0 = g.inverseVertexMap((int) w[0]), v1 = g.inverseVertexMap((int) w[1]);
        int v2;
        if (v0==i) v2 = v1; else
         { if (v1!=i) Errors.errexit(" vertex " + i + " is wrong");
           v2 = v0; }

        // A neighbour already holding another number can only come from a preset entry in c. The
        // program exits rather than merge two components.
        if (c[v2] == 0) visit(g, adj_g, v2, number, c);
        else
          if (c[v2] != number) Errors.errexit("impossible! " + c[v2] + " != " + number);
       }
   }

  /** Stores in c[i] the connected-component number of vertex i,
      using the edges E[E1], ..., E[E2].
  * @param c  the array where the solution is written to 
  * @param g  the graph for which the connected components are computed
  * @param E  the index of the edge. The edges are supposed to be numbered 0 to Eedges()-1
  * @param E1  the first position in E that is considered
  * @param E2  the last position in E that is considered
  * @return the number of connected components
  */
  public static int concom(int c[], WGraph g, int E[], int E1, int E2)
  { ArrayList adj_g = Vertices.vertices(g, E, E1, E2); // adj_g[i][.] is a list of edge indices 
    // Only edges at positions E1 through E2 of E connect vertices. Every vertex without such an
    // edge becomes a component of its own.
    int number_concom = 0;
    for (int i=0; i<c.length; i++)
      if (c[i]==0) visit(g, adj_g, i, ++number_concom, c);
    return number_concom;
   }

  /** Stores in c[i] the connected-component number of vertex i,
      using all edges listed in E.
  * @param c  the array where the solution is written to 
  * @param g  the graph for which the connected components are computed
  * @param E  the index of the edge. The edges are supposed to be numbered 0 to Eedges()-1
  * @return the number of connected components
  */
  public static int concom(int c[], WGraph g, int[] E)
  { return concom(c,g,E,0,E.length-1); }

  /**
  * This method is the same as the previous one, except that an additional adjacency list is given;
  * the edges selected by the next three parameters are added to it.
  * @param E  the indeces of edges whose end-point are used in the adjaciency matrix.
                The edges are supposed to be numbered 0 to number - 1
  * @param E1  the first edge index to use in setting up an adjaciency matrix
  * @param E2  the last edge index to use in setting up an adjaciency matrix
  * @param adj  used to store the lists of outgoing edges of length g.numVertices()
  * @return  the total number of components 
   */
  public static int concom(int c[], WGraph g, ArrayList<ArrayList<Integer>> adj, int E[], int E1, int E2)
  { 
    // adj is changed in place and keeps the added edges after return, so a later call with the
    // same adj sees them too.
    Vertices.addEdges(adj, g, E, E1, E2);
    int number_concom = 0; 
     
    for (int i=0; i<c.length; i++)        // each unvisited vertex starts a new component
      if (c[i]==0) visit(g, adj, i, ++number_concom, c);
    
    return number_concom;
   }

  /** Calls Concom.concom() with the edges E[0], ..., E[E.length-1] added to adj.
  * @param c  the array where the solution is written to 
  * @param g  the graph for which the connected components are computed
  * @param E  the index of the edge. The edges are supposed to be numbered 0 to Eedges()-1
  * @return the number of connected components
  */
  public static int concom(int[] c, WGraph g, ArrayList<ArrayList<Integer>> adj, int[] E)
  { return concom(c, g, adj, E, 0, E.length-1); }

  private static void visit(WGraph g, ArrayList<ArrayList<Integer>> adj_g, int i, int number, int c[])
   { c[i] = number; // mark vertex
     ArrayList E_ind = (ArrayList) adj_g.get(i); // vector with outgoing edge numbers of vertex i
     for (int t=0; t<E_ind.size(); t++)
      { double[] w = g.edge((Integer) E_ind.get(t));
        int v0 = g.inverseVertexMap((int) w[0]), v1 = g.inverseVertexMap((int) w[1]);
        int v2;
        if (v0==i) v2 = v1; else
         { if (v1!=i) Errors.errexit(" vertex " + i + " is wrong");
           v2 = v0; }

        if (c[v2] == 0) visit(g, adj_g, v2, number, c); 
        else 
          if (c[v2] != number) Errors.errexit("impossible! " + c[v2] + " != " + number);
        // otherwise vertex v2 was visited before
       }
   }

  /* Test example:
     java Concom t.txt 0 1 2 4 
  */
  public static void main(String[] args)
  { if (!Errors.rangeArgs(args, 1, 100)) 
       Errors.errexitNoStack("Usage: Concom graphFile.txt indexE\n Example: Concom t.txt 0 1 2 4 ");
     int index=0;
     String fname = args[index++];
     WGraph g = new WGraph(fname, "notSpectral");
     g.writeEdgesNamed("-");
     Mathematica.println("C of g=", concom(g));
     int num_edges = g.numEdges();
     // The first argument is the graph file; every further one is an edge index.
     int n = args.length - 1;
     int[] E = new int[n];
     for (int i=0; i<E.length; i++) 
     { 
        E[i] = Integer.parseInt(args[index++]); 
        if (E[i] >= num_edges) 
           Errors.errexit("numEdges = " + num_edges + "index =" + E[i]);
     }
     int numV = g.numVertices();
     
    // Prints out selected edges

     Mathematica.println("Edge Selected indexes", E);
     
    // Builds the lists of adjacency vectors

     ArrayList l = Vertices.vertices(g,E); 
     
    // Prints out resulting component list

     int c[] = new int[numV];  
     System.out.println("num of connected components = " + concom(c,g,l,E));
     Mathematica.println("C of g_Eindex = ", c);

     // Adds the two edges with the highest indexes to the adjacency lists

     System.out.println("\nAfter adding the last two edges:\n");
     // Needs at least two edges in g. The next call adds E to l a second time.
     Vertices.addEdges(l,g,new int[] {num_edges-2,num_edges-1});

     // A fresh zero array is needed: entries left nonzero in c would be taken as already assigned
     // and skipped.
     int c2[] = new int[numV];  
     System.out.println("num of connected components = " + concom(c2,g,l,E));
     Mathematica.println("C of g_Eindex = ", c2);
   }
}
