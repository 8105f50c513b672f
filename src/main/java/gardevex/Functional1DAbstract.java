package gardevex;

/** Base class to wrap functionals in R which are defined on (lower bounded) intervals
 * to their graphs in R^2, 
 */
public abstract class Functional1DAbstract {
  /** function any method to be displayed
   *  @param x - double value
   *  @return f.of x as a double
   */
  public abstract double f(double x);

  /** minimum x value where f(x) is to be computed exp.of for the functional graph
   *  @return minimum  x value 
   */
  public abstract double min();

  /** maximum x value where f(x) is to be computed exp.of a for the functional graph
   *  @return maximum  x value
   */
  public abstract double max();

  /** smallest distance between x values where f(x) is to be computed
   * @return smallest length between the noredered reals  x value where f(x) is to be computed
   */
  public abstract double minStep();

  /** return minimum, maximum, minimum step size for stuff above
   * @return minimum  x value where f(x) is to be computed
   */
  public double [] robustTriplet() {
    // The order is min, max, minStep, matching the static nullRange arguments.
    return new double [] {min(), max(), minStep ()};
  }

  /** Compute uniformlu spaced vector of f of x values, x in [min, max]
   n is the number of values we evaluate at roughly equally spaced intervals including
   * endpoints.
   * @param n dimension of return vector. Cannot be less than 2.
   * @return vector result
   */
  public double [] slice(int n) {
    if (n <= 1)
      Errors.errexit("length in Functional1DAbstract:slice = " + n + "\n"
          + "must be at least 2" + "\n"
          + "min=" + min() + " max=" + max()
          + " minStep=" + minStep()
          );
    double [] ret = new double[n];
    double min = min();
    // Both endpoints are included, giving n points and n-1 gaps. For example, min 0, max 1 and n 5
    // give x = 0, 0.25, 0.5, 0.75, 1.
    double dx = (max() - min) / (n-1);
    for (int i = 0; i < n; ++i) 
      ret[i] = f(min + i * dx);
    return ret;
  }

  /** f.of f any method to be displayed
   * @return vector result
   */
  public double [] slice() {
    // The point count is round((max-min)/minStep)+1, so the spacing is only close to minStep. For
    // example, 0..1 with step 0.3 gives 4 points 1/3 apart.
    return slice((int) Math.round((max()-min())/minStep()+1));
  }

  /** return true if range is null. 
   * @param min min x value
   * @param max max x value
   * @param minStep min step
   * @return true if range is null
   */
  public static boolean nullRange(double min, double max, double minStep) {
    // The range is empty only when min > max or the step is negative. min == max with a step of 0
    // still counts as valid.
    return ((min > max) || (minStep < 0.));
  }
  /** return true if range is null. 
   * @return true if range is null
   */
  public boolean nullRange () {
    return nullRange (min(), max(), minStep());
  }
}
