package gardevex;

import java.util.ArrayList;

/** Selection-Based projection.
    All error methods return a double array of
    size (k+1).  Entry 0 is norm^2.  Entry i+1 is
    error^2 using first i vectors.
*/

public class SelectionError {
  // Error Methods are in groups of three:
  //   * Selection as an array of indices
  //   * Selection as an array of vectors
  //   * Selection which is already H-orthogonalized
  //
  // Error methods include:
  //   * errorH    - Y is already converted to H_orthobasis object
  //   * errorQ    - Y is already converted to dense Q
  //   * error     - select Y from data file (Y not yet H-orthogonalized)
  //   * errors    - select multiple Y's

  private static double zero_epsilon = 1E-12; // Should adjust this

  private static double  []  error(ArrayList<double[]> H, double[][] Q, DataFile X, double updateFrequency) {
    double updatePercent = updateFrequency;
    // updateFrequency is a percentage of rows between progress prints. A value <= 0 or > 100
    // disables printing.
    if (updatePercent <= 0) updatePercent = 0;
    else if (updatePercent > 100) updatePercent = 0;
    else updatePercent = updatePercent / 100.0;

    // Exactly one of H and Q is expected to be non-null. k is the number of basis vectors.
    int k = (H != null) ? H.size() : Q.length;

    double[] esq = new double[ k+1];
    int N = X.rows();
    // For example, N = 1000 and 10% give a print every 100 rows. If N * percent rounds to 0,
    // nothing is printed.
    int updateInterval = (int) Math.round(N * updatePercent);
    for (int row=0; row<N; row++) {
      if ( updateInterval > 0 && row%updateInterval == 0) System.out.printf("%12.5e%%,", row*100.0/N);
      double[] esq_row = new double[ k+1 ];
      SparseVector x = X.nextSparseVector(); // x is destroyed
      // The norm is taken before projecting, because the H path destroys x.
      esq_row[0] = x.norm2();

      double[] Qt_x = (H!=null) ? HouseOrthoBasis.Qt_dot_x_destroy_x(H, x) : SparseVector.dot(Q, x);

      for (int i=0; i<k; i++) {
        // Each basis vector removes its squared projection, so esq_row[i] is the residual after i
        // vectors. A norm² of 30 with projections 5 and 2 gives 30, 5, 1.
        esq_row[i+1] = esq_row[i] - Qt_x[i] * Qt_x[i];
      }

      Linalg.increment(esq, esq_row);
    }
    if (updateInterval > 0) System.out.println();

    // Rewinding lets the same DataFile be read again. The per-selection loops below rely on this
    // to rescan the data for each selection.
    X.rewind(); 

    return esq;
  }

  public static double[] error_denseY(int[] ids, DataFile X, DataFile D, double updateFrequency) {
    SparseVector[] Y = X.randomAccessSparseVectors(ids);
    return error_denseY(Y, D, updateFrequency);
  }

  public static double[] error_denseY(SparseVector[] sparse_Y, DataFile D, double updateFrequency) {
    // sparse_Y is passed to a routine that destroys its input.
    ArrayList<double[]> H = HouseOrthoBasis.H_OrthoBasis_destroy_input(sparse_Y, zero_epsilon);
    return errorH(H, D, updateFrequency);
  }

  // (k+1) normsq errors
  public static double  [] errorH(ArrayList<double[]> H, DataFile D, double updateFrequency) {
    return error(H, (double[][]) null, D, updateFrequency);
  }

  // (k+1) normsq errors per selection
  public static double[][] errors_denseY(int [][] S, DataFile X, DataFile data, double updateFrequency) {
    SparseVector[][] ysets = SelectionParallel.select(S, X);
    int t = ysets.length;
    double[][] errs = new double[t][];
    for (int i=0; i<t; i++) {
      // Each selection triggers a full pass over data.
      errs[i] = error_denseY(ysets[i], data, updateFrequency);
    }
    return errs;
  }

  public static double[] error_sparseY(int[] ids, DataFile X, DataFile D, double updateFrequency) {
    SparseVector[] Y = X.randomAccessSparseVectors(ids);
    return error_sparseY(Y, D, updateFrequency);
  }

  public static double[] error_sparseY(SparseVector[] sparse_Y, DataFile D, double updateFrequency) {
    ArrayList<double[]> H = HouseOrthoBasis.H_OrthoBasis_destroy_input(sparse_Y, zero_epsilon);
    double [][] Q = HouseFactored.Q1t(H);
    return errorQ(Q, D, updateFrequency);
  }

  // (k+1) normsq errors
  public static double  [] errorQ(double[][] Qdense, DataFile D, double updateFrequency) {
    return error(null, Qdense, D, updateFrequency);
  }

  // (k+1) normsq errors per selection
  public static double[][] errors_sparseY(int [][] S, DataFile X, DataFile data, double updateFrequency) {
    SparseVector[][] ysets = SelectionParallel.select(S, X);
    int t = ysets.length;
    double[][] errs = new double[t][];
    for (int i=0; i<t; i++) {
      errs[i] = error_sparseY(ysets[i], data, updateFrequency);
    }
    return errs;
  }

  // Compared to the dataFile versions above, assumes Q is dense and does not update
  // If you want Q to be efficient, you should sparsify it first.

  private static double  []  error(ArrayList<double[]> H, double[][] Q, double[][] X) {
    int k = (H != null) ? H.size() : Q.length;

    double[] esq = new double[ k+1];
    int N = X.length;
    for (int row=0; row<N; row++) {
      double[] esq_row = new double[ k+1 ];
      double[] x = X[row];
      esq_row[0] = Linalg.norm2(x);
      // x is copied because the H path destroys its argument and the rows of X must stay intact.
      double[] Qt_x = (H!=null) ? HouseOrthoBasis.Qt_dot_x_destroy_x(H, Linalg.copy(x)) : Linalg.dot(Q, x);
      for (int i=0; i<k; i++) {
        esq_row[i+1] = esq_row[i] - Qt_x[i] * Qt_x[i];
      }
      Linalg.increment(esq, esq_row);
    }

    return esq;
  }

  private static double[][] selectionMatrix(double[][] data, int[] r) {
    // A null r gives a null selection.
    if (r == null) return null;
    int k = r.length;
    double[][] selection = new double[k][];
    // Rows are shared with data, not copied, so changes to selection rows show up in data.
    for (int i=0; i<k; i++) selection[i] = data[r[i]];
    return selection;
  }

  public static double[] error(int[] r, double[][] data, double[][] X) {
    double[][] selection = selectionMatrix(data, r);
    return error(selection, X);
  }

  public static double[] error(double[][] data, double[][] X) {
    ArrayList<double[]> H = HouseOrthoBasis.H_OrthoBasis_destroy_input(data, zero_epsilon);
    return errorH(H, X);
  }

  public static double[] errorH(ArrayList<double[]> H, double[][] X) {
    return error(H, (double[][]) null, X);
  }

  public static void main(String[] args) {
    double[] x = new double[]{1,2,3,4};
    double[] y = new double[]{1,1,1,1};
    double[] z = new double[]{2,2,2,1.9};
    double[][] d = new double[][]{x, y, z};
    MemoryDataFile dataFile = new MemoryDataFile(d); 
    double[][] d1 = new double[][]{new double[]{1,2,3,4}};
    MemoryDataFile data = new MemoryDataFile(Linalg.copy(d1));
    
    int [] rx = new int[]{0};
    int [] r2 = new int[]{0,1};
    int [] rz = new int[]{2,1,0};

    // -1 turns off progress printing.
    double[] err = error_denseY(rz, dataFile, data, -1);
    Mathematica.println("dense: ", err);

    err = error(rz, d, d1);
    Mathematica.println("non-DataFile: ", err);

    data = new MemoryDataFile(Linalg.copy(d1));
    err = error_sparseY(rz, dataFile, data, -1);
    Mathematica.println("sparse: ", err);
  }
}
