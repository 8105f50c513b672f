/*
 * A kd-tree shrink node holds a set of orthogonal half-space bounds plus an inside child and an
 * outside child. print writes the outside subtree first, then this node's bounds, then the inside
 * subtree, with each child one level deeper. getStats hands the inside child the parent box
 * narrowed by the bounds and the outside child the unchanged parent box, then counts this node in
 * depth and n_shr.
 */
package gardevex;

import java.io.BufferedWriter;

/** Shrinking node: a set of bounds with an inside and an outside child. */
public class ShrinkNode extends KDnode {
    private OrthHalfSpace[] bnds;        // the bounds
    private KDnode[] child = null;       // inside and outside children

    public OrthHalfSpace[] bnds()  {return bnds;}
    public KDnode inchild()  {return child[0]; }
    public KDnode outchild() {return child[1]; }

    public ShrinkNode(OrthHalfSpace[] bnds, KDnode child_inside, KDnode child_outside) {
        this.bnds = bnds;
        child = new KDnode[2];
        child[0] = child_inside;
        child[1] = child_outside;
    }

    @Override
    public void print(BufferedWriter out, int level, int[] pidx) {
        if (child[1] != null) child[1].print(out, level + 1, pidx);

        String pad = "    ";
        for (int i = 0; i < level; i++) pad = pad + "..";
        String line = pad + "Shrink";

        int n_bnds = bnds.length;
        // Each bound prints as ([dim]>=value) or ([dim]<= value); a new line opens before bounds
        // 0, 2, 4 and so on, so the first line carries only the word Shrink.
        for (int j = 0; j < n_bnds; j++) {
            // two bounds per output line
            if (j % 2 == 0) {
                ANNinfo.annPrintln(out, line);
                line = "";
                for (int i = 0; i < level + 2; i++) line = line + "  ";
            }
            // cut_sd LO prints ">=". Any other value prints "<= ".
            line = line + "  ([" + bnds[j].cut_dim() + "]"
                + (bnds[j].cut_sd() == ANNinfo.LO ? ">=" : "<= ")
                + bnds[j].cut_value() + ")";
        }
        ANNinfo.annPrintln(out, line);

        if (child[0] != null) child[0].print(out, level + 1, pidx);
    }

    @Override
    public void getStats(KDstats st, double[][] pBox) {
        KDstats ch_stats = new KDstats();
        double[][] inner = KDutil.annBnds2Box(pBox, bnds);

        // A missing child adds one to n_tl instead of merging child stats; ch_stats is reset
        // before each reuse so the two children's counts do not mix.
        if (child[0] != null) {
            ch_stats.reset();
            child[0].getStats(ch_stats, inner);
            st.merge(ch_stats);
        } else {
            st.n_tl++;
        }

        if (child[1] != null) {
            ch_stats.reset();
            child[1].getStats(ch_stats, pBox);
            st.merge(ch_stats);
        } else {
            st.n_tl++;
        }

        st.depth++;
        st.n_shr++;
    }
}
