package gardevex;

import java.util.Comparator;

/**
 * Binary heap kept in nodes[0..count-1], with the children of slot i at 2i+1 and 2i+2. Every
 * ordering decision goes through compare(), so the same code serves max-heaps and, with
 * minInsteadOfMax set, min-heaps.
 */
public class Heap{
    private Object[] nodes = null;
    private int count = 0;
    private Comparator<Object> cmp = null;
    private boolean minInsteadOfMax=false;

    public Heap(int size, Comparator<Object> c){
		this.nodes = new Object[size];
		this.cmp = c;
    }
    public Heap(Object[] objs, int length, Comparator<Object> c){
		// The caller's array becomes the storage and is reordered in place. Its length is the
		// capacity, and only the first length slots are heap entries.
		this.nodes = objs;
		this.count = length;
		this.cmp = c;
		this.heapify();
    }
    public Heap(Object[] objs, Comparator<Object> c){
    	this(objs, objs.length, c);
    }
    /** Same as other constructor with same arguments, but make
    	min-heap instead.  */
    public Heap(int size, Comparator<Object> c, String dummy){
		this(size, c);  minInsteadOfMax=true;
    }
    public Heap(Object[] objs, int length, Comparator<Object> c, String dummy){
    	// Must be set before heapify(), or the array would be arranged as a max-heap.
    	minInsteadOfMax=true;
		this.nodes = objs;
		this.count = length;
		this.cmp = c;
		this.heapify();
    }
    public Heap(Object[] objs, Comparator<Object> c, String dummy){
    	this(objs, objs.length, c, dummy);
    }
    
    public  Object[] array(){ return nodes;}
	/* -- Derived functions */
    /** return array of unsorted elements, length is number of elements */
	public Object[] unsorted(){
		Object[] r = new Object[count];  System.arraycopy(nodes, 0, r, 0, count);  return r;
	}
    /** ret array of elements in descending order, length is number of elements */
	public Object[] sorted(){
		// Extracts every element, so the heap is empty afterwards.
		return largest(count); }
    public Object largest(){ return peek(); }
    /** return array of just largest n in sorted order */
	public Object[] largest(int n){
		Object[] r = new Object[n];
		// Each extract removes its element from the heap. Asking for more than size() elements
		// ends in errexit.
		for (int i=0; i<n; i++) r[i]=extract();
		return r;
	}
    /** Comparison function for objects contained in Heap.  Returns the
    	reversed result of the comparator for min-heaps. */
    public int compare(Object o1, Object o2){
    	int cr = cmp.compare(o1,o2);
		if (minInsteadOfMax) return -cr;
		else return cr;
	}
	/* -- Heap property access functions -- */
	private final int parent(int index) { return (index - 1) / 2; }
	/**
	 * Example: slot 1 has children 3 and 4, and both have parent 1. For slot 0, (0-1)/2 truncates
	 * to 0, so heapifyUp stops on index 0 rather than on the parent.
	 */
	private final int left(int index)   { return 2 * index + 1; }
	private final int right(int index){ return 2 * (index + 1); } 	
    public void insert(Object obj){
		if(count >= nodes.length) Errors.errexit("Attempting to insert into a full heap");
		count++;
		this.nodes[count - 1] = obj;  heapifyUp(count - 1);
    }
    /** extracts largest element from heap */
    public Object extract(){
		if(count < 1) Errors.errexit("Attempting to extract from empty heap");
		// The last entry fills the hole at the root and is sifted down. With one element the root
		// is copied onto itself and heapifyDown returns at once. The vacated slot keeps its
		// reference.
		Object res = nodes[0];  nodes[0] = nodes[count - 1];  count--;
		this.heapifyDown(0);
		return res;
    }
    /** Replaces top value of heap with supplied object. */
    public Object replaceTop(Object newTop){
    	// count is unchanged, so this only makes sense on a non-empty heap.
    	Object saved=nodes[0];  nodes[0]=newTop;  heapifyDown(0);
    	return saved;
    }
    /** Heapifies to bring top value of heap into proper place.  Assumes it 
    	has been modified to change top value.  Returns resulting top value.
    	Sorts in down direction, swapping with the larger child.  */
    public Object updateTop(){  heapifyDown(0);  return peek(); }
    
    public Object peek(){ return nodes[0]; }
    /** number of valid elements stored in heap */
    public int size(){ return this.count; }
    /** Re-initilize heap for re-use, can re-use since infrastructure
    	all already created.  */
    public void clear(){ count=0;}
    /** Returns true if there isn't room to insert anymore elements. */
    public boolean full() {  return count == nodes.length; }

    //  Scans only the leaves, where the smallest element must be
	public Object smallest(){
        // Both branches equal count/2, the first leaf. An internal node compares above its
        // children, so it cannot be the extreme in the reverse order. Example: count=6 scans slots
        // 3, 4 and 5. For a min-heap compare is reversed, so this finds the largest.
        int start=(count%2 ==1 ? (count-1)/2 : count/2);
	    Object min=nodes[start];
	    for (int i=start+1; i<count; i++){ if (compare(nodes[i], min)<0) min=nodes[i]; }
	    return min;
	}

	/* -- Heap maintenance */

    private void heapifyDown(int index){
		// Sift down. Swap with the child that compares greater (left wins ties) while the parent
		// compares strictly below it. Equal keys stop the walk.
		int c = this.left(index);
		do{
		    if(this.left(index) >= this.count) return;
		    c = this.left(index);
		    if(this.right(index) < this.count){
				if(compare(nodes[this.left(index)], nodes[this.right(index)]) < 0)
				c = this.right(index);
		    }
		    Object o = nodes[c];
		    if(compare(nodes[index], o) < 0){
			nodes[c] = nodes[index];
			nodes[index] = o;
			index = c;
		    }else{
			break;
		    }
		}
		while(true);
    }
    private void heapifyUp(int index){
		if(index <= 0) return;
		// Sift up while the parent compares strictly below. Equal keys are not swapped.
		while(index != 0 && compare(nodes[this.parent(index)], nodes[index]) < 0){
		    int parent = this.parent(index);
		    Object o = nodes[index];
		    nodes[index] = nodes[parent];
		    nodes[parent] = o;
		    index = this.parent(index);
		}
    }
    /**
     * Bottom-up build. Slots count/2 and above are leaves, so sifting runs from count/2-1 down to
     * 0. The descending order matters because heapifyDown assumes both subtrees are already heaps.
     * Example: count=10 sifts slots 4, 3, 2, 1, 0.
     */
    private void heapify(){
		//heapify with only the internal nodes
		//index>=(count/2) are leaves
		for(int i = (count/2 -1); i>=0; i--) heapifyDown(i);
    }
    private int heapifyDownCount(int index){
		// Mirrors heapifyDown but returns the number of swaps. The local count shadows the field,
		// so the bound check must read this.count.
		int c = this.left(index);  int count=0;
		do{
		    if(this.left(index) >= this.count) return count;
		    c = this.left(index);
		    if(this.right(index) < this.count){
				if(compare(nodes[this.left(index)], nodes[this.right(index)]) < 0)
				    c = this.right(index);
		    }
		    Object o = nodes[c];
		    if(compare(nodes[index], o) < 0){
			nodes[c] = nodes[index];
			nodes[index] = o;
			index = c;  count++;
		    }else{
				break;
		    }
		}
		while(true);
		return count;
    }
    private int heapifyCount(){
		int count=0;
		// Sums the swaps over the same bottom-up build as heapify().
		for(int i = (this.count/2 -1); i>=0; i--) 	count+=heapifyDownCount(i);
		return count;
    }
    /** Return number of swaps.  Index must be valid. */
    private int heapifyUpCount(int index){
		// Same walk as heapifyUp, returning swaps. The local count shadows the field.
		if(index <= 0) return 0;   int count=0;
		while(index != 0 && compare(nodes[this.parent(index)], nodes[index]) < 0){
		    int parent = this.parent(index);
		    Object o = nodes[index];
		    nodes[index] = nodes[parent];
		    nodes[parent] = o;
		    index = this.parent(index);   count++;
		}
		return count;
    }
    public int insertCount(Object obj){
		if(count >= nodes.length) Errors.errexit("Attempting to insert into a full heap");
		count++;
		this.nodes[count - 1] = obj;
		// Returns the swaps needed to settle the new element.
		return heapifyUpCount(count - 1);
   }
    /** Replaces top value of heap with supplied object. */
    public int replaceTopCount(Object newTop){
    	nodes[0]=newTop;
    	return  heapifyDownCount(0);
   }
    /** returns number of swaps of upside down heapify, which corresponds 
    	to stuff done after modifying fields of top of heap, 
    	assuming they were already replaced. */
    public int updateTopCount(){  return heapifyDownCount(0); }
    
    /**
     * Stays 0 unless one of the counting constructors below built the heap.
     */
    private int creationCount=0; 
    /** returns number of swaps of upside down heapify in construction */
     public int creationCount(){ return creationCount; }
    /** Like heap constructor with same arguments, but
    	records number of swaps of upside down heapify in construction.  */
    public Heap(String dummy, Object[] objs, Comparator<Object> c){
    	this(dummy,objs, objs.length, c);
    }
    /** Like heap constructor with same arguments, but
    	records number of swaps of upside down heapify in construction.  */
    public Heap(String dum, Object[] objs, int length, Comparator<Object> c){
		// Builds through heapifyCount, which performs the same swaps as heapify() while counting
		// them.
		this.nodes = objs;	this.count = length;      this.cmp = c;
		creationCount=heapifyCount();
	}
    /** Like other constructor with same arguments, but make
    	min-heap instead, and
    	records number of swaps of upside down heapify in construction. */
    public Heap(String dummy, Object[] objs, int length, Comparator<Object> c, String dum){
    	// Set before heapifyCount, for the same reason as in the non-counting min constructor.
    	minInsteadOfMax=true;
		this.nodes = objs;	this.count = length;
		this.cmp = c;
		creationCount=heapifyCount();
	}
    
    /** Like heapifyDownCount, but ignores children that compare below
    	threshold.  Returns number of levels probed.  Index must be valid.*/
    private int heapifyDownThreshold(int index, Object threshold){
		// Counts levels probed, so a lone leaf at index returns 1. The element being moved is
		// never tested against threshold, only its children.
		int count=0;
		do{
       	count++; // we read at least one element every time around
		    if(this.left(index) >= this.count) return count; 
		    Object left=nodes[this.left(index)];
		    if (compare(left, threshold)<0) left=null;
		    Object right=null;
		    if(this.right(index) < this.count) right=nodes[this.right(index)];
		    if (right!=null && compare(right, threshold)<0) right=null;
		    int c;  Object o;
		    // A child below threshold is treated as absent. If both are absent, o is null and the
		    // walk ends. Otherwise the larger remaining child is the swap candidate.
		    if (left==null) {o=right;  c=this.right(index);}
		    else if (right==null) {o=left; c=this.left(index);}
		    else if (compare(left,right)<0) {o=right;  c=this.right(index);} 
		    else {o=left;    c=this.left(index); }
		    if (o==null) return count;
		    
		    if(compare(nodes[index], o) < 0){
				nodes[c] = nodes[index];
				nodes[index] = o;
				index = c;
		    }else  return count;
		}
		while(true);
    }
    /** Replaces the top of the heap with newTop and heapifies down,
    	skipping children that compare below threshold.  The result may
    	differ from a full heapification.
    	Returns number of tests on tree.  */
    public int replaceTopThreshold(Object newTop, Object threshold){
    	int count=0; 
    	// Unlike replaceTop, the old top is overwritten without being returned, and count is
    	// unchanged.
    	nodes[0]=newTop; 
    	count+=heapifyDownThreshold(0,threshold);
    	return  count;
    }
}
