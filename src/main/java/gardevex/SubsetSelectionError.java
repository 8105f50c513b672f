package gardevex;

import java.util.ArrayList;
import java.util.Arrays;

public class SubsetSelectionError {

    /**
     * Putting an all-ones feature first makes errors[1] the error left after the mean is removed.
     * The result then has I.length + 2 entries instead of I.length + 1.
     */
    public static double[] errors2 (int[] I,
                                    DataFile Xt,
                                    DataFile Yt,
                                    boolean SHOULD_FIRST_SUBTRACT_MEAN) {
        DataFileFeature[] fs = Xt.randomAccessFeatures (I);
        if (SHOULD_FIRST_SUBTRACT_MEAN) {
            int n = Xt.cols();
            int r = Xt.rows();
            // Yt's column count is checked only on this branch.
            if (Yt.cols() != n) {
                Errors.errexit ("incompatible Xt and Yt");
            }
            double[] ones = new double[n];
            Arrays.fill (ones, +1.0);
            SparseVector row = new SparseVector (ones);
            // all-ones feature:
            DataFileFeature f = new DataFileFeature (r, row);
            
            DataFileFeature[] fs2 = new DataFileFeature[fs.length + 1];
            // X2 = horizontal concatenation of the 1 vector to X:
            fs2[0] = f;
            for (int j = 0; j < fs.length; j++) {
                fs2[j+1] = fs[j];
            }
            return errors2 (fs2, Yt);
        }
        else {                        
            return errors2 (fs, Yt);
        }
    } // errors2 (int[] I, Xt, Yt)

    public static double[] errors2 (DataFileFeature[] fs, DataFile Yt) {
        SparseVector[] vs = new SparseVector [fs.length];
        for (int j = 0; j < fs.length; j++)  {
            vs[j] = fs[j].sparseVector();
        }
        return errors2 (vs, Yt);
    }

    /**
     * errors[j] is the squared norm of Yt minus its squared projections onto the first j
     * orthonormal directions, which are built from vs in order. Example: a single row (3, 4) with
     * vs = {(1, 0)} gives {25, 16}.
     */
    public static double[] errors2 (SparseVector[] vs, DataFile Yt) {
        int k = vs.length;
        ArrayList<double[]> Qt = new ArrayList<double[]>(k);
        for (int j = 0; j < k; j++) {
            HouseOrthoBasis.add (Qt, vs[j]);
        }
        double[][] Q1t = HouseFactored.Q1t (Qt, k);
        double[] errors = new double [k+1];
        double total_Yt2 = Yt.norm2();
        errors[0] = total_Yt2;
        for (int j = 1; j <= k; j++) {
            SparseVector qjt = new SparseVector (Q1t[j-1]);
            double sum = 0.0;
            SparseVector yi = null;
            // Every basis vector needs a full pass over Yt, so k vectors mean k passes. The rewind
            // after each pass is what lets the next one start from the first row.
            while ((yi = Yt.nextSparseVector()) != null) {
                    double fi = SparseVector.dot (yi, qjt);
                    sum += fi * fi;
            }
            Yt.rewind();
            total_Yt2 -= sum;
            errors[j] = total_Yt2;
        }
        return errors;
    } /* errors2 (SparseVector[] vs */

    public static double[] errors2 (String sparsity_option,
                                    double[][] Q1t,
                                    int[] I,
                                    DataFile Xt,
                                    DataFile Yt,
                                    int percent) {
        return errors2 (sparsity_option, 
                        Q1t,
                        Xt.randomAccessSparseVectors (I),
                        Yt, percent);
    }
    
    /** @param Q1t = optional set of previously Q1-basis-transposed vectors.
                     Allowed to be null for none.
        @param newbs = new vectors added to the basis.
        @param Yt = the matrix whose error is measured.
        @param percent = a progress line is printed every percent rows.
        @return double[Q1t.length + newbs.length + 1] = array of errors.
     */
    public static double[] errors2 (String sparsity_option,
                                    double[][] Q1t,
                                    SparseVector[] newbs,
                                    DataFile Yt,
                                    int percent) {
        ArrayList<double[]> rows = null;
        if (Q1t == null) {
            rows = new ArrayList<double[]>();
        }
        else {
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that add can grow.
            // Q1t itself is left unmodified, though its row arrays are shared.
            rows = new ArrayList<double[]> (Arrays.asList (Q1t));
        }
        for (SparseVector bi : newbs) {
            HouseOrthoBasis.add (rows, bi);
        }
        return errors2 (sparsity_option, rows, Yt, percent);
    }

    public static double[] errors2 (String sparsity_option,
                                    ArrayList<double[]> Q1t,
                                    DataFile Yt,
                                    int percent) {
        // Only "dense", in any letter case, selects the dense path; every other string selects the
        // sparse one.
        if (sparsity_option.equalsIgnoreCase ("dense")) {
            return errors2_dense (Q1t, Yt, percent);
        }
        else { 
            return errors2_sparse (Q1t, Yt, percent);
        }
    }

    public static double[] errors2_dense (ArrayList<double[]> Q1t,
                                          DataFile Yt,
                                          int percent) {
        // Null input gives an empty array, not k + 1 errors.
        if (Q1t == null || Yt == null) {
            return new double[0];
        }
        // The errors for a subset formed by a series
        // of additions are a function of the Q1 basis only.

        int k = Q1t.size();
        double[] es = new double[k+1];
        // for each row of Yt, dot the row against each basis vector
        // and subtract the squares from its norm.

        int r = Yt.rows();
        for (int i = 0; i < r; i++) {
            if (percent > 0) {
                // Progress is printed every percent rows as the share done; e.g. r = 1000 and
                // percent = 100 print 0%, 10%, ... 90%.
                if ((i % percent) == 0) {
                    System.out.printf ("%12.5e%%,", 100.0 * i/r);
                }
            }
            double[] errs = new double[k+1];
            SparseVector xi = Yt.nextSparseVector();
            // The norm must be taken before the next call, which overwrites xi.
            errs[0] = xi.norm2();
            double[] fs = HouseOrthoBasis.Qt_dot_x_destroy_x (Q1t, xi);
            for (int j = 0; j < k; j++) {
                double fij = fs[j];
                errs[j+1] = errs[j] - (fij * fij);
            }
            Linalg.increment (es, errs);
        } // for each row i in data set.
        // The progress line ends with a newline only when at least two marks were printed.
        if (percent > 0 && r > percent) {
            System.out.println();
        }
        // Rewinding lets the next call read Yt again.
        Yt.rewind();
        return es;
    } /* errors2_dense */
    
    /** Same errors as errors2_dense, computed with sparse dot
        products against the explicit Q1 basis vectors.
     */
    public static double[] errors2_sparse (ArrayList<double[]> Q1t,
                                           DataFile Yt,
                                           int percent) {
        if (Q1t == null || Yt == null) {
            return new double[0];
        }
        double[][] Q1 = HouseFactored.Q1t (Q1t);
        int k = Q1.length;
        double[] es = new double[k+1];
        // sparse dot product of each row of Yt against each basis vector.

        int r = Yt.rows();
        for (int i = 0; i < r; i++) {
            if (percent > 0) {
                if ((i % percent) == 0) {
                    System.out.printf ("%12.5e%%,", 100.0 * i/r);
                }
            }
            double[] errs = new double[k + 1];
            SparseVector xi = Yt.nextSparseVector();
            errs[0] = xi.norm2();
            for (int j = 0; j < k; j++) {            
                double hat_xij = SparseVector.dot (xi, Q1[j]);
                errs[j+1] = errs[j] - (hat_xij * hat_xij);
            }
            Linalg.increment (es, errs);
        } // for each row i in data set.
        if (percent > 0 && r > percent) {
            System.out.println();
        }
        Yt.rewind();
        return es; 
    } /* errors2_sparse */    

} // SubsetSelectionError
