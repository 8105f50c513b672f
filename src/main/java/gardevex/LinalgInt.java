/*
 * Static helpers for int vectors, matrices and rank-3 arrays: slicing, concatenation, copying,
 * flattening, norms and distances, linear combinations, scaling, outer-product accumulation and
 * transposition. Overloads that take a target array first write into storage the caller owns and
 * sized, while the others allocate and return a new array. The two-argument addlin and increment
 * forms pass the same array as target and left operand, so the update happens in place. Norms and
 * distances add up int terms into a double result.
 */
package gardevex;

public class LinalgInt  {
    public static int head(int [] A) { return A[0]; }
    /**
     * Copies the first n entries into a new array; System.arraycopy throws if n exceeds A.length,
     * and n = 0 gives an empty array.
     */
    public static int[] head(int [] A, int n) {
        int [] t = new int[n]; System.arraycopy(A,0, t,0, t.length); return t;
    }

    public static int tail(int [] A) { return A[A.length-1]; }

    /**
     * Copies the last n entries, starting at A.length-n; for A = {1,2,3,4} and n = 2 the result is
     * {3,4}.
     */
    public static int[] tail(int [] A, int n) {
        int [] t = new int[n]; System.arraycopy(A, A.length-n, t,0, t.length); return t;
    }

    public static int [] concat(int [] A, int [] B) {
        int [] t = new int[A.length+B.length];
        System.arraycopy(A, 0, t, 0, A.length);
        System.arraycopy(B, 0, t, A.length, B.length);
        return t;
    }

    /**
     * Prepends a single value, so concat(7, {1,2}) gives {7,1,2}; the array overload below appends
     * instead.
     */
    public static int [] concat(int a, int [] B) {
        int [] t = new int[B.length+1];
        t[0] = a;
        System.arraycopy(B, 0, t, 1, B.length);
        return t;
    }

    public static int [] concat(int [] A, int b) {
        int [] t = new int[A.length+1];
        System.arraycopy(A, 0, t, 0, A.length);
        t[A.length] = b;
        return t;
    }

    /**
     * The target must be at least as long as A; only A.length entries are written and any extra
     * target entries keep their values.
     */
    public static void copy(int [] tA, int [] A) {System.arraycopy(A, 0, tA, 0, A.length);}
    public static int [] copy(int[] A) {
        if (A == null) return null;
        int [] tA = new int [A.length]; copy(tA, A);
        return tA;
    }

    public static void copy(int [][] tA, int [][] A) {for (int i=0; i<A.length; i++) {copy(tA[i], A[i]);}}
    /**
     * Every row is allocated with the length of row 0, so this expects a rectangular input; each
     * row is then filled by the one-dimensional copy.
     */
    public static int[][] copy(int [][] A) {
        if (A == null) return null;
        int [][] tA = new int [A.length][A[0].length]; copy(tA, A);
        return tA;
    }

    public static void copy(int [][][] tA, int [][][] A) {for (int i=0; i<A.length; i++) {copy(tA[i], A[i]);}}
    public static int[][][] copy(int [][][] A) {
        if (A == null) return null;
        // Sizes all slices from A[0] and A[0][0], so all slices must share those lengths.
        int [][][] tA = new int [A.length][A[0].length][A[0][0].length]; copy(tA, A);
        return tA;
    }

    public static int [] toOneDimensional(int [] A) { return copy(A); }
    /**
     * Flattens row by row and skips null rows: the first pass sums the lengths and the second
     * copies each row at the running offset, so {{1,2},null,{3}} becomes {1,2,3}.
     */
    public static int [] toOneDimensional(int [][] A) {
        if (A == null) return null;
        int size = 0; for (int i=0; i<A.length; i++) {if (A[i]!=null) {size+=A[i].length;}}
        int [] tA = new int [size];
        int displacement = 0;
        for (int i=0; i<A.length; i++) {
            if (A[i]!=null){System.arraycopy(A[i], 0, tA, displacement, A[i].length); displacement+= A[i].length;}
        }
        return tA;
    }
    public static int [] toOneDimensional(int [][][] A) {
        if (A == null) return null;
        // The same two passes as the matrix form, skipping null slices at either level, so the
        // output length is the total length of all non-null innermost arrays.
        int size = 0; for (int i=0; i<A.length; i++) {if (A[i]!=null) {for (int j=0; j<A[i].length; j++) {if (A[i][j]!=null) {size+=A[i][j].length;} }}}
        int [] tA = new int [size];
        int displacement = 0;
        for (int i=0; i<A.length; i++) {
            if (A[i]!=null){for (int j=0; j<A[i].length; j++) {if (A[i][j]!=null) {System.arraycopy(A[i][j], 0, tA, displacement, A[i][j].length); displacement+= A[i][j].length;}}}
        }
        return tA;
    }

    private static int sqr(int a) {return a*a;}

    /**
     * Returns the squared Euclidean norm; each square is formed in int by sqr and then added to
     * the double sum, so {3,4} gives 25.0 and norm gives 5.0.
     */
    public static double norm2(int [] A) {double sum = 0; for (int a:A) {sum+=sqr(a);} return sum;}
    public static double norm(int [] A) {return Math.sqrt(norm2(A));}

    public static double norm2(int [][] A) {
        // Takes the column count from row 0, so every row must be at least that long.
        int n = A.length; int m = A[0].length; double sum = 0.0;
        for(int i=0; i<n; i++)
        {for(int j=0; j<m; j++)
        {sum+=sqr(A[i][j]);}}
        return sum;
    }
    public static double norm(int [][] A) {return Math.sqrt(norm2(A));}

    /**
     * Loops over a.length, so b must be at least as long as a; each difference is squared in int
     * before being added.
     */
    public static double dist2(int [] a, int[] b) {
        double dist2 = 0.0; for (int i=0; i<a.length; i++) {dist2 += (a[i]-b[i])*(a[i]-b[i]);} return dist2;
    }
    public static double dist2(int [][] a, int[][] b) {
        double dist2 = 0; for (int i=0; i<a.length; i++) {dist2 += dist2(a[i], b[i]);} return dist2;
    }
    public static double dist2(int [][][] a, int[][][] b) {
        double dist2 = 0; for (int i=0; i<a.length; i++) {dist2 += dist2(a[i], b[i]);} return dist2;
    }

    /**
     * Writes tv = a + k*b element by element over tv.length; tv may be the same array as a because
     * each entry is read before it is written.
     */
    public static void addlin(int [] tv, int [] a, int k, int [] b) {
        int m = tv.length; for (int i = 0; i < m; i++) {tv[i] = a[i]+k*b[i];}
    }

    public static void addlin(int [] a, int k, int [] b) {addlin(a, a, k, b);}

    public static void addlin(int [][] tv, int [][] a, int k, int [][] b) {
        int m = tv.length; int n = tv[0].length;
        for (int i = 0; i < m; i++) {for (int j = 0; j < n; j++) {tv[i][j] = a[i][j]+k*b[i][j];}}
    }

    public static void addlin(int [][] a, int k, int [][] b) {addlin(a, a, k, b);}

    public static void addlin(int [][][] tv, int [][][] a, int k, int [][][] b) {
        int m = tv.length; int n = tv[0].length; int o = tv[0][0].length;
        for (int i = 0; i < m; i++) {for (int j = 0; j < n; j++) {for (int l = 0; l < o; l++) {tv[i][j][l] = a[i][j][l]+k*b[i][j][l];}}}
    }

    public static void addlin(int [][][] a, int k, int [][][] b) {addlin(a, a, k, b);}

    public static void increment(int [] tv, int [] a, int [] b) {
        int m = tv.length; for (int i = 0; i < m; i++) {tv[i] = a[i]+b[i];}
    }

    public static void increment(int [] a, int [] b) {increment(a, a, b);}

    public static void increment(int [][] tv, int [][] a, int [][] b) {
        int m = tv.length; int n = tv[0].length;
        for (int i = 0; i < m; i++) {for (int j = 0; j < n; j++) {tv[i][j] = a[i][j]+b[i][j];}}
    }

    public static void increment(int [][] a, int [][] b) {increment(a, a, b);}

    /**
     * Returns a new array and leaves v unchanged; a null input gives null, and the matrix and
     * rank-3 forms recurse row by row, so ragged shapes are kept.
     */
    public static int [] scale(int s, int[] v) { if(v==null) {return null;};
        int m = v.length;
        int [] sv = new int[m];
        for (int i = 0; i < m; i++) {sv[i] = s*v[i];}
        return sv;
    }
    public static int [][] scale(int s, int[][] M) { if(M==null) {return null;};
        int m = M.length;
        int [][] sM = new int[m][];
        for (int i = 0; i < m; i++) {sM[i] = scale(s,M[i]);}
        return sM;
    }
    public static int [][][] scale(int s, int[][][] M) {if(M==null) {return null;};
        int m = M.length;
        int [][][] sM = new int[m][][];
        for (int i = 0; i < m; i++) {sM[i] = scale(s,M[i]);}
        return sM;
    }

    /**
     * Modifies v in place, unlike scale, which allocates; null is ignored.
     */
    public static void scaleInplace(int s, int[] v) {if(v==null) {return;};
        for(int i=0; i<v.length; i++) {v[i]=s*v[i];}
    }
    public static void scaleInplace(int s, int[][] M) {if(M==null) {return;};
        for(int i=0; i<M.length; i++) {scaleInplace(s,M[i]);}
    }
    public static void scaleInplace(int s, int[][][] M) {if(M==null) {return;};
        for(int i=0; i<M.length; i++) {scaleInplace(s,M[i]);}
    }

    public static void negate(int [] v) {for (int i=0; i<v.length; i++) {v[i] = -(v[i]);}}
    public static void negate(int [][] M) {for (int i=0; i<M.length; i++) {negate(M[i]);}}
    public static void negate(int [][][] M) {for (int i=0; i<M.length; i++) {negate(M[i]);}}

    public static int [] diffvecs(int [] A, int [] B) {
        int n = A.length;
        int[] v = new int[n];
        for (int i = 0; i < n; i++) {v[i] = A[i]-B[i];}
        return v;
    }

    public static int [][] diffvecs(int [][] A, int [][] B) {
        int m = A.length; int n = A[0].length;
        int[][] M = new int[m][n];
        for (int i = 0; i < m; i++)
        {for (int j = 0; j < n; j++)
        {M[i][j] = A[i][j]-B[i][j];}}
        return M;
    }

    public static void zero(int [] v) {
        if(v==null) {return;};
        for (int i = 0; i < v.length; i++) {v[i] = 0;}
    }
    public static void zero(int [][] M) {
        if(M==null) {return;};
        for (int i = 0; i < M.length; i++) {zero(M[i]);}
    }
    public static void zero(int [][][] T) {
        if(T==null) {return;};
        for (int i = 0; i < T.length; i++) {zero(T[i]);}
    }

    /**
     * Adds the outer product v v^T to a square M, visiting only j <= i and mirroring each result
     * into M[j][i]; on the diagonal both refer to the same cell, so it is added once. For v =
     * {1,2}, M gains 1 at [0][0], 2 at [1][0] and [0][1], and 4 at [1][1].
     */
    public static void incrementOuter(int [][] M, int [] v) {
        for (int i = 0; i < M.length; i++) {
            for (int j = 0; j <= i; j++) {
                M[j][i] = (M[i][j] += v[i]*v[j]);
            }
        }
    }

    /**
     * Adds the general outer product a b^T, with loop bounds taken from M, so a and b must be at
     * least as long as M's two dimensions.
     */
    public static void incrementOuter(int [][] M, int [] a, int [] b) {
        for (int i = 0; i < M.length; i++) {
            for (int j = 0; j < M[0].length; j++) {M[i][j] += a[i]*b[j];}
        }
    }

    public static void incrementOuter(int [][][] M, int [][] a, int [] b) {
        for (int i = 0; i < M.length; i++) {
            for (int j = 0; j < M[0].length; j++)
            {for (int k = 0; k < M[0][0].length; k++)
            {M[i][j][k] += a[i][j]*b[k];}}}
    }

    public static void incrementOuter(int [][][] M, int [] a, int [][] b) {
        for (int i = 0; i < M.length; i++) {
            for (int j = 0; j < M[0].length; j++)
            {for (int k = 0; k < M[0][0].length; k++)
            {M[i][j][k] += a[i]*b[j][k];}}}
    }

    /**
     * Updates only the lower triangle including the diagonal; calling ReflectLower once after all
     * updates fills the upper triangle, so the result matches incrementOuter with less work per
     * update.
     */
    public static void incrementOuterLower(int [][] M, int [] v) {
        int n = v.length;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j <= i; j++) {M[i][j] += v[i]*v[j];}
        }
    }

    /**
     * Copies each strictly lower entry over its upper mirror; the diagonal is left untouched.
     */
    public static void ReflectLower(int [][] M) {
        int n = M.length;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < i; j++) {M[j][i] = M[i][j];}
        }
    }

    /**
     * M must already be A[0].length by A.length, because every A[i][j] is written to M[j][i].
     */
    public static void transpose(int [][] M, int [][] A) {
        int m = A.length; int n = A[0].length;
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {M[j][i] = A[i][j];}
        }
    }

    public static int[][] transpose(int [][] A) {if(A==null) {return null;};
        int [][] M = new int[A[0].length][A.length]; transpose(M, A);
        return M;
    }

    public static void transposeInplace(int [][] M) {
        // Only square matrices can be transposed in place; any other shape ends through
        // Errors.errexit.
        int n = M.length; if(M[0].length != n) {Errors.errexit("transposeInplace on non rectangualr matrice");}
        int temp;
        // Only pairs with j < i are swapped, so each off-diagonal pair is exchanged exactly once;
        // visiting every j would swap each pair twice and leave M unchanged.
        for (int i = 0; i < n; i++)
        {for (int j = 0; j <= i-1; j++)
        {temp = M[i][j]; M[i][j] = M[j][i]; M[j][i] = temp;}}
    }

    public static int[][] IdentityMatrix(int n) {
        int[][] M = new int[n][n];
        for (int i = 0; i < n; i++) {M[i][i] = 1;}
        return M;
    }

}
