package gardevex;

import java.util.ArrayList;

public class LinalgAList {

    // double matrix deal with arraylist of vectors

    public static void dot(double[][] XMV, double[][] M, ArrayList V) {
        // general dot for matrix, M and array list of vector, V

        int n_vec = V.size();

        // Fills XMV[i][ivec] with row i of M dotted with the ivec-th vector. XMV must be at least
        // M.length x V.size().
        for (int i = 0; i < M.length; i++) {
            double[] m = M[i];
            for (int ivec = 0; ivec < n_vec; ivec++) {
                double[] v = (double[]) V.get(ivec);
                XMV[i][ivec] = Linalg.dot(m, v);  // sum_k m_ik * v_k
            }
        }
    }

    public static double[][] dot(double[][] M, ArrayList V) {
        // general dot for matrix, M and array list of vector, V

        double[][] XMV = new double[M.length][V.size()];
        dot(XMV, M, V);
        return XMV;
    }

    /**
     * Only the first M[0].length entries of each vector are used, so every vector needs at least
     * that many. An empty V fails at get(0).
     */
    public static void dot_t(double[][] XVM, double[][] M, ArrayList V) {
        // dot for matrix, M and array list of vector, V, summing
        // over the first n_line entries of each vector

        int n_column = M.length;
        int n_line = M[0].length;
        int n_vec = V.size();  //number of vector loaded in this ArrayList V
        int n_col_vec = ((double[]) V.get(0)).length; // number of column in each vector in V

        for (int i=0;i < n_column;i++) {
            double [] m = M[i];
            for (int ivec = 0; ivec < n_vec; ivec++) {
                double sum = 0.0;
                for (int k = 0;k < n_line; k++) {
                    sum += m[k] * (((double[])V.get(ivec))[k]);  // m_ik * v_k
                }
                XVM[i][ivec] =  sum;
           }
        }
    }

    public static double[][] dot_t(double[][] M, ArrayList V) {
        // result has one row per row of M and one column per vector in V

        double[][] Mt = new double[M.length][V.size()];
        dot_t(Mt, M, V);
        return Mt;
    }

}
