/*
 * Holds a cut as three values fixed at construction (a dimension, a cut value and n_lo), which are
 * read back only through getters.
 */
package gardevex;

public class CutInfo
{ private int  cut_dim; 
  private double cut_val;
  private int n_lo;
  public CutInfo(int d, double value, int n_lo)
  { this.cut_dim = d; 
    this.cut_val = value;
    this.n_lo = n_lo;
   }
  public int cut_dim() { return cut_dim; }
  public double cut_val() { return cut_val; }
  public int n_lo() { return n_lo; }
}
