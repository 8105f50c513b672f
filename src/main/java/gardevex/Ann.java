package gardevex;

public class Ann {
	KDsearch SEARCH = null;

	/**
	 * Builds a bd-tree with bucket size 1 and the suggested split and shrink rules.
	 */
	public Ann(double [][] pa) { // pa[i][j] is the j-th coordinate
									// of the i-th point
		BDtree BD = 
				new BDtree(pa, 
					1, 
					ANNinfo.ANN_KD_SUGGEST, 
					ANNinfo.ANN_BD_SUGGEST);
		SEARCH = new KDsearch(BD);
	}
	public void nearest(double [] qPt, 
			double eps, int[] nnIdx, double[] dists) {
		// The neighbour count k comes from nnIdx, and dists must have the same length.
		int k = nnIdx.length;
		if (dists.length != k) {
			Errors.errexit("incompatible arrays in nearest");
		}
		this.SEARCH.annkSearch(qPt, k, nnIdx, dists,
				eps);
	}
	public double [] nearest(double [] qPt, 
			double eps) {	// single nearest neighbour: {index, distance}
		int k=1;
		int [] nnIdx = new int[k];
		double [] dists = new double [k];
		this.nearest(qPt, eps, nnIdx, dists);
		return new double [] {nnIdx[0], dists[0]}; 
	}	
	public int nearest(double [] qPt) {	// single nearest neighbour with eps=0
		int k=1;
		double eps = 0;
		int [] nnIdx = new int[k];
		double [] dists = new double [k];
		nearest(qPt, eps, nnIdx, dists);
		return nnIdx[0]; 
	}
}
