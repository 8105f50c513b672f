package gardevex;

/**
 * Priority queue definition
 */

public class PrQueue {

    /**
     * Binary min-heap on key, stored in pq[1..n] with pq[0] unused. The parent of i is i/2 and its
     * children are 2i and 2i+1.
     */
    int n=0;
    int max_size;					// max number of nodes
    PQnode[] pq;					// the priority queue, with room for max_size elements

    public PrQueue (int mx) {			//constructor
        n = 0;
        max_size = mx;
        pq = new PQnode[mx+1];	// indices from 1..mx
	}//constructor


    public boolean empty() {
        if (n==0) return true;
        return false;
    }

     public boolean non_empty() {
        if (n==0) return false;
        return true;
    }


     /**
      * Only the count is reset; old nodes stay in pq until they are overwritten.
      */
     public void reset (){		// reset the priority queue
        n=0;
     }


     public void insert(double kv, Object inf) {			// insert item with key kv
        // n is raised before the check, so overflow is reported on the (max_size+1)-th insert.
        if (++n > max_size)
          ANNinfo.annError("Priority queue overflow.",ANNinfo.ANNabort);

        int i=n;					// insert from bottom up
        while (i>1) {
          int parent = i/2;
          PerfStat.FLOP(1);
          // Stopping on equal keys places a new item below earlier items with the same key.
          if (pq[parent].key() <= kv) break;
          pq[i] = pq[parent];
          i = parent;
        }
        pq[i] = new PQnode(kv, inf);
    }//insert



    /**
     * Requires a non-empty queue; check non_empty() first.
     */
    public PQnode extr_min()
    {
	PQnode ret = pq[1];			// minimum is at the top
			            		// remove from top down
	double kn = pq[n--].key();		// last item in pq
	int parent=1;
	for(int child = parent*2; child <= n; parent = child, child = parent*2) {
          PerfStat.FLOP(2);
	  // Picks the smaller child. child < n ensures that a right child exists.
	  if(child < n && pq[child].key() > pq[child+1].key()) child++;
	  if( kn <= pq[child].key()) break;
	  pq[parent] = pq[child];
	}
	// pq[n+1] is the former last node, whose key is kn; it fills the final hole.
	pq[parent] = pq[n+1];
	return ret;
    }//extr_min

 }//PrQueue
