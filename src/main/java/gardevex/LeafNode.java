package gardevex;

import java.io.BufferedWriter;

/**
 * A leaf owns the entries pidx[idx0] through pidx[idx0 + n_pts - 1] of the index array passed to
 * print.
 */
public class LeafNode extends KDnode {

    private int n_pts = 0; // no. points in bucket
    private int idx0 = 0; // base of pts_idx vector

    // number of pts in node
    public int n_pts() {
        return n_pts;
    }

    public int idx0() {
        return idx0;
    }

    // constructor
    public LeafNode(int n, int index0) {
        this.n_pts = n;
        this.idx0 = index0;
    }

    public void print(BufferedWriter str, int level, int[] pidx)   //print node
    {
        String margin = "    ";

        // The indent is four spaces plus two dots per tree level.
        for (int i = 0; i < level; i++) margin = margin + "..";

        String out = margin + "Leaf n=" + n_pts() + " <";

        for (int i = 0; i < n_pts(); i++) {
            out = out + (pidx[idx0 + i]);
            if (i < (n_pts() - 1)) out += ",";
        }
        ANNinfo.annPrintln(str, out + ">");
    }

    public void getStats(KDstats st, double[][] bnds)
    //compute stats on subtree
    {
        // After the reset, the stats describe exactly one leaf.
        st.reset();
        st.n_lf = 1;
        double ar = KDutil.annAspectRatio(bnds);
        // Aspect ratios above 100 count as 100, so a ratio of 250 adds 100 to sum_ar.
        st.sum_ar += (ar < 100.0) ? ar : 100.0; //avoid extremes
    }
}
