package gardevex;

/** The data of a kd-tree, built by a subclass such as BDtree. */
public class KDtree {
    double[][] pa = null;        // the points, pa[i][d]; the caller's array, not a copy
    int bs = 1;                  // bucket size
    int splitter = ANNinfo.ANN_KD_SUGGEST; // splitting rule
    int[] pidx = null;           // point numbers; each leaf owns a slice
    double[][] bnd_box = null;   // bounding box, [dim][LO/HI]
    KDnode root = null;

    public KDtree() {}
}
