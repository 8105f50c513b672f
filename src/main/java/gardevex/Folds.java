package gardevex;

/** compute partitions into folds */

public class Folds {
  /** nearly equal partition
   * @param np - number of partitions
   * @param nelems - total number of elements
   * @return partition limits, first and last index of each partition
   */
  public static int [][] lrPartition (int np, int nelems) {
	  int [] Qpartitions = new int[np];
	  int sum = nelems;
	  for (int i = 0; i < np; ++i) {
		  // Each part is the rounded share of what remains, so sizes differ by at most one. For
		  // example, np=3 and nelems=10 give sizes 3,4,3, which become [0,2],[3,6],[7,9].
		  int val = (int)Math.round(((double)sum) / (np - i));
		  Qpartitions[i] = val;
		  sum -= val;
	  }
	  int [][] partition = new int[np][2];
	  partition[0][0] = 0;
	  partition[0][1] = Qpartitions[0]-1;
	  for (int i = 1; i < np; ++i) {
		  partition[i][0] = partition[i-1][1] + 1;
		  partition[i][1] = partition[i][0] + Qpartitions[i]-1;
	  }
	  return partition;
  }

}
