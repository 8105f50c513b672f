/*
 * Pairs a double priority key with any payload; both are set in the constructor and never changed.
 */
package gardevex;

//================================================ priority queue item

public class PQnode {

  // attributes

  private double    key;
  private Object    info;
  
  // methods
  
  public double key() { return key; }
  public Object info() { return info; }
  
  public PQnode (double key,Object info) {
    this.key = key;
    this.info = info;
  }
}
