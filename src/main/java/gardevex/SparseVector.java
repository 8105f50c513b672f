/*
 * Stores a numeric vector either as a dense double array or as a map from index to value, and
 * supplies the linear algebra used on such vectors and on arrays or lists of them: dot products,
 * scaled additions, outer-product updates, orthogonalization, norms, printing and binary output.
 * One form is active at a time: x is null while the map S holds the data, and S is null once x
 * does. Several paths switch a sparse vector to dense when four times its entry count exceeds its
 * length, and most operations branch on which form each operand uses. The "tail" methods work on
 * the last ntail entries and line up two vectors of different lengths at their ends.
 */
package gardevex;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;

public class SparseVector {
   /**
    * Density factor: a vector of length 10 with 3 stored entries gives 3*4=12 > 10, so it is made
    * dense; with 2 entries, 8 is not above 10 and it stays sparse.
    */
   private int MULTIPLE = 4;

   /**
    * Logical length used while sparse; length() reads x.length instead once dense.
    */
   private int n = 0;
   /**
    * Index-to-value map for the sparse form, null when dense; a key mapped to 0 still counts as a
    * stored entry.
    */
   Hashtable<Integer,Double> S = null;
   /**
    * Dense values; null exactly when the vector is sparse, which isSparse() tests.
    */
   double[] x = null;

   /**
    * Shared test for whether a sparse entry count is too large for its length; maybeDensify
    * repeats the same comparison inline.
    */
   private boolean needtoDensify(int sparse_size, int dense_size){
      return sparse_size*MULTIPLE > dense_size;
   }

	public int length(){		
      if(x == null)
         return this.n;
      else
         return x.length;
	}	

	/**
	 * For a dense vector this is the full array length, not a count of nonzero values, so
	 * density() of a dense vector is 1 unless its length is zero.
	 */
	public int nonzeros() {
      if(S == null)
         return x.length;
      else
         return S.size();
	}
	public double density() { return (double)this.nonzeros() / this.length(); }
	/**
	 * Pools the counts over all vectors rather than averaging per-vector densities: lengths 10 and
	 * 10 with 1 and 5 entries give 6/20 = 0.3.
	 */
	public static double density(SparseVector[] A){
      long denom=0, num=0;
      for(int i=0; i < A.length; i++){
         SparseVector col = A[i];
         denom += col.length();
         num += col.nonzeros();
      }
      return (double)num/denom;
   }

   //Very dangerous!
   public double[] double_array_exposed(){
      // Returns the internal array itself, so writes through it change this vector; it is null
      // while the vector is sparse.
      return x;
   }
   /**
    * Returns a new array the caller may modify: a copy of x, or a fresh array of length n filled
    * from the map.
    */
   public double[] double_array(){
      if(x != null)
         return Linalg.copy(x);
      else return densify(S, n);
   }
   /**
    * One row per vector, each an independent dense copy; copy_to_matrix builds the same result.
    */
   public static double[][] double_array(SparseVector[] A){
      int n = A.length;
      double[][] M = new double[n][];
      for(int i=0; i < n; i++){
         M[i] = A[i].double_array();
      }
      return M;
   }

	/**
	 * Starts sparse and empty, so every entry reads as 0 until set.
	 */
	public SparseVector(int n) {
      this.n = n;
		S = new Hashtable<Integer,Double>();
	}
	/**
	 * Takes parallel index and value arrays; a repeated index keeps its last value, indices are
	 * not checked against the_n, and the result stays sparse whatever its density.
	 */
	public SparseVector(int[] Index, double[] Vals, int the_n){
      n = the_n;
      int nnz = Index.length;
      this.S = new Hashtable<Integer,Double>(nnz);
      for(int i=0; i < nnz; i++){
         S.put(Index[i], Vals[i]);
      }
   }
   public SparseVector(ArrayList<Integer> Index, ArrayList<Double> Vals, int the_n){
      n = the_n;
      int nnz = Index.size();
      this.S = new Hashtable<Integer,Double>(nnz);
      for(int i=0; i < nnz; i++){
         S.put(Index.get(i), Vals.get(i));
      }
   }
   /**
    * Wraps the given array without copying, so later changes to x show through this vector.
    */
   public SparseVector(double[] x)                          {this(x, false);}
   public SparseVector(ArrayList<Double> ARx)               {this(toArray(ARx));}
   /**
    * With sparsify set, keeps only entries whose magnitude is strictly above threshold; threshold
    * 0.1 on {0.05, 0.5, 0, 0, 0, 0, 0, 0, 0, 0} keeps only index 1, and 1*4 is not above 10, so
    * the vector stays sparse. If too many entries survive, the map is dropped and the vector keeps
    * x itself, uncopied.
    */
   public SparseVector(double[] x, boolean sparsify, double threshold){
      this.n = x.length;
      if(sparsify){
         S = new Hashtable<Integer,Double>();
         for(int i=0; i < this.n; i++){
            double xi = x[i];
            if(xi > threshold || xi < -threshold)
               S.put(i, xi);
         }
         if(needtoDensify(S.size(), n))
            S = null;
      }
      // S is still null here when sparsify is false, so the unsparsified case also ends by storing
      // x.
      if(S == null){
         this.n = x.length;
         this.x = x;
      }
	}
   public SparseVector(ArrayList<Double> ARx, boolean sparsify, double threshold){
      this(toArray(ARx), sparsify, threshold);
   }
   /**
    * Builds through a temporary with threshold 0, which keeps every nonzero entry, then takes over
    * its fields; x is shared, not copied.
    */
   public SparseVector(double[] x, boolean sparsify){
      SparseVector sv = new SparseVector(x, sparsify, 0);
      this.n = sv.n;
      this.x = sv.x;
      this.S = sv.S;
   }
   public SparseVector(ArrayList<Double> ARx, boolean sparsify){
      this(toArray(ARx), sparsify);
   }
   /**
    * Sparse only, since it reads S directly; returns {int[] keys, double[] values} as parallel
    * arrays in the map's iteration order, which is not sorted.
    */
   public Object[] keys_values(){
      int nnz = S.size();
      int[] keys = new int[nnz];
      double[] vals = new double[nnz];
      int i=0;
      for(int k : S.keySet()){
         double v = S.get(k);
         keys[i] = k;
         vals[i] = v;
         i++;
      }
      return new Object[]{keys, vals};
   }

   public boolean isSparse(){
      return x == null;
   }

   /**
    * Makes rows empty sparse vectors of length cols, usable as accumulators for addlin or
    * incrementOuter.
    */
   public static ArrayList<SparseVector> arraylist(int rows, int cols){
      ArrayList<SparseVector> ret = new ArrayList<SparseVector>(rows);
      for(int i=0; i < rows; i++){
         ret.add(new SparseVector(cols));
      }
      return ret;
   }
   /**
    * Drops entries whose magnitude is at most epsilon, then picks the form by the four-times rule.
    * A dense vector is rebuilt through the sparsifying constructor, so if it stays dense it keeps
    * the same x array.
    */
   public void aggressiveSparsifyDensify(double epsilon){
      if(this.x != null){
         SparseVector sv = new SparseVector(this.x, true, epsilon);
         this.n = sv.n;
         this.x = sv.x;
         this.S = sv.S;
      } else {
         // Re-implement maybeDensify() due to double sparsification.
         int count = this.S.size();
         Hashtable<Integer,Double> Sparse =
            new Hashtable<Integer,Double>(count);
         for(int i : this.S.keySet()){
            double v = this.S.get(i);
            if(v > epsilon || v < -epsilon)
               Sparse.put(i, v);
         }
         // When the filtered count still calls for dense storage, densify() converts the map as it
         // currently stands, so S is not replaced by Sparse on this path.
         if(this.needtoDensify(Sparse.size(), this.n)){
            this.densify();
         } else if(Sparse.size() < count){
            this.S = Sparse;
         }
      }
   }
   public static void aggressiveSparsifyDensify(SparseVector[] A, double epsilon){
      for(int i=0; i < A.length; i++){
         A[i].aggressiveSparsifyDensify(epsilon);
      }
   }
   /**
    * Copy that keeps the form: the dense copy gets its own array and the sparse copy its own map,
    * with only the immutable boxed values shared.
    */
   public SparseVector copy(){
      SparseVector A = new SparseVector(this.n);
      if(this.x != null){
         A.x = Linalg.copy(this.x);
         A.S = null; // dense, as the original
      } else {
         A.S = new Hashtable<Integer,Double>(this.S);
      }
      return A;
   }
   public static SparseVector[] copy(SparseVector[] sA){
      SparseVector[] ret = new SparseVector[sA.length];
      for(int i=0; i < sA.length; i++){
         ret[i] = sA[i].copy();
      }
      return ret;
   }
   public static double[][] copy_to_matrix(SparseVector[] sA){
      double[][] A = new double[sA.length][];
      for(int i=0; i < sA.length; i++)
         A[i] = sA[i].double_array();
      return A;
   }

	/**
	 * Sparse only; clears both lists first, then fills them as parallel lists in map iteration
	 * order.
	 */
	public void unpack(ArrayList<Integer> Index, ArrayList<Double> Vals){
		Index.clear();
		Vals.clear();
      for(int i : this.S.keySet()){
         double val = this.S.get(i); 
         Index.add(i);
         Vals.add(val);
		}
	}

   /**
    * Only i >= n is checked here. In sparse form a value of 0 becomes a stored entry rather than
    * removing one; set_to_zero deletes instead.
    */
   public void set_one(int i, double v){
      if(i >= this.n)
         Errors.errexit("SparseVector index "+i+" out of range. n="+this.n);
      if(this.x != null)
         this.x[i] = v;
      else
         this.S.put(i, v); 
   }
   /**
    * Removing the key, rather than storing 0, keeps the entry count and thus the density test
    * accurate.
    */
   public void set_to_zero(int i){
      if(this.x != null)
         this.x[i] = 0;
      else
         this.S.remove(i); 
   }
   /**
    * Absent keys read as 0; sparse form makes no range check, so an index outside 0..n-1 also
    * returns 0 there.
    */
   public double valueAt(int i){
      if(this.x != null)
         return this.x[i];
      else {
         Integer I = i;
         if(this.S.containsKey(I))
            return this.S.get(I);
         else
            return 0;
      }
   }
	/**
	 * Converts to dense when stored entries times four exceed n, the same rule as needtoDensify;
	 * it never turns a dense vector back to sparse.
	 */
	public void maybeDensify(){
      if(this.x != null)
         return;
      if(this.S.size()*MULTIPLE > this.n)
         this.densify();
   }
   public static void maybeDensify(SparseVector[] A){
      for(int i=0; i < A.length; i++){
         A[i].maybeDensify();
      }
   }
   /**
    * Leaves n unchanged, so length() still reports the old length even if the vector was dense.
    */
   public void makeZeroVector(){
      this.x = null;
      this.S = new Hashtable<Integer, Double>();
   }
	/**
	 * Does nothing if already dense; afterwards S is null and x has length n.
	 */
	public void densify(){
      if(this.x != null)
         return;
      this.x = densify(S, n);
      this.S = null;
   }
   //This returns a dense array.
   private static double[] densify(Hashtable<Integer,Double> _S, int _n){
      // A key outside 0.._n-1 throws ArrayIndexOutOfBoundsException here; slots without a key stay
      // 0.
      double[] xx = new double[_n];
      for(int i : _S.keySet()){
         double v = _S.get(i);
         xx[i] = v;
      }
      return xx;
   }
   /**
    * Each row holds a single entry and stays sparse, since set_one never densifies.
    */
   public static SparseVector[] IdentityMatrix(int n){
      SparseVector[] ret = new SparseVector[n];
      for(int i=0; i < n; i++)
         ret[i] = new SparseVector(n);
      for(int i=0; i < n; i++)
         ret[i].set_one(i, 1);
      return ret;
   }
   public void println(){
      println("");
   }
	/**
	 * Dense vectors go to Mathematica.print; sparse ones print as {i->v, ...} in ascending index
	 * order through a sorted copy of the map.
	 */
	public void println(String header){
      if(header != null)
         System.out.print(header);
      if(x != null)
         Mathematica.print(x);
      else {
         // Print sorted.
         System.out.print("{");
         TreeMap<Integer,Double> S2 = new TreeMap<Integer,Double>(this.S);
         for(int i : S2.keySet()){
            double val = this.S.get(i);
            System.out.print(""+i+"->"+val+", ");
         }
         System.out.print("}");
      }
      System.out.println();
   }
   /**
    * Reads the column count from A[0], so A must hold at least one vector.
    */
   public static void println(String header, SparseVector[] A){	
      if(header != null)
         System.out.println(header);
      System.out.println("rows="+A.length+" cols="+A[0].length());
      System.out.println("{");
      for(int i=0; i < A.length; i++){
         A[i].println();
      }
      System.out.println("}");
   }
   public static void println(SparseVector[] A){
      SparseVector.println(null, A);
   }
   /**
    * Unlike the array version, prints no dimensions and puts the opening brace on the same line as
    * the first vector.
    */
   public static void println(String header, ArrayList<SparseVector> A){ 
      if(header != null)
         System.out.println(header);
      System.out.print("{");
      for(int i=0; i < A.size(); i++){
         A.get(i).println();
      }
      System.out.println("}");
   }
   public static void println(ArrayList<SparseVector> A){
      SparseVector.println(null, A);
   }

   public static void printlnMathematica(SparseVector[] A){	
      // Equivalent to Mathematica.println(double_array(A)),
      // but densifies a copy of each vector to read its x field directly.
      int rows = A.length;
      double[][] ret = new double[rows][];
      for(int i=0; i < rows; i++){
         SparseVector as = A[i].copy();
         as.densify();
         ret[i] = as.x;
      }
      Mathematica.println(ret);
   }
   public static void printlnMathematica(ArrayList<SparseVector> al){
      // Densify a copy so the original vector is left unchanged.
      int rows = al.size();
      double[][] ret = new double[rows][];
      for(int i=0; i < rows; i++){
         SparseVector as = al.get(i).copy();
         as.densify();
         ret[i] = as.x;
      }
      Mathematica.println(ret);
   }

	/**
	 * Returns the squared Euclidean norm: the sparse branch sums squares without a square root,
	 * and normalizeInplace takes the root itself.
	 */
	public double norm2(){
      if(this.x != null){
         return Linalg.norm2(this.x);
      } else {
         double ss = 0;
         for(int i : this.S.keySet()){
            double xi = this.S.get(i);
            ss += xi*xi;
         }
         return ss;
      }
	}
	//return ||sparse - dense||^2 
	public double dist2(double[] dense){
      if(this.x != null){
         return Linalg.dist2(this.x, dense);
      } else {
         //Compute norm2(dense) + sum_S x_i*(x_i - 2y_i)
         //The summation only intersects the non-zeros.
         double ss = Linalg.norm2(dense);
         // Example: sparse {0:3} against {1,2}: norm2 gives 5, then 3*(3-2*1)=3 is added, total 8,
         // matching (3-1)^2+(0-2)^2. Indices without a stored key need no work because their terms
         // are already in norm2(dense).
         for(int i : this.S.keySet()){
            double xi = this.S.get(i);
            ss += xi * (xi - 2*dense[i]);
         }
         return ss;
      }
	}
	/**
	 * Replacing values of existing keys changes no key, so the loop over the key set stays valid;
	 * scaling by 0 leaves zero-valued entries in the map.
	 */
	public void scaleInplace(double s){
      if(this.x != null)
         Linalg.scaleInplace(s, this.x);
      else {
         for(int i : this.S.keySet()){
            S.put(i, s*S.get(i));
         }
      }
   }
   /**
    * A squared norm below 1e-15 counts as zero: the vector is emptied into sparse form instead of
    * being divided by a near-zero root.
    */
   public void normalizeInplace(){
      double tol = 1e-15;
      double denom2 = this.norm2();
      if(denom2 < tol){
         this.makeZeroVector();
      } else {
         double denom = Math.sqrt(denom2);
         this.scaleInplace(1/denom);
      }
   }
   /**
    * The sparse branch reads v only at stored indices, so v must be longer than the largest key.
    */
   public static double dot(SparseVector u, double[] v){
      if(u.x != null){
         return Linalg.dot(u.x, v);
      } else {
         double ss = 0;
         for(int i : u.S.keySet()){
            ss += u.valueAt(i)*v[i];
         }
         return ss;
      }
   }
   /**
    * A dense operand is passed as an array so the loop runs over the other's map; with both
    * sparse, the arguments are swapped so the loop walks the smaller map, e.g. 2 keys against 100
    * costs 2 lookups.
    */
   public static double dot(SparseVector u, SparseVector v){
      if(u.x != null)
         return dot(v, u.x);
      else if(v.x != null)
         return dot(u, v.x);
      else if(u.S.size() > v.S.size())
         return dot(v, u);
      else {
         // Two sparse arrays.
         // Iterate across the smaller one.
         double ss = 0;
         for(int i : u.S.keySet()){
            if(v.S.containsKey(i))
               ss += u.valueAt(i)*v.valueAt(i);
         }
         return ss;
      }
   }
   /**
    * Entry i is U[i]·v, i.e. U times v with the vectors as rows.
    */
   public static double[] dot(SparseVector[] U, SparseVector v){
      int n = U.length;
      double[] UTv = new double[n];
      for(int i=0; i < n; i++){
         UTv[i] = dot(U[i], v);
      }
      return UTv;
   }
   public static double[] dot(double[][] U, SparseVector v){
      int n = U.length;
      double[] UTv = new double[n];
      for(int i=0; i < n; i++){
         UTv[i] = dot(v, U[i]);
      }
      return UTv;
   }
   /**
    * Returns U^T v with U's rows indexed by v: the sum over v's stored entries of v_i times row
    * U[i], of width U[0].length.
    */
   public static double[] t_dot(double[][] U, SparseVector v){
      if(!v.isSparse()){
         return Linalg.t_dot(U, v.x);
      } else {
         Object[] tmp = v.keys_values();
         int[] keys = (int[])tmp[0];
         double[] vals = (double[])tmp[1];
         //Compute sum_{ii} vals[ii]*U[keys[ii]];
         int d = U[0].length;
         double[] sum = new double[d];
         for(int ii=0; ii < keys.length; ii++){
            int i = keys[ii];
            Linalg.increment(sum, Linalg.scale(vals[ii], U[i]));
         }
         return sum;
      }
   }
   public static double[] dot(ArrayList<double[]> U, SparseVector v){
      int n = U.size();
      double[] UTv = new double[n];
      for(int i=0; i < n; i++){
         UTv[i] = dot(v, U.get(i));
      }
      return UTv;
   }
   public static double[] dot(SparseVector[] U, double[] v){
      int n = U.length;
      double[] Uv = new double[n];
      for(int i=0; i < n; i++){
         Uv[i] = dot(U[i], v);
      }
      return Uv;
   }
   //dot(UT,v)
   public static SparseVector t_dot(SparseVector[] U, double[] v){
      // Accumulates the sum of v[i]*U[i] into a sparse vector of U[0]'s length, which addlin may
      // turn dense as it fills; v needs at least U.length entries.
      int m = U.length;
      int n = U[0].length();
      SparseVector ret = new SparseVector(n);
      for(int i=0; i < m; i++){
         addlin(ret, v[i], U[i]);
      }
      return ret;
   }
   /**
    * Despite the t_ prefix, entry i is simply U[i]·v.
    */
   public static double[] t_dot(ArrayList<SparseVector> U, SparseVector v){
      int n = U.size();
      double[] UTv = new double[n];
      for(int i=0; i < n; i++){
         UTv[i] = dot(U.get(i), v);
      }
      return UTv;
   }
   //dot(U,v)
   public static SparseVector dot(ArrayList<SparseVector> U, double[] v){
      // Forms the combination sum v[i]*U[i] with the length of the first vector, so U must be
      // non-empty; orthogonalize uses this to rebuild the projection.
      int n = U.get(0).length();
      int m = U.size();
      SparseVector ret = new SparseVector(n);
      for(int i=0; i < m; i++){
         addlin(ret, v[i], U.get(i));
      }
      return ret;
   }
   // Compute c = Ad + v
   public static void increment(double[] c, double[] Ad, SparseVector v){
      // In sparse form only indices stored in v are written, so entries of c elsewhere keep their
      // old values rather than becoming Ad's; diffvecs and sum_rows pass c and Ad as the same
      // array.
      if(v.x != null) {
         Linalg.increment(c, Ad, v.x);
      } else {
         for(int i : v.S.keySet()){
            c[i] = Ad[i] + v.valueAt(i);
         }
      }
   }
   //Compute v-y
   public static double[] diffvecs(SparseVector v, double[] y){
      if(v.x != null)
         return Linalg.diffvecs(v.x, y);
      // Copies y so the caller's array is untouched, negates it to -y, then adds v in place; only
      // v's stored indices change because -y is already right elsewhere.
      double[] vy = Linalg.copy(y);
      Linalg.negate(vy);
      increment(vy, vy, v);
      return vy;
   }
   //dense += s*sparse
   public static void addlin(double[] dense, double s, SparseVector sparse){
      if(sparse.x != null)
         Linalg.addlin(dense, s, sparse.x);
      else {
         //Iterate only across non-zeros.
         for(int i : sparse.S.keySet()){
            dense[i] += s * sparse.valueAt(i);
         }
      }
   }
   //sparse1 += s*sparse2
   public static void addlin(SparseVector sparse1, double s, SparseVector sparse2){
      // Result form: a dense sparse1 stays dense, a dense sparse2 forces sparse1 dense, and two
      // sparse operands merge maps and may then densify. sparse2 is never modified.
      if(sparse1.x != null)
         addlin(sparse1.x, s, sparse2);
      else if(sparse2.x != null){
         sparse1.densify();
         Linalg.addlin(sparse1.x, s, sparse2.x);
      } else {
         //Iterate only across non-zeros.
         for(int i : sparse2.S.keySet()){
            // An existing index gets the sum, which stays stored even if it cancels to 0; a new
            // index gets s times the value.
            if(sparse1.S.containsKey(i)){
               double v = sparse1.valueAt(i) + s * sparse2.valueAt(i);
               sparse1.S.put(i, v);
            } else {
               double v = s * sparse2.valueAt(i);
               sparse1.S.put(i, v);
            }
         }
         // Rechecks density because the union of keys can cross the four-times threshold.
         sparse1.maybeDensify();
      }
   }

   //Since U is an array (not ArrayList), individual vectors must be
   //explicity set to zero if normalized!
   public static void normalizeInplace(SparseVector[] U){
      // A null array is ignored; each vector is normalized independently.
      if(U == null)
         return;
      for(SparseVector u : U)
         u.normalizeInplace();
   }
   //Orthogonalize u with respect to ArrayList Q. Assume Q is normalized.
   public static void orthogonalize(SparseVector u, ArrayList<SparseVector> Q){
      // Subtracts the projection: QTu holds each q·u, then Qqtu = sum of (q·u) q is taken from u.
      // With Q orthonormal the result is orthogonal to every q; a null or empty Q leaves u
      // unchanged.
      if(Q == null || Q.size() == 0)
         return;
      double[] QTu = t_dot(Q, u);
      // This could be very dense. Keep it dense. 
      SparseVector Qqtu = dot(Q, QTu);
      addlin(u, -1, Qqtu);
   }

   //C = X*U^T
   public static double[][] dot_t(double[][] X, SparseVector[] UT){
      // Entry [i][j] is X[i]·UT[j], giving an n-by-k dense result; each X row must cover UT[j]'s
      // indices.
      int n = X.length;
      int d = X[0].length;
      int k = UT.length;
      double[][] XU = new double[n][k];     //:Alloc:
      for(int i=0; i < n; i++){
         for(int j=0; j < k; j++){
            XU[i][j] = dot(UT[j], X[i]);
         }
      }
      return XU;
   }

   //Compute X * Xt
   public static double[][] XXt(SparseVector[] X){
      int n = X.length;
      double[][] cov = new double[n][n]; //:Alloc:
      for(int i=0; i < n; i++){
         // Only j <= i is computed and mirrored, since dot is symmetric; 3 vectors need 6 dot
         // products instead of 9.
         for(int j=0; j <= i; j++){
            double xi_dot_xj = dot(X[i],X[j]);
            cov[i][j] = xi_dot_xj;
            cov[j][i] = xi_dot_xj;
         }
      }
      return cov;
   }
   /**
    * If the residual after orthogonalization has squared norm below 1e-15, normalizeInplace
    * empties u instead of scaling it.
    */
   public static void orthonormalize(SparseVector u, ArrayList<SparseVector> Q){
      orthogonalize(u, Q);
      u.normalizeInplace();
   }
   /**
    * Adds a[i] times q to row i, i.e. A += a q^T; A needs at least a.length rows.
    */
   public static void incrementOuter(double[][] A, double[] a, SparseVector q){
      for(int i=0; i < a.length; i++)
         addlin(A[i], a[i], q);
   }
   /**
    * Same update on a list of vectors, whose forms may change as addlin densifies them.
    */
   public static void incrementOuter(ArrayList<SparseVector> A, double[] a, SparseVector q){
      for(int i=0; i < a.length; i++)
         addlin(A.get(i), a[i], q);
   }

   //A += q*b^T.
   public static void incrementOuter(double[][] A, SparseVector q, double[] b){
      // In sparse form only rows named by q's keys change, each gaining qi times all of b.
      if(!q.isSparse()){
         Linalg.incrementOuter(A, q.x, b);
      } else {
         Object[] tmp = q.keys_values();
         int[] keys = (int[])tmp[0];
         double[] vals = (double[])tmp[1];
         for(int ii=0; ii < keys.length; ii++){
            int i = keys[ii];
            double qi = vals[ii];
            for(int j=0; j < b.length; j++){
               A[i][j] += qi * b[j];
            }
         }
      }
   }
   //A += q*q^T.
   public static void incrementOuter(double[][] A, SparseVector q){
      // Sparse form adds qi*qj for every pair of stored indices, nnz squared updates touching only
      // those rows and columns.
      if(!q.isSparse()){
         Linalg.incrementOuter(A, q.x);
      } else {
         ArrayList<Integer> idx = new ArrayList<Integer>();
         ArrayList<Double> vals = new ArrayList<Double>();
         q.unpack(idx, vals);
         int qnz = idx.size();
         for(int ii=0; ii < qnz; ii++){
            int i = idx.get(ii);
            double qi = vals.get(ii);
            for(int jj=0; jj < qnz; jj++){
               int j = idx.get(jj);
               A[i][j] += qi*vals.get(jj);
            }
         }
      }
   }

   /**
    * Sum of squares of the last ntail entries of x.
    */
   private static double norm2_tail(int ntail,  double[]x){
      double s = 0;
      int offset = x.length - ntail;
      for(int i=offset; i < x.length; i++)
         s += x[i]*x[i];
      return s;
   }
   /**
    * Squared norm over the last ntail positions of the logical length; in sparse form only keys
    * from n-ntail up contribute.
    */
   public double norm2_tail(int ntail){
      if(this.x != null){
         return norm2_tail(ntail, this.x);
      } else {
         double s = 0;
         int offset = this.n - ntail;
         for(int i : this.S.keySet()){
            if(i >= offset){
               double xi = this.S.get(i);
               s += xi*xi;
            }
         }
         return s;
      }
   }
   /**
    * Scales the last ntail positions in place; entries before n-ntail are left as they are.
    */
   public void scaleInplace_tail(int ntail, double scale){
      int offset = this.n - ntail;
      if(this.x != null){
         for(int i=offset; i < this.n; i++)
            this.x[i] *= scale;
      } else {
         for(int i : this.S.keySet()){
            if(i >= offset){
               this.S.put(i, scale * this.S.get(i));
            }
         }
      }
   }
   /**
    * Dot product of the ends of u and v, aligned at their last entries; a dense operand, if any,
    * goes to the helpers as an array.
    */
   public static double dot_tail(int ntail, SparseVector u, SparseVector v){
      if(u.x != null)
         return dot_tail(ntail, u.x, v);
      else if(v.x != null)
         return dot_tail(ntail, v.x, u);
      else
         return dot_tail_sparse(ntail, u, v);
   }
   /**
    * Pairs the last ntail entries of dense with the last ntail of edense, which may be longer:
    * with lengths 5 and 8 and ntail 2, dense[3] and dense[4] meet edense[6] and edense[7].
    */
   public static double dot_tail(int ntail, double[] dense, double[] edense){
      int ndense = dense.length;
      int ntailroom = edense.length - ndense;
      int offset = ndense - ntail;
      double s = 0;
      for(int i=offset; i < ndense; i++)
         s += dense[i] * edense[i + ntailroom];
      return s;
   }
   /**
    * The tail is counted on esparse's length d and dense may be longer: stored key i pairs with
    * dense[i + dense.length - d].
    */
   public static double dot_tail(int ntail, double[] dense, SparseVector esparse){
      if(esparse.x != null)
         return dot_tail(ntail, dense, esparse.x);
      int d = esparse.length();
      int offset = dense.length - d;
      int imin = d - ntail;
      double s = 0;
      for(int i : esparse.S.keySet()){
         if(i >= imin)
            s += esparse.valueAt(i)*dense[offset+i];
      }
      return s;
   }
   /**
    * After the swap the first operand has no more nonzeros than the other; its tail keys are
    * looked up in the other at i + offset, offset being the difference of lengths.
    */
   private static double dot_tail_sparse(int ntail,SparseVector sparse, SparseVector esparse){
      if(esparse.nonzeros() < sparse.nonzeros())
         return dot_tail_sparse(ntail,esparse,sparse);
      int d = sparse.length();
      int esd = esparse.length();
      int offset = esd - d;
      int imin = d - ntail;
      double s = 0;
      for(int i : sparse.S.keySet()){
         if(i >= imin){
            int ii = i + offset;
            if(esparse.S.containsKey(ii))
               s += sparse.valueAt(i)*esparse.valueAt(ii);
         }
      }
      return s;
   }
   //dense += s*sparse
   public static void addlin_tail(int ntail, SparseVector dense, double s, SparseVector sparse){
      // Every path adds s times the end-aligned tail of sparse into the tail of dense, leaving
      // sparse itself unmodified.
      if(dense.x != null)
         addlin_tail(ntail, dense.x, s, sparse);
      else if(sparse.x != null)
         addlin_tail(ntail, dense, s, sparse.x);
      else
         addlin_tail_sparse(ntail, dense, s, sparse);
   }
   /**
    * Adds s times the last ntail of edense into the matching last ntail slots of dense, shifted by
    * diff, the difference of lengths.
    */
   public static void addlin_tail(int ntail, double[] dense, double s, double[] edense){
      int ndense = dense.length;
      int nedense = edense.length;
      int diff = ndense- nedense;
      for(int i=nedense-ntail; i < nedense; i++)
         dense[i + diff] += s*edense[i];
   }
   //Make dense fields of edense non-zero.
   public static void addlin_tail(int ntail, double[] edense, double s, SparseVector esparse){
      // Target is edense; only esparse keys from d-ntail up are added, each at position i +
      // (edense.length - d).
      if(esparse.x != null){
         addlin_tail(ntail, edense, s, esparse.x);
         return;
      }
      int ndense = edense.length;
      int d = esparse.length();
      int offset = ndense - d;
      for(int i : esparse.S.keySet()){
         if(i >= d-ntail){ // If sufficiently large.
            int ii = i + offset;
            double ei = esparse.valueAt(i);
            edense[ii] += s * ei;
         }
      }
   }
   //Make dense fields of edense non-zero.
   public static void addlin_tail(int ntail, SparseVector esparse, double s, double[] edense){
      // Target is esparse, which stays sparse here however full it gets, since no density check
      // follows.
      if(esparse.x != null){
         addlin_tail(ntail, esparse.x, s, edense);
         return;
      } 
      //Convert edense to sparse (ahem!).
      edense = Linalg.copy(edense);
      int d = esparse.length();
      int n = edense.length;
      int offset = d - n;
      // Example with s=1, esparse of length 6 holding {5:1.0}, edense {0,2,4} and ntail 2: offset
      // is 3, so key 5 becomes 1+4=5 and copy slot 2 is cleared; the next loop stores copy slot 1
      // as key 4 with value 2.
      for(int i : esparse.S.keySet()){
         if(i >= d-ntail){ // If sufficiently large.
            int ii = i - offset;
            double di = esparse.valueAt(i);
            double ei = edense[ii];
            edense[ii] = 0; //Set this to zero because it belongs to esparse.
            esparse.S.put(i, di + s * ei);
         }
      }
      //Add remaining elements.
      for(int ii=n-ntail; ii < edense.length; ii++){
         // Tail slots of the copy that are still nonzero have no key in esparse yet and become new
         // keys, scaled by s.
         double ei = edense[ii];
         if(ei != 0){
            int i = ii + offset;
            esparse.S.put(i, s * ei);
         }
      }
   }
   /**
    * Same two-pass merge on a copy of sparse: tail keys of dense absorb the matching value, which
    * is then set to 0 in the copy, and the second pass adds any nonzero tail values left in the
    * copy as new keys of dense.
    */
   private static void addlin_tail_sparse(int ntail, SparseVector dense, double s, SparseVector sparse){
      int d = dense.length();
      sparse = sparse.copy();
      int n = sparse.length();
      int offset = d - n;
      for(int i : dense.S.keySet()){
         if(i >= d-ntail){ // If sufficiently large.
            int ii = i - offset;
            double di = dense.valueAt(i);
            double ei = sparse.valueAt(ii);
            sparse.S.put(ii, 0.); //Set this to zero because it belongs to d.
            dense.S.put(i, di + s * ei);
         }
      }
      //Add remaining elements of the tail.
      for(int i : sparse.S.keySet()){
         double vi = sparse.valueAt(i);
         if(vi != 0 && i >= n-ntail){
            Integer ii = i + offset;
            dense.S.put(ii, s * vi);
         }
      }
   }


   /**
    * First K entries; in sparse form keys at or above K are ignored, and K beyond the length
    * leaves the extra slots 0.
    */
   public double[] head(int K){
      if(this.x != null)
         return Linalg.head(this.x, K);
      else {
         double[] y = new double[K];
         for(int i : this.S.keySet()){
            if(i < K)
               y[i] = this.S.get(i);
         }
         return y;
      }
   }
   /**
    * Writes one index-value record per entry through DataFileType.writeType: a dense vector writes
    * every index, zeros included, a sparse one only its stored keys in map order. Any exception
    * goes to Errors.errexit.
    */
   public void binaryWriteAsSparse(DataOutputStream outs, DataFileType datafile_type) {
      try {
         if(this.x != null){
            for (int i = 0; i < this.n; i++){
               double val = this.valueAt(i);
               DataFileType.writeType(outs, i, val, datafile_type);
            }
         } else {
            for(int idx : this.S.keySet()){
               double val = this.S.get(idx);
               DataFileType.writeType(outs, idx, val, datafile_type);
            }
         }
      } catch (Exception ex) {
         Errors.errexit(ex, "failed binaryWriteAsSparse");
      }
   }
   /**
    * Writes length() doubles with no header, from a dense copy so the vector itself is not
    * changed.
    */
   public void binaryWriteAsDOUBLEDense(DataOutputStream outs){
      double[] x = this.double_array();
      try {
         for(int i=0; i < x.length; i++){
            outs.writeDouble(x[i]);
         }
      } catch (Exception ex) {
         Errors.errexit(ex, "failed");
      }
   }
   /**
    * Unboxes each element; a null element throws NullPointerException.
    */
   private static double[] toArray(ArrayList<Double> lst){
      double[] ret = new double[lst.size()];
      for(int i=0; i < ret.length; i++)
         ret[i] = lst.get(i);
      return ret;
   }
   /**
    * Sparse form sums only stored values, absent entries adding 0.
    */
   public double sum_entries(){
      if(this.x != null){
         return Linalg.sum_entries(this.x);
      } else {
         double val = 0;
         for(int i : this.S.keySet()){
            val += this.S.get(i);
         }
         return val;
      }
   }

   /**
    * A null array gives null and an empty one a zero-length array; otherwise the width comes from
    * A[0] and every row is added in place into one accumulator.
    */
   public static double[] sum_rows(SparseVector[] A){
      if(A == null)
         return null;
      if(A.length == 0)
         return new double[0];
      int n = A[0].length();
      double[] xsum = new double[n];
      for(SparseVector row : A)
         increment(xsum, xsum, row);
      return xsum;
   }

   /**
    * Divides the column sums by the row count: rows {1,0} and {3,2} sum to {4,2} and average to
    * {2,1}. Null and empty inputs are returned as they come from sum_rows.
    */
   public static double[] mean_rows(SparseVector[] A){
      double[] xbar = sum_rows(A);  
      if(xbar == null)
         return xbar;
      int d = xbar.length;
      if(d == 0)
         return xbar;
      Linalg.scaleInplace(1/(double)A.length, xbar);
      return xbar;
   }





   /**
    * Builds Q from the columns of dQ by transposing it, wrapping each column as a dense vector
    * that shares the transposed row, then prints the list.
    */
   public static void main(String[] args){
      double[][] A0 = new double[][]{ {1,2}, {0,1}, {0,0}};
      double[][] A = new double[][]{ {1,2,1,0}, {0,1,1,0}, {0,0,0,1}};
      double[][] dQ = new double[][]{ {2,1,1,0}, {1,0,1,0}, {0,0,0,1}};
      int n = dQ.length;
      int k = dQ[0].length;

      double[][] dQT = Linalg.transpose(dQ);
      ArrayList<SparseVector> Q = new ArrayList<SparseVector>(k);
      for(int i=0; i < k; i++){
         Q.add(i, new SparseVector(dQT[i]));
      }
      SparseVector.println("Q=", Q);
   }
}
