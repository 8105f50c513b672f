package gardevex;

public class OrthHalfSpace {

    // attributes

    private int     cut_dim;
    private double  cut_value;
    private int     cut_sd;
    
    // methods

    public OrthHalfSpace(int cut_dim,double cut_value,int cut_sd) {
        this.cut_dim    = cut_dim;
        this.cut_value  = cut_value;
        this.cut_sd     = cut_sd;
    }
    
    public int cut_dim() {
        return cut_dim;
    }
    
    public double cut_value() {
        return cut_value;
    }
    
    public int cut_sd() {
        return cut_sd;
    }

    /**
     * cut_sd LO keeps p[cut_dim] >= cut_value and cut_sd HI keeps p[cut_dim] <= cut_value. The
     * boundary counts as inside, and any other cut_sd puts every point out.
     */
    public boolean out(final double[] p) {
        if ( (cut_sd == ANNinfo.LO) && ( p[cut_dim] >= cut_value ) ) return false;
        if ( (cut_sd == ANNinfo.HI) && ( p[cut_dim] <= cut_value ) ) return false;
        return true;
    }
    
    /**
     * Squared distance along cut_dim only, and 0 inside. For example, cut_value 2, cut_sd LO and
     * coordinate -1 give 9.
     */
    public double dist(final double[] p) {
        if (!out(p)) return 0.0;
        double x = p[cut_dim] - cut_value;
        return x*x; 
    }
}
