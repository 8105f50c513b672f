/*
 * Computes the same moment sums as OptMoments, but the region's size comes from the mask hmap and
 * a pixel counts only where hmap is 0. The mask is read in region coordinates (x, y), while values
 * is read at (x + x0, y + y0).
 */
package gardevex;

public  class OptMomentsMasked {
    
    // ==========================================================================================
    //             ** moments of order total_degree_
    // ==========================================================================================

    private static double[][] opt( boolean total_degree_, int order, 
                                    double[][] values,
                                    int x0, int y0, int[][] hmap) {
        // Width and height start from the mask's size and are cut to the part of values that lies
        // beyond (x0, y0).
        int width = hmap.length;
        if (x0 + width > values.length) width = values.length - x0;
        int height = hmap[0].length;
        if (y0 + height > values[0].length) height = values[0].length - y0;

        double[][] m = new double[order+1][order+1];
        for (int p=0;p<=order;p++) {
            // Total degree limits q to order - p; max degree fills the whole (order+1)-square
            // matrix, indexed m[q][p].
            int order_p = total_degree_ ? order - p : order;
            double[] conv = new double[width];
            for (int y=0;y<height;y++) {
                double y_p = OptMath.power(y,p);
                for (int x=0;x<width;x++) {
                    // Zero marks an included pixel here, unlike OptMoments, where the mask value
                    // must equal a chosen one.
                    if (hmap[x][y]==0) 
                        conv[x] += y_p * values[x + x0][y + y0];
                }
            }
            for (int q=0;q<=order_p;q++) 
                for (int i=0;i<width;i++) 
                    m[q][p] += OptMath.power(i,q) * conv[i];
        }
        return m;
    }

    public static double[][] MomentsTotalDegree( int order,
                                                double[][] values, 
                                                int x0,  int y0, int[][] hmap) {
        return opt(true, order, values, x0, y0, hmap);
    }


    
    // ==========================================================================================
    //         ** moments of max( maxX_degree, maxY_degree )  
    // ==========================================================================================

    public static double[][] MomentsMaxDegree( int order,
                                                double[][] values, 
                                                int x0, int y0, int[][] hmap) {
        return opt(false, order, values, x0, y0, hmap);
    }

    // ========================================================================================
    //         **  moments as a 1-D array
    // ========================================================================================
                
    public static double[] moments( int order, 
                                    double[][] values, 
                                    int x0, int y0, int[][] hmap) {
        // The 1-D form is always built from the total-degree matrix.
        return Moments.D2toD1_totalDegree( opt(true, order, values, x0, y0, hmap) );
    }

}
