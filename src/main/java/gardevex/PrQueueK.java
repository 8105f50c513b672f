package gardevex;

/**
 * Keeps the k smallest keys seen, sorted ascending in mk[0..n-1]. mk has k+1 slots, so an insert
 * into a full list can shift the largest key into mk[k], where it is dropped.
 */
public class PrQueueK {


/**
 * Priority queue definition
 */

    class MKnode {
      double key;
      int info;
      public MKnode (double key, int info) {
         this.key = key;
         this.info = info;
      }
    }//MKnode


    static final double PQ_NULL_KEY=Double.MAX_VALUE;
    static final int PQ_NULL_INFO=-1;
    int k,						// queue for k-th final dist
                				// info not used for empty bins
    n=0;					// number of keys in list
    MKnode[] mk;

    public PrQueueK (int kk) {
       k = kk;
       mk = new MKnode[kk+1];
    }//constructor


    public double ANNmin_key() {
	// min key value

	return n > 0 ? mk[0].key : PQ_NULL_KEY;
    }

    /**
     * Returns PQ_NULL_KEY until k keys are held.
     */
    public double max_key() {
	// max key

	return n == k ? mk[k-1].key : PQ_NULL_KEY;
    }


    public double ith_smallest_key(int i) {
	// i-th smallest key

	return i < n ? mk[i].key : PQ_NULL_KEY;
    }


    public int ith_smallest_info(int i) {
	// info for i-th smallest key

	return i < n ? mk[i].info : PQ_NULL_INFO;
    }


    public void insert(double kv,  int inf) {
	// insert item with key kv

	int i;
	for (i = n; i > 0; i--) {			// storing in incr order

	    // The strict > places a new key after existing equal keys. Example: with k=3 holding
	    // 1,4,7, inserting 5 gives 1,4,5 and n stays 3.
	    if (mk[i-1].key > kv) mk[i] = mk[i - 1];
	    else break;
	  }
        PerfStat.FLOP(n-i+1);					// count shift op's

	mk[i] = new MKnode(kv,inf);
	if (n < k) n++;
    }//insert
}//PrQueueK
