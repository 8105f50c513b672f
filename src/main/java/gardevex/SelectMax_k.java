package gardevex;

import java.util.Comparator;

public class SelectMax_k extends Heap { // Default minheap
  public SelectMax_k(int k, Comparator<Object> CMP) {
    // The "min" string sets the heap ordering in Heap. The three-argument constructor ignores its
    // string and omits it.
    super(k, CMP, "min");
  }

  public SelectMax_k(int k, Comparator<Object> CMP, String dummy) {
    super(k, CMP);
  }

  public void consider(Object X) {
    // Until k items are held, every element is inserted without comparison.
    if (! full()) {
      insert(X);
    }
    else {
      // If this element is smaller than the top of the heap,
      // then replace the top of the heap with this element.
      if ( compare(X, peek()) < 0 ) {
        // Only an element comparing strictly below the top replaces it, so ties keep the existing
        // entry.
        replaceTop(X);
      }
    }
  }

  public int considerCount(Object X) { // no abstraction leak
    if (! full()) return insertCount(X);

    // If this element is smaller than the top of the heap,
    // then replace the top of the heap with this element.
    if ( compare(X, peek()) < 0 ) return replaceTopCount(X);

    // 0 means X was rejected.
    return 0;
  }
    

  // Returns Kth-largest

  public Object kthLargest() { return peek(); }


  // Sorts and returns r-smallest = (k-r + 1)largest = r largest

  public Object[] rSmallest_kLargest(int r) { return largest(r); }
}
