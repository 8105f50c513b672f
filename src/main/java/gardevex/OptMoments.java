/*
 * Computes raw 2-D moments, the sum of x^q y^p * value over a rectangle of a grid, with x and y
 * counted from the corner (x0, y0). The private opt does the summing. The public overloads choose
 * a total-degree or max-degree shape, an optional mask, and either the matrix or the 1-D array
 * made by Moments.D2toD1_totalDegree.
 */
package gardevex;

public  class OptMoments {
    
    // ==========================================================================================
    //             ** moments of order total_degree_
    // ==========================================================================================

    private static double[][] opt( boolean total_degree_, int order, 
                                    double[][] values,
                                    int x0, int width, int y0, int height,
                                    int[][] hmap_, int hmap_active) {
        // Clamps the rectangle to the array edges, so a region running past the far edge is cut
        // short instead of being indexed out of bounds.
        if (x0 + width > values.length) width = values.length - x0;
        if (y0 + height > values[0].length) height = values[0].length - y0;

        double[][] m = new double[order+1][order+1];
        // For each y-degree p, first collapses every column to a y^p-weighted sum, then weights
        // those column sums by x^q; this needs one pass over the pixels per p instead of one per
        // (q, p) pair. The result is indexed m[q][p], x-degree first.
        for (int p=0;p<=order;p++) {
            // With total degree, q stops at order - p, so entries with q + p above order stay
            // zero; otherwise every q up to order is filled.
            int order_p = total_degree_ ? order - p : order;
            double[] conv = new double[width];
            for (int y=0;y<height;y++) {
                // power returns 1 for exponent 0 even at y = 0, so the corner row counts toward
                // the p = 0 sums.
                double y_p = OptMath.power(y,p);
                for (int x=0;x<width;x++) {
                    int gx = x+x0;
                    int gy = y+y0;
                    // A null mask takes every pixel; otherwise a pixel counts only if its mask
                    // value, read at grid coordinates, equals hmap_active.
                    if (hmap_==null || hmap_[gx][gy] == hmap_active) 
                        conv[x] += y_p * values[gx][gy];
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
                                                int x0, int width, int y0, int height, 
                                                int[][] hmap_, int hmap_active) {
        return opt(true, order, values, x0, width, y0, height, hmap_, hmap_active);
    }

    public static double[][] MomentsTotalDegree( int order, 
                                                double[][] values, 
                                                int x0, int width, int y0, int height) {
        return MomentsTotalDegree( order, values, x0, width, y0, height, null, 0);
    }                                              

    
    // ==========================================================================================
    //         ** moments of max( maxX_degree, maxY_degree )  
    // ==========================================================================================

    public static double[][] MomentsMaxDegree( int maxXY_degree, 
                                                double[][] values, 
                                                int x0, int width, int y0, int height) {
        return MomentsMaxDegree(maxXY_degree,values,x0,width,y0,height,null,0);
    }
    
    public static double[][] MomentsMaxDegree( int order,
                                                double[][] values, 
                                                int x0, int width, int y0, int height, 
                                                int[][] hmap_, int hmap_active) {
        return opt(false, order, values, x0, width, y0, height, hmap_, hmap_active);
    }

    // ========================================================================================
    //         **  moments as a 1-D array
    // ========================================================================================
                
    public static double[] moments( int order, 
                                    double[][] values, 
                                    int x0, int width, int y0, int height,
                                    int[][] hmap_, int hmap_active) {
        return Moments.D2toD1_totalDegree( opt(true, order, values, x0, width, y0, height, hmap_, hmap_active) );
    }
                
    public static double[] moments( int order, 
                                    double[][] values, 
                                    int x0, int width, int y0, int height) {
        return moments( order, values, x0, width, y0, height, null, 0);
    }

    /**
     * Covers the whole grid and takes the height from values[0], so values needs at least one
     * column.
     */
    public static double[] moments( int order, double[][] values) {
        return moments( order, values, 0,values.length, 0,values[0].length);
    }

}
