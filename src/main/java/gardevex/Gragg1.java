package gardevex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.PriorityQueue;

// external use: constructor and next().


public class Gragg1 {

  /**
   * Finds the roots of f(x) = sum b2[i]/(poles[i]-x) + rho*x - gamma. Poles are strictly
   * decreasing, b2 > 0 and rho >= 0, so f increases between poles and each range holds at most one
   * root.
   */
  final double  EPSILON_rel = 1.e-12;
  final int maxiters = 100;

  private static int verbose = 0;

   private double rho;
   private double gamma;
   private double[] b2;
   private double normb2 = -1.;
   private double[] poles;
   private int n;


   /**
    * Holds both computed roots and any caller-supplied ones. All of them are returned by next(),
    * and duplicates are kept.
    */
   private PriorityQueue<Double> pending = null;
         // roots found so far (plus any initial offerings),
         //  retrieved largest first

  // when set, the search below the smallest pole starts at -1
  private boolean nonnegative;

   // index of the next interval between poles to be searched,
   //  and the last one to search
  int pointer;
  int last_pointer;

  /**
   * Upper bound of range j. Range 0 lies above poles[0] (the largest), range j lies between
   * poles[j] and poles[j-1], and range n lies below poles[n-1].
   */
  private double range_max(int j) {
        if (j == 0) return Double.POSITIVE_INFINITY;
        return poles[j-1];
   }

  // returns null (don't crash) if we exactly hit a pole
  private double[] fff(int j, double xj) {
         // ret[1] is the x-derivative of ret[0]. ret[2] is half the second derivative of the pole
         // sum, since d/dx of b/r^2 is 2b/r^3.
         double fj = 0.;
         double fjj = 0.;
         double fjjj = 0.;
         double r;

         for (int i = 0; i < n; i++) {
            double bi2 = b2[i];
            r = poles[i] - xj;
            if (r == 0.) return null;		// exactly on a pole
            fj += (bi2/r);
            double r2 = r*r;
            fjj += (bi2/r2);
            fjjj += (bi2/(r2*r));
         }
         double[] ret = new double[3];
         ret[0] = fj + rho*xj - gamma;

         ret[1] = fjj + rho;
         ret[2] = fjjj;
	 return ret;
  }

  // coefficients of the interpolating quadratic between two poles
  private double[] quadratic(double[] f, double a, double b, double xj) {
    // r12 = (a-xj)(b-xj); the coefficients are built from f and its derivatives at xj relative to
    // both bounding poles.
    double r1 = a - xj;
    double r2 = b - xj;
    double r12 = r1 * r2;
    double sum = (r1+r2)/r12;
    double ff = f[0];
    double fpp = f[1];
    double fppp = f[2];
    double a2c =  -ff/(r12) + fpp*sum - fppp;
    double a1c = fpp - ff*sum;
    double a0c = ff;
    double[] ret = new double[3];
    ret[0] = a2c; ret[1] = a1c; ret[2] = a0c;
    return ret;
  }

  // only one end to interpolate -- restate quadratic.
  private double[] quadratic(double[] f, double a, double xj) {
    // Outer ranges have only one neighbouring pole, so only that pole enters the coefficients.
    double r1 = a - xj;
    double ff = f[0];
    double fpp = f[1];
    double fppp = f[2];
    double a2c =  fpp/r1 - fppp;
    double a1c = fpp  - ff/r1;
    double a0c = ff;
    double[] ret = new double[3];
    ret[0] = a2c; ret[1] = a1c; ret[2] = a0c;
    return ret;
  }

  /**
   * The root of the interpolating quadratic nearest 0, 2*a0c/a1c/(1+sqrt(d)). Negative d is
   * clamped so the square root stays real. Example: a2c=0, a1c=2, a0c=1 gives d=1 and a step of
   * 2/2/2 = 0.5.
   */
  private static double solveq(double[] quadr) {
    double a2c = quadr[0];
    double a1c = quadr[1];
    double a0c = quadr[2];
    // solved inline to reduce object creation
    double d = 1. + 4.*a2c*a0c/(a1c*a1c);

    if (d < 0) {
        if (verbose > 0) System.out.println("negative discriminant d=" + d);
        d = 0.;
    }
    return 2.*a0c/a1c/  (1+Math.sqrt(d));

  }

  // step to take from xj toward the root in range j
  private double oneiterz(int j, double xj) {
    double[] found = fff(j, xj);
    // A zero step makes iters see no change and stop at the pole.
    if (found == null)  return 0.;   // as we hit pole.
    double[] quadr = null;
    if (j == 0) quadr = quadratic(found, poles[0], xj);
    else if  (j == n) quadr = quadratic(found, poles[n-1], xj);
    else quadr = quadratic(found, poles[j-1], poles[j], xj);

    double z = solveq(quadr);
    return z;
  }

  // have  abstracted oneiterz so we can additively iterate like usual.
  private double oneiter(int j, double xj) {
    double z = oneiterz(j, xj);
    return xj - z;
  }

  /**
   * Stops on an exact fixed point or on a relative change below 1e-12. After 100 iterations it
   * returns the last estimate anyway, with no failure signal beyond the verbose message.
   */
  private double iters(int jroot,   double xj_init) {
      double  xjplus1 = Double.NEGATIVE_INFINITY;
      double relativity;
      double xj = xj_init;
      for (int iteration_count = 0; iteration_count < maxiters; iteration_count++) {
        if (verbose > 10) System.out.println("==== i=" + iteration_count + " j=" + jroot + " xj=" + xj);

        xjplus1 = oneiter(jroot, xj);
        if (xjplus1 == xj) return xjplus1;
        relativity = xjplus1 - xj;
        if (xj != 0.) relativity = relativity / xj;  // absolute change at zero
        if (relativity < EPSILON_rel &&  relativity > - EPSILON_rel) return xjplus1;
        xj = xjplus1;
      }
      if (verbose > 5) System.out.println("failed to converge for j=" + jroot);
      return  xjplus1;
  }

  // sum of b2
  private void compute_normb2() {
      // normb2 < 0 means not yet computed. Since every b2 is positive, the sum is positive once
      // set.
      double r = 0.;
      for (double i: b2) r += i;
      normb2 = r;
  }

  /**
   * SS(p)^2 is the discriminant of the quadratic you get by lumping all of normb2 at pole p:
   * normb2/(p-x) + rho*x - gamma = 0.
   */
  private double SS(double x) {
    if (normb2 < 0) compute_normb2();
    double z = gamma - rho*x;
    return Math.sqrt(z*z + 4.*rho*normb2);
  }
 
  /**
   * The smaller root of that lumped quadratic, at the smallest pole. With rho = 0 it is last -
   * normb2/gamma, e.g. last=10, normb2=2, gamma=1 gives 8.
   */
  private double initial_guess_less_than() {
    if (nonnegative) return -1;
    if (normb2 < 0) compute_normb2();
    double last = poles[n-1];
    if (rho == 0.) return last - normb2/gamma;
    return (gamma + last*rho - SS(last))/(2.*rho);
  }

  /**
   * The larger lumped root at the largest pole. With rho = 0 this range is only searched when
   * gamma < 0, so first - normb2/gamma lies above the pole.
   */
  private double initial_guess_more_than() {
    if (normb2 < 0) compute_normb2();
    double first = poles[0];
    if (rho == 0.) return first - normb2/gamma;
    return (gamma + first*rho + SS(first))/(2.*rho);
  }

  private double initial_guess(double xj, double xjp1) {
    return (xj + xjp1)/2.;
  }

  // starting point for range j: above the largest pole, below the smallest,
  //  or midway between two poles
  private  double initial_guess(int j) {
    // Inner ranges start at the midpoint between their two poles.
    if (j == 0) return initial_guess_more_than();
    if (j == n) return initial_guess_less_than();
    return initial_guess(poles[j-1], poles[j]);
  }

   private Double within_range(int j) {
	double xjplus1;
        double xj_init = initial_guess(j);
        xjplus1 = iters(j, xj_init);
	return xjplus1;
   }



  // ****** interface routines

  public Gragg1(double rho, double gamma, double b2[], double a[], boolean nonnegative, int verbose1) {
    this(rho, gamma, b2, a, nonnegative, verbose1, null);
  }

   /**
    * rho must be >= 0, poles strictly decreasing, and b2 positive and the same length. The arrays
    * are stored by reference, not copied.
    */
   public Gragg1(double rho1, double gamma1, double b2a[], double polesa[], boolean nonnegative, int verbose1, double[] rootshat) {
	if (rho1 < 0) Errors.errexit("d=" + rho1 + " must be nonnegative in Gragg");
	rho = rho1;
	gamma = gamma1;

	int n1 = polesa.length;
	if (b2a.length != n1) Errors.errexit("a and b2 are not same length");
	for (int i = 1; i < n1; i++) if (polesa[i-1] <= polesa[i] ) Errors.errexit("a isn't monotonically decreasing");
	poles = polesa;

	for (int j = 0; j < n1; j++) {
		if (b2a[j] <= 0) Errors.errexit("b2[" + j + "]=" + b2a[j] + " isn't positive");
	}
        this.b2 = b2a;

	n = n1;

	pending = new PriorityQueue<Double>(Collections.reverseOrder());

        if (rootshat != null) {
	        for(double r: rootshat) {
		    pending.add(r);
                }
        }
	// verbose is static, so each construction changes it for all instances.
	verbose = verbose1;

	pointer = (rho == 0. && !(gamma < 0.)) ? 1 : 0;
	    // when rho is zero, there is a root above the largest pole only if gamma < 0.

	last_pointer = (rho == 0. && !(gamma > 0.)) ? n - 1 : n;
	    // when rho is zero, there is a root below the smallest pole only if gamma > 0.

    this.nonnegative = nonnegative;
   }

   /**
    * Returns roots largest first, merged with the supplied ones, then null when exhausted. A
    * pending value above range_max(pointer) exceeds every root still unsearched, so it can be
    * released before searching.
    */
   public Double next() {

      // first case:   there are no more to get from the pole range
      if (pointer > last_pointer)
            {return pending.poll();}

      // then, still popping off of the pole range

      Double head = pending.peek();   // "current"
      double r_max =  range_max(pointer);
      if (head != null && r_max < head) {
    	          return pending.poll();
      }

      // still need to look at the pointerth range

      Double r = within_range(pointer);
      // Each recursive call advances pointer, so the recursion depth is at most the number of
      // ranges.
      pointer++;
      pending.add(r);
      return next();

    }

  public double[] values() {
    ArrayList<Double> al = new ArrayList<Double>();
    Double d;
    while ((d = next()) != null) al.add(d);
    int n = al.size();
    double[] darr = new double[n];
    for (int i = 0; i < n; i++) darr[i] = al.get(i);
    return darr;
  }

  /**
   * Returns fewer than k values if next() runs out first.
   */
  public double[] k_largest(int k) {
    ArrayList<Double> al = new ArrayList<Double>();
    Double d;
    for (int i = 0; i < k; i++) {
        d = next();
        if (d == null) break;
        al.add(d);
    }
    int n = al.size();
    double[] darr = new double[n];
    for (int i = 0; i < n; i++) darr[i] = al.get(i);
    return darr;
  }


  public static void main(String[] args) {
	double d = 0.;
	double gamma = 1.;
 	double a[] = {6.66117371460161E8,2.737101071354088E8,1.9772479991939455E8,1.0332495959979078E8,1.0051353000487551E8,6.121896945670561E7,5.475083728660906E7,4.3468754563970484E7,3.549875442132238E7,3.4562477672714226E7,2.9362218870017994E7,2.8257261218644857E7,2.293970749354615E7,1.804997382872742E7,1.5170027423465552E7,1.4209250124291575E7,1.2532630504322104E7,1.1711894915259026E7,9.392480936184518E6,9.095793637074266E6,7.996817918653111E6,7.325288495948241E6,7.075488326491328E6,6.002871563755021E6,5.638782093865912E6,5.053128463619834E6,4.993607661906446E6,4.580445683451146E6,4.363306990686481E6,3.8342583485640795E6,3.810676173659706E6,3.2112985248033954E6,3.0686580481967293E6,2.828404394634397E6,2.6329119402972762E6,2.5486763369828355E6,2.3025204905837392E6,2.1858022537879306E6,2.0911224590015095E6,2.074717507041994E6,1.8473055031065743E6,1.6909643070360972E6,1.6000697053384143E6,1.5375692595393828E6,1.4686467269449276E6,1.3863369275207804E6,1.321719514966065E6,1.2580135380805456E6,1.1946538243251946E6,840827.0330738218};
 	double b[] = {3.7753881049489135E8,1.8165142799073156E7,4.768482883244572E7,
                5.498619420174673E6,44188.16391978635,377829.48782504856,195965.4600806146,
                4716.205757946051,205611.73284673796,2.1622251568261273E6,410145.23695964424,
                4.326108551961556E6,939241.4491104932,3.923525690975949E6,424164.69486032304,
                53882.11519030782,531787.4138048813,1.8697577789330466E6,811.5229814950487,
                181651.78950545046,17691.96538691406,633.3040793304226,808473.392050428,
                51214.66565412536,7460.966675630027,51183.19005528991,334944.4499834835,
                263934.66860577604,696665.1136844974,32765.945871032156,25399.601371480538,
                40866.29777088389,641618.6344950433,3686.9533051040034,98043.54844922066,
                189746.88238343436,332287.48646569945,42517.01563470813,590307.4556283795,
                25009.250883935212,44053.538759181276,23297.405311077324,8297.579903484297,
                231455.18724270051,277050.8717122257,256133.60680966644,53554.83525403305,
                794.6918486470474,513.4472421510698,3.8337022682762356E6};


	Gragg1 gr = new Gragg1(d, gamma, b, a, false, 100);
	Double r;
        while ((r = gr.next()) != null) System.out.println("value is " + r);
  }
}
