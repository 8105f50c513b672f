/*
 * Transforms 1-D arrays of 2-D image moments laid out by total degree (index 0 the zeroth moment,
 * 1 and 2 first order in x and y, 3 to 5 second order xx, xy, yy, 6 to 9 third order) into related
 * forms: removing a scaled reference, shifting the origin, turning pixel sums into integrals over
 * unit cells, and rescaling. Each method returns a new array of the input length and writes
 * nothing into its inputs. In centralize, undiscretize, undiscretizeCentralize and scale, a length
 * between the counts 1, 3, 6 and 10 leaves the extra trailing entries at zero.
 */
package gardevex;

// Convertions between conventional expressions of Moments and Normalized Moments

class NormalMoments {

    /**
     * Subtracts from each entry of mulp the matching entry of moments scaled by k = mulp[0] /
     * moments[0], which makes entry 0 exactly zero; e.g. moments {2, 4} and mulp {6, 10} give k 3
     * and the result {0, -2}. A zero moments[0] returns all zeros rather than dividing by it.
     */
    public static double[] zeroMean(double moments[], double mulp[]) {

        int order_sq = mulp.length;
        // Both arrays are indexed together, so a length mismatch goes to Errors.errexit.
        if (moments.length != order_sq) Errors.errexit("incompatible dimensions in normalize");
        double[] result = new double[order_sq];
        double m00 = moments[0];
        if (m00 == 0.0) return result;
        double k = mulp[0] / m00;
        result[0] = 0.0;
        for (int i = 1; i<order_sq; i++) 
            result[i] = ((mulp[i] - k * moments[i]));
        return result;    
    }

    /**
     * Same subtraction as zeroMean, then divides by sqrt(var - mulp[0]^2 / moments[0]), the part
     * of var left after removing the reference; with moments {2, 4}, mulp {6, 10} and var 22 this
     * is sqrt(22 - 18) = 2, giving {0, -1}.
     */
    public static double[] zeroMeanUnitVar(double moments[], double var, double mulp[]) {
        int order_sq = mulp.length;
        if (moments.length != order_sq) Errors.errexit("incompatible dimensions in normalize");
        double[] result = new double[order_sq];
        double m00 = moments[0];
        double mu2 = mulp[0];
        if (m00 == 0.0) return result; // ? undefined ?
        double k = mu2 / m00;
        double var_0 = var - mu2 * k;
        // A remainder of zero or below has no real square root, so the all-zero result is returned
        // instead.
        if (var_0 <=0.0) return result;
        double k_var_individual = 1. / Math.sqrt(var_0);

        result[0] = 0.0;
        for (int i = 1; i<order_sq; i++) 
            result[i] = ((mulp[i] - k * moments[i])*k_var_individual);
        return result;
    }

    /**
     * Moves the origin of the moments to (x_, y_) by expanding each (x - x_)^p (y - y_)^q
     * binomially into the raw sums; e.g. m00 4, m_x 8 and m_xx 20 with x_ 2 give result[1] = 8 - 8
     * = 0 and result[3] = 20 + 16 - 32 = 4. The raw values are held in locals and result is a
     * separate array, so every formula uses the original input.
     */
    public static double[] centralize( double x_,double y_, double mulp[]) {

        int order_sq = mulp.length;
        double[] result = new double[order_sq];
        double m00;
        double m_x_;
        double m_y_;
        // Each nested test needs the full entry count of the next order: 1, 3, 6 and 10 entries
        // for orders 0 to 3.
        if (order_sq >=1) {
            m00 = mulp[0];
            result[0] = m00;
            if (order_sq >=3) {
                m_x_ = mulp[1];
                m_y_ = mulp[2];
                result[1] = m_x_ -  x_ * m00 ;
                result[2] = m_y_ -  y_ * m00;
                if (order_sq >=6) {
                    double m_xx_;
                    double m_xy_;
                    double m_yy_;
                    m_xx_ = mulp[3];
                    m_xy_ = mulp[4];
                    m_yy_ = mulp[5];
                    result[3] =  (m_xx_ + x_*x_*m00 - 2.0 * x_ * m_x_) ;
                    // The cross term follows from (x - x_)(y - y_) = xy - x_ y - y_ x + x_ y_.
                    result[4] =  (m_xy_ + x_ * y_ * m00 - x_ * m_y_ - y_ * m_x_);
                    result[5] =  (m_yy_ + y_ * y_ * m00 - 2.0 * y_ * m_y_);
                    if (order_sq >= 10) {
                        double m_xxx_;
                        double m_xxy_;
                        double m_xyy_;
                        double m_yyy_;
                        m_xxx_ = mulp[6];
                        m_xxy_ = mulp[7];
                        m_xyy_ = mulp[8];
                        m_yyy_ = mulp[9];
                        result[6] = (m_xxx_ + 3.0 * x_ * x_ * m_x_ - 3.0 * x_ * m_xx_ - x_*x_*x_*m00);
                        // Expansion of (x - x_)^2 (y - y_); the xyy entry below mirrors it with x
                        // and y swapped.
                        result[7] = (m_xxy_ + 2.0 * x_ * y_ * m_x_ + x_ * x_ * m_y_ -
                                 y_ * m_xx_ - 2.0 * x_ * m_xy_ - x_ * x_ * y_ * m00);  // order 3
                        result[8] = (m_xyy_ + 2.0 * x_ * y_ * m_y_ + y_ * y_ * m_x_ -
                                 x_ * m_yy_ - 2.0 * y_ * m_xy_ - x_ * y_ * y_ * m00);  // order 3
                        result[9] = (m_yyy_ + 3.0 * y_ * y_ * m_y_ - 3.0 * y_ * m_yy_ - y_*y_*y_*m00);
                        
                        if (order_sq >= 15) {
                            double m_xxxx_;
                            double m_xxxy_;
                            double m_xxyy_;
                            double m_xyyy_;
                            double m_yyyy_;
                            m_xxxx_ = mulp[10];
                            m_xxxy_ = mulp[11];
                            m_xxyy_ = mulp[12];
                            m_xyyy_ = mulp[13];
                            m_yyyy_ = mulp[14];
                            Errors.errexit(" order 4 not yet implemented");
                            if (order_sq >= 21) 
                              Errors.errexit(" cannot handle moments order > 4");
                        }
                    }
                }
            }
        }
        return result;    
    }

    /**
     * Treats each pixel at integer index i, j as spread evenly over the unit cell [i, i+1] x [j,
     * j+1], so each power is replaced by its integral over the cell: x becomes i + 1/2, x^2
     * becomes i^2 + i + 1/3, and xy becomes (i + 1/2)(j + 1/2). Summed over pixels, these
     * integrals become the combinations of raw moments built here.
     */
    public static double[] undiscretize( double mulp[]) {

        int order_sq = mulp.length;
        double[] result = new double[order_sq];
        double m00;
        if (order_sq >=1) {
            m00 = mulp[0];
            result[0] = m00;
            if (order_sq >=3) {
                double m_x_ = mulp[1];
                double m_y_ = mulp[2];
                result[1] = m_x_ +  m00 / 2.0;
                result[2] = m_y_ +  m00 / 2.0;
                if (order_sq >=6) {
                    double m_xx_ = mulp[3];
                    double m_xy_ = mulp[4];
                    double m_yy_ = mulp[5];
                    result[3] =  (m_xx_ + m_x_ + m00 / 3.0) ;
                    result[4] =  (m_xy_ + (m_x_ + m_y_)/2.0 + m00 / 4.0);
                    result[5] =  (m_yy_ + m_y_ + m00 / 3.0);
                    if (order_sq >= 10) {
                        double m_xxx_ = mulp[6];
                        double m_xxy_ = mulp[7];
                        double m_xyy_ = mulp[8];
                        double m_yyy_ = mulp[9];
                        // The integral of x^3 over [i, i+1] is i^3 + 3/2 i^2 + i + 1/4.
                        result[6] = (m_xxx_ + 3.0 / 2.0 * m_xx_ + m_x_ + m00 / 4.0);
                        // Expansion of (i^2 + i + 1/3)(j + 1/2), giving these six terms.
                        result[7] = (m_xxy_ + m_xx_/2.0 + m_xy_ + m_x_/2.0 + m_y_/3.0 + m00 / 6.0);  // order 3
                        result[8] = (m_xyy_ + m_yy_/2.0 + m_xy_ + m_y_/2.0 + m_x_/3.0 + m00 / 6.0);  // order 3
                        result[9] = (m_yyy_ + 3.0 / 2.0 * m_yy_ + m_y_ + m00 / 4.0);
                        
                        if (order_sq >= 15) {
                            double m_xxxx_ = mulp[10];
                            double m_xxxy_ = mulp[11];
                            double m_xxyy_ = mulp[12];
                            double m_xyyy_ = mulp[13];
                            double m_yyyy_ = mulp[14];
                            Errors.errexit(" order 4 not yet implemented");
                            if (order_sq >= 21) 
                              Errors.errexit(" cannot handle moments order > 4");
                        }
                    }
                }
            }
        }
        return result;    
    }

    /**
     * Combines undiscretize and centralize in one pass: each entry is the integral of (x - x_)^p
     * (y - y_)^q over the unit cells. For a single pixel of value 1 at index 0 with x_ 0.5,
     * result[1] is 0 and result[3] is 1/3 - 0.5 + 0.25 = 1/12, the spread of a uniform unit
     * interval about its centre.
     */
    public  static double[] undiscretizeCentralize( double x_,double y_, double mulp[]) {

        int order_sq = mulp.length;
        double[] result = new double[order_sq];
        double m00;
        if (order_sq >=1) {
            m00 = mulp[0];
            result[0] = m00;
            if (order_sq >=3) {
                // Powers of the centre are computed once and reused by the order-2 and order-3
                // formulas.
                double x_x_ = x_ * x_;
                double y_y_ = y_ * y_;
                double m_x_ = mulp[1];
                double m_y_ = mulp[2];
                result[1] = m_x_ +  m00 * (0.5 - x_) ;
                result[2] = m_y_ +  m00 * (0.5 - y_);
                if (order_sq >=6) {
                    double m_xx_ = mulp[3];
                    double m_xy_ = mulp[4];
                    double m_yy_ = mulp[5];
                    result[3] =  (m_xx_ + m_x_ * (1.0 - 2.0 * x_) + m00 * (1.0 / 3.0 - x_ + x_x_)) ;
                    result[4] =  (m_xy_ + m_y_ * (0.5 - x_) + m_x_ * (0.5 - y_) 
                                         + m00 * (2.0 * x_ - 1.0) * (2.0 * y_ - 1.0) / 4.0);
                    result[5] =  (m_yy_ + m_y_ * (1.0 - 2.0 * y_) + m00 * (1.0 / 3.0 - y_ + y_y_));
                    if (order_sq >= 10) {
                        double x_x_x_ = x_x_* x_;
                        double y_y_y_ = y_y_* y_;
                        double m_xxx_ = mulp[6];
                        double m_xxy_ = mulp[7];
                        double m_xyy_ = mulp[8];
                        double m_yyy_ = mulp[9];
                        result[6] = (m_xxx_ + m_xx_ * (1.5 - 3.0 * x_) + m_x_ * (1.0 - 3.0 * x_ + 3.0 * x_x_) 
                                        + m00 * (1.0 - 4.0 * x_ + 6.0 * x_x_ - 4.0 * x_x_x_) / 4.0);
                        result[7] = (m_xxy_ + m_xy_ * (1.0 - 2.0 * x_) + m_y_ * (1.0 / 3.0 - x_ + x_x_)  // order 3
                                            + m_xx_ * (0.5 - y_) + m_x_ * (2.0 * x_ - 1.0) * (2.0 * y_ - 1.0) / 2.0
                                            - m00 * (1.0 - 3.0 * x_ + 3.0 * x_x_) * (2.0 * y_ - 1.0) / 6.0);
                        result[8] = (m_xyy_ + m_yy_ * (0.5 - x_) + m_xy_ * (1.0 - 2.0 * y_) + m_y_ * (2.0 * x_ - 1.0)  // order 3
                                            * (2.0 * y_ - 1.0) / 2.0 + m_x_ * (1.0 / 3.0 - y_ + y_y_)
                                            - m00 * (2.0 * x_ - 1.0) * (1.0 - 3.0 * y_ + 3.0 * y_y_) / 6.0);
                        result[9] = (m_yyy_ + m_yy_ * (1.5 - 3.0 * y_) + m_y_ * (1.0 - 3.0 * y_ + 3.0 * y_y_) 
                                        + m00 * (1.0 - 4.0 * y_ + 6.0 * y_y_ - 4.0 * y_y_y_) / 4.0);
                        
                        if (order_sq >= 15) {
                            double m_xxxx_ = mulp[10];
                            double m_xxxy_ = mulp[11];
                            double m_xxyy_ = mulp[12];
                            double m_xyyy_ = mulp[13];
                            double m_yyyy_ = mulp[14];
                            Errors.errexit(" order 4 not yet implemented");
                            if (order_sq >= 21) 
                              Errors.errexit(" cannot handle moments order > 4");
                        }
                    }
                }
            }
        }
        return result;    
    }

    /**
     * Multiplies each entry of order n by k * L^n, as when values are scaled by k and lengths by
     * L; e.g. k 2 and L 3 scale m00 by 2, first order by 6 and second order by 18. Unlike the
     * other conversions, it also fills the order-4 entries 10 to 14.
     */
    public static double[] scale( double k, double L, double mulp[]) {

        int order_sq = mulp.length;
        double[] result = new double[order_sq];
        if (order_sq >=1) {
            result[0] = k * mulp[0];
            if (order_sq >=3) {
                // The factor gains one more L per order, so each power is built from the one
                // before.
                double kL = k * L;
                result[1] = kL * mulp[1] ;
                result[2] = kL * mulp[2] ;
                if (order_sq >=6) {
                    double k_L_sq = kL * L;
                    result[3] = k_L_sq * mulp[3] ;
                    result[4] = k_L_sq * mulp[4] ;
                    result[5] = k_L_sq * mulp[5] ;
                    if (order_sq >= 10) {
                        double k_L_cube = k_L_sq * L;
                        result[6] = k_L_cube * mulp[6] ;
                        result[7] = k_L_cube * mulp[7] ;  // order 3
                        result[8] = k_L_cube * mulp[8] ;
                        result[9] = k_L_cube * mulp[9] ;
                        if (order_sq >= 15) {
                            double k_L_4th = k_L_cube * L;
                            result[10] = k_L_4th * mulp[10] ;
                            result[11] = k_L_4th * mulp[11] ;
                            result[12] = k_L_4th * mulp[12] ;
                            result[13] = k_L_4th * mulp[13] ;
                            result[14] = k_L_4th * mulp[14] ;
                            if (order_sq >= 21) 
                              Errors.errexit(" cannot handle moments order > 4");
                        }
                    }
                }
            }
        }
        return result;    
    }

}
