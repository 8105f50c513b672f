package gardevex;

import java.util.Arrays;

/**
 * Finds the k-th smallest value by in-place partial partitioning of V, and can map it back to
 * positions in the 1-D, 2-D or 3-D array given to a constructor.
 */
public class KSmallest
{
  double [] origA1 = null;
  double [][] origA2 = null;
  double [][][] origA3 = null;

  double [] V = null;

  private 
  void SWAP( int a, int b)
  {
    double temp;

    temp = V[a];
    V[a] = V[b];
    V[b] = temp;
  }

  /**
   * k is 0-based here. Each pass fixes the pivot at its final position j and keeps only the side
   * that holds k, so V is left partly reordered.
   */
  private 
  double ksmallest(final int k, int l, int r)
  {
    /* Hoare: Partition the elements so that
       a[j] <= a[k], j<i, and a[j] >= a[k], j>i.
       After we are done with
       the partition stage we might have k<i, k=i, or k>i.
       l = left, r = right, i,j = scanning indices, k = pivot. 
       O'Neil/Hoare variant with switch for medians-of-3
       */
    int i, j;
    double ak;			/* a[k]           */

    while (true) {
      // Base case: one or two elements (none if r < l) are ordered directly.
      if (r <= l + 1) {		/* 2 elements left     */
	if (r == l + 1)
	if (V[r] < V[l])
	  SWAP(l, r);

	return V[k];
      }

      /* put the median of a[l], a[l+1], a[r] into a[l+1]
	 and a[l] <= a[l+1] <= a[r] */
      SWAP((l + r) / 2, l + 1);

      if (V[l + 1] > V[r])
	SWAP(l + 1, r);

      if (V[l] > V[r])
	SWAP(l, r);

      if (V[l + 1] > V[l])
	SWAP(l + 1, l);

      // After the three swaps, V[l+1] <= V[l] <= V[r] and the median sits in V[l]. V[r] stops the
      // upward scan and V[l+1] stops the downward scan, so neither scan leaves [l, r].
      i = l + 1;
      j = r;
      ak = V[l];

      while (true) {		/* Scan until i, j cross */
	while (V[++i] < ak);

	while (V[--j] > ak);

	if (j < i)
	  break;

	SWAP(i, j);
      }

      V[l] = V[j];		/* swap a[l] <--> a[j] */
      V[j] = ak;		/* pivot value         */

      // When j == k both branches apply, leaving r <= l + 1, and the next pass returns the pivot
      // now stored at V[k].
      if (j >= k)
	r = j - 1;		/* Right subroutine    */

      if (j <= k)
	l = i;			/* Left subroutine     */
    }
  }

  private
  double ksmallest(final int k)
  {
    // Converts the public 1-based k to the 0-based index used by the partitioning.
    return ksmallest(k-1, 0, V.length-1);
  }

  private
  int k_from_p(final double p)
  {
    final int n = V.length;

    if (p < 0 || p > 1.0)
      Errors.errprnt("p="+p+" out of [0,1] range in k_from_p");

    // Maps [0,1] onto ranks 1..n. For n=10 and p=0.5: 0.5*9+1 = 5.5, which rounds to rank 6. p=0
    // gives 1 and p=1 gives n.
    return (int) Math.round(p*(n-1)+1.0);
  }

  /**
   * This returns the indices (indices in original arrays
   * only used in the the constructors)
   * of the elements corresponding to the the p-th quantile.
   */
  public
  int [][] byFractionIndices(double p)
  {
    return byElementIndices(k_from_p(p));
  }

  /**
   * This returns the indices (indices in original arrays
   * only used in the the constructors)
   * of the k-th 1-based smallest element .
   */
  public
  int [][] byElementIndices(int k)
  {
    // Positions are only available when a constructor kept the original array. A direct 1-D
    // instance has none.
    if (origA1 != null)
      return byElementIndices(k, origA1);
    else if (origA2 != null)
      return byElementIndices(k, origA2);
    else if (origA3 != null)
      return byElementIndices(k, origA3);
    else
      Errors.errexit("cannot refer to orig array in byElementIndices");

    return null;
  }



  private
  int[][] byElementIndices(int k, double [] orig)
  {
    // Every value below kMin is taken first, then ties with kMin in index order until exactly k
    // are found. Results are in array order, not sorted by value.
    final double kMin = byElement(k);
    final int [][] t = new int[k][1];
    int index = 0;

    for (int i=0; i<orig.length; i++)
      if (orig[i] < kMin)
	t[index++][0] = i;

    for (int i=0; i<orig.length && index!=k; i++)
      if (orig[i] == kMin)
	t[index++][0] = i;

    if (index != k)
      Errors.errexit("impossible k="+k+" index="+index);

    return t;
  }

  private
  int[][] byElementIndices(int k, double [][] orig)
  {
    final double kMin = byElement(k);
    final int [][] t = new int[k][2];
    int index = 0;

    // Scans row by row using the length of row 0, so rows are assumed equal in length.
    for (int j=0; j<orig.length; j++)
      for (int i=0; i<orig[0].length; i++)
	if (orig[j][i] < kMin) {
	  t[index][0] = j;
	  t[index++][1] = i;
	}

    // The else belongs to the inner index check. Once k entries are filled, the labeled break
    // leaves both loops.
    nextj:
      for (int j=0; j<orig.length; j++)
	for (int i=0; i<orig[0].length; i++)
	  if (index == k)
	    break nextj;
    else
      if (orig[j][i] == kMin) {
	t[index][0] = j;
	t[index++][1] = i;
      }

    if (index != k)
      Errors.errexit("impossible k="+k+" index="+index);

    return t;
  }

  private
  int[][] byElementIndices(int k, double [][][] orig)
  {
    final double kMin = byElement(k);
    final int [][] t = new int[k][3];
    int index = 0;

    for (int i3=0; i3<orig.length; i3++)
      for (int i2=0; i2<orig[0].length; i2++)
	for (int i1=0; i1<orig[0][0].length; i1++)
	  if (orig[i3][i2][i1] < kMin) {
	    t[index][0] = i3;
	    t[index][1] = i2;
	    t[index++][2] = i1;
	  }

    nextj:
      for (int i3=0; i3<orig.length; i3++)
	for (int i2=0; i2<orig[0].length; i2++)
	  for (int i1=0; i1<orig[0][0].length; i1++)
	    if (index == k)
	      break nextj;
    else
      if (orig[i3][i2][i1] == kMin) {
	t[index][0] = i3;
	t[index][1] = i2;
	t[index++][2] = i1;
      }

    if (index != k)
      Errors.errexit("impossible k="+k+" index="+index);

    return t;
  }


  /**
   * @param direct if true, V itself is reordered during selection;
   *               otherwise V is kept as the original array and
   *               its one-dimensional form is used.
   */ 
  public 
  KSmallest(final double [] V, boolean direct) 
  {
    // With direct, the caller's array itself is reordered and no original is kept for index
    // lookup.
    if (direct)
      this.V = V;
    else {
      origA1 = V;
      this.V = Linalg.toOneDimensional(V);
    }
  }

  /**
   * Same as <t>KSmallest(V, false)</t>.
   */ 
  public 
  KSmallest(final double [] V) 
  {
    this(V, false);
  }

  /**
   * The array will be a copy of all the elements of the 2-dimensional array.
   */ 
  public 
  KSmallest(final double [][] A) 
  {
    // The delegated constructor runs with direct=true, which records no original, so the source
    // array is saved afterwards.
    this(Linalg.toOneDimensional(A),true);
    origA2 = A;
  }

  /**
   * The array will be a copy of all the elements of the 3-dimensional array.
   */ 
  public 
  KSmallest(final double [][][] A) 
  {
    this(Linalg.toOneDimensional(A),true);
    origA3 = A;
  }

  /**
   * Index is 1-based!!!
   * @param k This is a 1-based index (it is *not* a C-like 0-based index).
   */
  public
  double byElement(final int k)
  {
    if (k < 1 || k > V.length)
      Errors.errprnt("k value out of bounds in calling byElement");

    return ksmallest(k);
  }

  /**
   * @param p This is a 0-1 fraction number such as 0.65 (not 65.0).
   */
  public
  double byFraction(final double p)
  {
    return ksmallest(k_from_p(p));
  }

  public
  double [] V()
  {
    // Returns the working array, partly reordered by any earlier selection.
    return V;
  }

  /**
   * @param k This is a 1-based index.
   */ 
  public static 
  double element(final double [] V, final int k) 
  {
    return new KSmallest(V).byElement(k);
  }

  /**
   * @param p This is a 0-1 fraction number such as 0.65 (not 65.0).
   */ 
  public static 
  double element(final double [] V, final double p) 
  {
    return new KSmallest(V).byFraction(p);
  }

  /**
   * Convenience.
   */ 
  public static 
  int [] selection(final double [] V, final int k) 
  {
    final int [][] t = new KSmallest(V, false).byElementIndices(k);
    final int [] res = new int[t.length];

    for (int j=0; j<res.length; j++)
      res[j] = t[j][0];

    return res;
  }

  /**
   * Convenience.
   * @param p This is a 0-1 fraction number such as 0.65 (not 65.0).
   */ 
  public static 
  int [] selection(final double [] V, final double p) 
  {
    final int [][] t = new KSmallest(V, false).byFractionIndices(p);
    final int [] res = new int[t.length];

    for (int j=0; j<res.length; j++)
      res[j] = t[j][0];

    return res;
  }

  public static 
  int [] selectionLargest(final double [] V, final int k) 
  {
    // Negating a copy turns the k largest into the k smallest while leaving V unchanged.
    double[] copy = Linalg.copy(V);
    for (int i=0; i<V.length; i++)
      copy[i] = -copy[i];
    return selection(copy, k);
  }

  public static 
  int [] selectionLargest(final double [] V, final double p) 
  {
    final double[] copy = Linalg.copy(V);
    for (int i=0; i<V.length; i++)
      copy[i] = -copy[i];
    return selection(copy, p);
  }



  public static
  void main(String[] argv)
  {
    double [] V = {1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 0.0};
    
    Mathematica.println("V=",V);
    final double [] VS = Linalg.copy(V);
    Arrays.sort(VS);
    Mathematica.println("sorted V=",VS);

    // argv[0] must hold an integer k in 1..10.
    final int k = Integer.parseInt(argv[0]);

    System.out.println("k="+k);
    System.out.println("ksmallest="+KSmallest.element(V, k));
    Mathematica.println("selection=",KSmallest.selection(V, k));
    Mathematica.println("selection largest=",KSmallest.selectionLargest(V, k));
  }

}
