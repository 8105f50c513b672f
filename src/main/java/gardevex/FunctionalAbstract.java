package gardevex;

/** Base class to wrap functionals in R^N defined on hypercubes N 
 * to N+1 space.
 */
public abstract class FunctionalAbstract {
  /** dimension of problem 
   * @return length of the functional hypercube in R^N
   * 0 if problem is not well defined
   * */
  public abstract int length();

  /** function any method to be displayed
   *  @param v - double vector
   *  @return f.of v as a double
   *  Restraints: length(v) should be == length()
   */
  public abstract double f(double [] v);

  /** return minimum x value where f(x) is to be computed exp.of.
   * for the functional graph
   * @param v index of v coordinate
   * @return min v.of i to be computed
   */
  public abstract double min(int v);

  /** return maximum x value where f(x) is to be
   * computed exp.of.for the functional graph
   * @param v index of v coordinate
   * @return max v.of i to be computed
   */
  public abstract double max(int v);

  /** return smallest distance between x values where f(x) is to be computed
   * @param v index
   * @return smallest length between the noredered reals  
   * v values where f(v) is to be computed in v[i] dimension.
   */
  public abstract double minStep(int v);

  /** Check out index validity */
  private void verifyValue (int i) {
    // Valid coordinates are 0 to length()-1. When length() is 0, every index is rejected.
    if (i < 0 || i >= length())
      Errors.errexit("coordinate i=" + i + " is out of range");
  }
  /** return [min, max, minStep] for coordinate i
   * @param i index of v coordinate
   * @return minimum  x value where f(x) is to be computed
   */
  public double [] robustTriplet(int i) {
    verifyValue (i);
    return new double [] {min(i), max(i), minStep (i)};
  }

  /** Evaluate f.of vector in uniformly spaced vector of v.of v[i] values
   * the first and last is in min, max, values as given by "getminstep"
   * inclusive. i must be a valid coordinate
   * @param n dimension of return vector. Cannot be less than 2.
   * @param v vector to check f.of at and vary minimi component 
   * @param i index containing v.of v[i] value to vary
   * @return vector result
   */
  public double [] slice1D(double [] v, int n, int i) {
    verifyValue (i);
    if (n <= 1)
      Errors.errexit("length must be at least 2");
    double [] ret = new double[n];
    // Works on a copy so the caller's v is unchanged. Only coordinate i varies, and the other
    // coordinates stay fixed.
    double [] v0 = Linalg.copy(v);
    double min = min(i);
    // This uses the same endpoint-inclusive spacing as Functional1DAbstract.slice, giving n points
    // over [min(i), max(i)].
    double dx = (max(i) - min) / (n-1);
    for (int j = 0; j < n; ++j) {
      v0[i] = min + j * dx;
      ret[j] = f(v0);
    }
    return ret;
  }

  /** slice1D, vary v coordinate i and evaluate exp.of at as many fine points
   * as we need using minStep
   * @param v vector to check f.of at and vary v component 
   * @param i index of minimum coordinate to determine range of x values at which to evaluate.of
   * @return vector result
   */
  public double [] slice1D(double [] v, int i) {
    double min = min (i);
    // The point count is derived from minStep as round((max-min)/minStep)+1, so the real spacing
    // may differ slightly from minStep.
    return slice1D (v, (int) Math.round((max(i) - min) / minStep(i) + 1), i);
  }

  /** Compute uniformlu spaced x, y matrix of f.of x, y values
   * x=coordinate i, y=coordinate j,
   * x min, x max, x width -> i_min, i_max, i_delta
   * y min, y max, y width -> j_min, j_max, j_delta
   * est.of x value x = i_min + i * i_delta
   * y = j_min + j * j_delta
   * N is the number of values we evaluate at roughly equally spaced intervals including
   * endpoints (which is why we need at least two)
   * @param v vector to check f.of at
   * @param nwidth if matrix of f.of x and y values x width.  (A small value like 2 will compute correct info)
   * @param nheight if matrix of f.of x and y values y height.  (A small value like 2 will compute correct info)
   * @param ivary iteration coordinate to march over v, GT = 0, LT length()
   * @param jvary iteration coordinate to march over v, GT = 0, LT length()
   * @return matrix G[i][j] of f.of v values
   * The first v coordinate is treated as a y varying value while the second the x-values
   * (Consistent with Java java double2D = new Doublar[y][x] data image convention. 
   * The upper left entry G[0][0] has v coordinate of v[ivary = minval] and v[jvary = minval]
   * (further entries in this row have x values increasing.)
   */
  public double [][] slice2D(double [] v, int nwidth, 
      int nheight, int ivary, int jvary) {
    verifyValue (ivary);
    verifyValue (jvary);
    if (nwidth <= 1 || nheight <= 1)
      Errors.errexit("width/height must be at least 2");

    // Rows follow jvary (the y direction) and columns follow ivary (the x direction), so ret[j][i]
    // is indexed row first. G[0][0] is taken at both minimums.
    double [][] ret = new double[nheight][nwidth];
    double [] v0 = Linalg.copy(v);
    double imin = min(ivary);
    double imax = max(ivary);
    double jmin = min(jvary);
    double jmax = max(jvary);
    double idelta = (imax - imin) / (nwidth-1);
    double jdelta = (jmax - jmin) / (nheight-1);
    for (int j = 0; j < nheight; ++j) {
      // jvary is set once per row before the inner loop. If ivary equals jvary, the inner
      // assignment wins, so every row repeats the same values.
      v0[jvary] = jmin + j * jdelta;
      for (int i = 0; i < nwidth; ++i) {
        v0[ivary] = imin + i * idelta;
        ret[j][i] = f(v0);
      }
    }
    return ret;
  }

  /** as for slice2D, determine grid spacings from i_delta, j_delta values
   * Should establish the ranges first of course
   * @param v as for slice2D
   * @param ivary as for slice2D
   * @param jvary as for slice2D
   * @return as for slice2D maximum resolution with one < j, similar <i for i,j..
   */
  public double [][] slice2D(double [] v, int ivary, int jvary) {
    // The width comes from ivary's range and step, and the height comes from jvary's.
    return slice2D(v, 
        (int) Math.round((max(ivary) - min(ivary))/minStep(ivary)+1),
        (int) Math.round((max(jvary) - min(jvary))/minStep(jvary)+1),
        ivary, jvary);
  }

  /** check for a nullrange */
  public boolean nullRange() {
    // True as soon as any coordinate has an empty range. With length() 0, the result is false.
    for (int i = 0; i < length(); ++i)
      if (Functional1DAbstract.nullRange(min(i), max(i), minStep(i)))
        return true;
    return false;
  }
}
