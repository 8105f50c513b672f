package gardevex;

import java.util.Comparator;

/**
 * Each constructor passes the "min" marker to Heap, which reverses compare, so the root holds the
 * smallest element.
 */
public class HeapMin extends Heap{
    public HeapMin(int size, Comparator<Object> c){  super(size,c, "min"); }
    public HeapMin(Object[] objs, Comparator<Object> c){ super(objs,c, "min"); }
    public HeapMin(Object[] objs, int length, Comparator<Object> c){ super(objs, length,c, "min");}
    /** For testing, same as other constructor. */
    public HeapMin(int size, Comparator<Object> c, String dummy){ this(size,c); }
    /** For testing, same as other constructor. */
    public HeapMin(Object[] objs, int length, Comparator<Object> c, String dummy){ this(objs, length,c);}
    /** For testing, same as other constructor. */
     public HeapMin(Object[] objs, Comparator<Object> c, String dummy){ this(objs,c); }

   /**
    * With reversed ordering the root is the minimum. smallest(n) extracts from that root, giving
    * ascending order.
    */
   public Object smallest(){  return peek();}
   /** return array of just smallest n in sorted order */
	public Object[] smallest(int n){ return super.largest(n); }
	/**
	 * Heap.smallest scans the leaves under the reversed ordering, so here it yields the largest
	 * element.
	 */
	public Object largest(){ return super.smallest(); }

    /** Like HeapMin constructor with provided arguments, but
    	records number of swaps of upside down heapify in construction.  */
	public HeapMin(String dummy, Object[] objs, int length, Comparator<Object> c){
		super(dummy,objs,length,c, "min"); 
	}

	 
}
