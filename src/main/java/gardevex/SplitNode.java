package gardevex;

import java.io.BufferedWriter;

//------------------------------------------------------------------------
//  Split node object:
//      Split nodes are nodes which contain an orthogonal splitting
//      plane. The planes are determined by a dimension and a cutting
//      value. Points with smaller dimension values lie on the low side
//      and points with larger values lie on the high side.
//------------------------------------------------------------------------

public class SplitNode extends KDnode {

    // Splitting node of a kd-tree 

	private int cut_dim;		// dim to cut 
	private double cut_val;		// cut value 
	/**
	 * Index 0 is the lower bound and index 1 the upper, read through lbnd and hbnd.
	 */
	private double bnds[];		// lower and upper bounds of cell 
	private KDnode[] children;	// left, right children 

	public int cut_dim() { return cut_dim; }
	public double cut_val() { return cut_val; }
	public double lbnd() { return bnds[0]; }
	public double hbnd() { return bnds[1]; }
	public KDnode lchild() { return children[0]; }
	public KDnode hchild() { return children[1]; }

	public SplitNode(	int cd,			// cut dim 
				double cv,		// cut value 
				double lv,		// lower bound 
				double hv,		// higher bound 
				KDnode lc,		// left child (low) 
				KDnode hc	)	// right child (high) 
	{ 
	    cut_dim = cd;		// cut dim 
	    cut_val = cv;		// cut value 
	    bnds = new double[2];
	    bnds[0] = lv;	// lower bound 
	    bnds[1] = hv;	// upper bound 
	    // Index 0 is the low child and index 1 the high child. Either may be null, and getStats
	    // counts a null child as a leaf cell.
	    children = new KDnode[2];
	    children[0] = lc;	// left child (low) 
	    children[1] = hc;	// right child (high) 

	}

	public void print(BufferedWriter fout,	// output stream 
		   int level,		// depth of node in tree 
		   int ids[]) {

	    // The high child prints first, then this node, then the low child, so output runs from the
	    // high side down. Each level adds two dots of indent.
	    if (children[1] != null) {	// print high child (pos side) 
		children[1].print( fout, level+1, ids);
	    }

	    String out = "    ";				// print cut value 
	    for (int i = 0; i < level; i++) out += "..";

	    out += "Split cut_dim=" + cut_dim + " cut_val=" + cut_val;
	    out += " lbnd=" + bnds[0];
	    ANNinfo.annPrintln(fout, out + " hbnd=" + bnds[1]);
	    if (children[0] != null) {	// print low child (neg side) 
		children[0].print( fout, level+1, ids);
	    }
	}

	/**
	 * bnds_arr holds a lo/hi pair for each dimension and is shared across the whole walk. Each
	 * child sees it narrowed at cut_val to its own half, and it is restored afterwards so the
	 * sibling and callers see the original cell. cut_dim must be a valid index into it.
	 */
	public void getStats(KDstats st, double bnds_arr[][]) {
	    KDstats ch_stats = new KDstats(); 		// stats for children 

	    // visit low child
	    if (children[0] != null) {
		double tmp = bnds_arr[cut_dim][1];	// save old hi bound 
		bnds_arr[cut_dim][1] = cut_val;	// set new one 
		// ch_stats is reused for both children, so it is reset before each visit to keep the low
		// child's counts from being merged twice.
		ch_stats.reset();
		children[0].getStats(ch_stats, bnds_arr); // update stats 
		st.merge(ch_stats);			// merge them 
		bnds_arr[cut_dim][1] = tmp;		// restore old hi bound 
	    }
	    else {					// no low child -- leaf cell 
		st.n_tl++;
	    }

	    // visit high child
	    if (children[1] != null) {
		double tmp = bnds_arr[cut_dim][0];	// save old lo bound 
		bnds_arr[cut_dim][0] = cut_val;	// set new one 
		ch_stats.reset();
		children[1].getStats(ch_stats, bnds_arr); // update stats 
		st.merge(ch_stats);			// merge them 
		bnds_arr[cut_dim][0] = tmp;		// restore old lo bound 
	    }
	    else {					// no high child -- leaf cell 
		st.n_tl++;
	    }

	    // Counted only after both children are merged, adding this node's level and one split.
	    st.depth++;
	    st.n_spl++;
	}


}
