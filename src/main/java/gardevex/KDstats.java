package gardevex;

/** Statistics of a kd- or bd-tree, gathered by the nodes' getStats. */
public class KDstats {
    int n_lf = 0;        // leaves
    int n_tl = 0;        // trivial (empty) leaves
    int n_spl = 0;       // split nodes
    int n_shr = 0;       // shrink nodes
    int depth = 0;
    double sum_ar = 0;   // sum of the leaves' aspect ratios

    public KDstats() {}

    public void reset() {
        n_lf = n_tl = n_spl = n_shr = depth = 0;
        sum_ar = 0;
    }

    /** adds the counts of a child; the depth is the larger one (the parent adds its own level) */
    public void merge(KDstats st) {
        n_lf += st.n_lf;
        n_tl += st.n_tl;
        n_spl += st.n_spl;
        n_shr += st.n_shr;
        if (st.depth > depth) depth = st.depth;
        sum_ar += st.sum_ar;
    }
}
