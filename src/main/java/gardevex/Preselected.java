/*
 * Builds an orthonormal basis from optional all-ones bias vectors and chosen rows of a data file,
 * and main prints its transpose from the command line. The public H overloads turn range strings
 * into selection arrays, and each overload hands its result to the next. The last overload
 * densifies the chosen sparse rows, places them after the bias vectors and passes the combined
 * list to HouseOrthoBasis. main reads and crops the file, resolves the pre-selection against
 * either the range strings or the file's own column numbering, and purges temporary files at the
 * end.
 */
package gardevex;

import java.util.ArrayList;
import java.util.Arrays;

public class Preselected {

    public static double[][] H(String randomBias,int D)
    {
        // With no data rows the basis spans only the bias vectors, and the result is null when
        // randomBias holds no yes entry.
        return house(biasVectors(randomBias,D));
    }

    public static double[][] H(String randomBias,String range_wh,String range_dims,DataFile Dt)
    {
        if (Dt == null)  Errors.errexit("Dt can't be null in Preselected");
        // Both ranges are resolved against the row count of Dt, so range_dims counts rows of Dt,
        // not its columns.
        int W = Dt.rows();
        int [] wh = RangeList.selection(range_wh,W);
        int [] dims = RangeList.selection(range_dims,W);
        return Preselected.H(randomBias,wh,dims,Dt);
    }

    public static double[][] H(String randomBias,int [] wh,int [] dims,DataFile Dt)
    {
        if (Dt == null)  Errors.errexit("Dt can't be null in Preselected");
        // sel holds positions within dims, which are rows of Dt; it is null when no entry of wh is
        // found there.
        int [] sel = Preselected.reduce_to_cols(wh,dims);
        return H(randomBias,sel,Dt);
    }

    public static double[][] H(String randomBias,int[] selection_plus_one, DataFile Dt) {
        // Each bias vector gets length D, the column count of Dt.
        int D = Dt.cols();
        // A null selection skips the data rows entirely, leaving only the bias vectors.
        SparseVector[] Bsv = (selection_plus_one == null) ? null :
        Dt.randomAccessSparseVectors(selection_plus_one);
        double[][] B = null;
        if (Bsv != null) {
            int L = Bsv.length;
            B = new double[L][];
            for (int i=0; i<L; i++) {
                B[i] = Bsv[i].double_array();
            }
        }
        // The bias vectors are placed before the data rows in the list passed on.
        return house(biasVectors(randomBias,D),B);
    }

    private static double[][] house(double[][] A, double[][] B) {
        // biasVectors returns an empty array rather than null, so for these callers A is at most
        // empty and only B can take a null branch.
        if (A == null) {
            return house(B);
        }
        if (B == null) {
            return house(A);
        }
        int LA = A.length;
        int LB = B.length;
        int L = LA + LB;
        // C holds the same row arrays as A and B, A's first.
        double[][] C = new double[L][];
        for (int i = 0; i < LA; i++) { C[i] = A[i]; }
        for (int i = 0; i < LB; i++) { C[LA + i] = B[i]; }
        return house(C);
    }

    private static double[][] house(double[][] A)
    {
        // An empty list gives null rather than an empty basis.
        if (A == null || A.length == 0)  return null;
        return HouseOrthoBasis.H_OrthoBasis_destroy_input(A).toArray(new double[0][]);
    }

    // Maps each entry of wh to its position in dims, scanning dims forward only.
    private static int[] reduce_to_cols(int[] wh,int[] dims)
    {
        ArrayList<Integer> al = new ArrayList(wh.length);
        // lastdim only moves forward, so wh must list its values in the order they appear in dims.
        // A value that is missing or out of order is dropped and leaves lastdim unchanged.
        // Example: wh={3,7}, dims={1,3,5,7} gives {1,3}, while wh={7,3} gives only {3}.
        for (int j=0,lastdim=0; j<wh.length; j++) {
            int d = wh[j];
            for (int k=lastdim; k<dims.length; k++) {
                if (dims[k] == d) {
                    al.add(k);
                    lastdim=k+1;
                    break;
                }
            }
        }
        int n = al.size();
        // A null result makes the caller fall back to the bias vectors alone.
        if (n == 0) return null;
        int[] v = new int[n];
        for (int i = 0; i < n; i++) { v[i] = al.get(i); }
        return v;
    }

    private static double[][] biasVectors(String randomBias,int D)
    {
        ArrayList<double[]> al = new ArrayList();
        // Each yes entry adds one all-ones vector, so two yes entries add two identical vectors;
        // no adds nothing, and any other token ends the program.
        for (String b: RangeList.splitToList(randomBias)) {
            if (b.equalsIgnoreCase("no")) {
            } else if (b.equalsIgnoreCase("yes")) {
                al.add(one(D));
            } else {
                Errors.errexit("unknown bias parameter " + b);
            }
        }
        return al.toArray(new double[0][]);
    }

    private static double[] one(int D)
    {
        double[] v = new double[D];
        Arrays.fill(v,1.0);
        return v;
    }

    public static void main(String[] argv)
    {
        ArrayList temporary_files = new ArrayList();
        try {
            StandardArgs Args = new StandardArgs();
            Args.add("help","flag","","Prints usage help");
            Args.add("X","String",null,"X.straight or Xt.transpose");
            Args.add("range_rows","String","0-end1","RangeList specifying rows of X.");
            Args.add("range_cols","String","0-end1","RangeList specifying columns of X.");
            Args.add("pre","String","null","RangeList specifying pre-selected columns");
            Args.add("bias","String","no","Add bias");
            Args.setArgs("Preselected",argv);
            String pre_s = Args.stringValue("pre");
            String range_wh_s = Args.stringValue("range_rows");
            String range_dims_s = Args.stringValue("range_cols");
            String X_s = Args.stringValue("X");
            String bias_s = Args.stringValue("bias");

            // Slot 0 is the cropped data file and slot 2 the kept column numbers; slot 1 is not
            // read here.
            Object[] X_and_sel = CropDataFile.read_transpose(X_s,range_wh_s,range_dims_s,temporary_files);
            DataFile Dt = (DataFile) X_and_sel[0];
            int[] PREsel = (int[]) X_and_sel[2];

            // -pre names columns of the file; PREsel lists the kept ones in the file's numbering
            // (null when all are kept), and the position of each in it is its row of Dt.
            double[][] Qt;
            if (PREsel == null) Qt = Preselected.H(bias_s,pre_s,range_dims_s,Dt);
            else {
                DataFile X = DataFile.create(Path.fix(X_s));
                // The pre range is resolved against the file's column count, which for a
                // transposed file is its row count.
                int cols = DataFile_cmdline.is_transpose(X_s) ? X.rows() : X.cols();
                Qt = Preselected.H(bias_s,RangeList.selection(pre_s,cols),PREsel,Dt);
            }
            Mathematica.println("Qt=",HouseFactored.Q1t(Qt));
        } finally {
            // Runs on exceptions as well as on normal return, removing the temporary files
            // recorded by read_transpose.
            DataFile.temporary_purge(temporary_files);
        }
    }
}
