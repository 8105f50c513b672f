/*
 * Gathers counts from one run and summarizes them across many runs. Static counters are bumped
 * through FLOP, LEAF, SPL, SHR, PTS and COORD. reset_counts zeroes them before a run, and
 * update_stats then records each counter's current value as one sample in the instance's running
 * statistics, which print_stats reports as mean, standard deviation, min and max. The counters and
 * N_data_pts are static, so every PerfStat instance reads and resets the same values.
 */
package gardevex;

//================================================ class performance statistics

public class PerfStat {

    // sampling statistics
    
    class SampStat {

    /**
     * Running sums of x and x^2 are enough for the mean and the population standard deviation
     * sqrt((sum2 - sum^2/n)/n); samples 2 and 4 give sum 6, sum2 20, mean 3 and deviation 1.
     */
    private int     n;
    private double  sum;
    private double  sum2;
    private double  minVal;
    private double  maxVal;
    
    public void reset() { 
        this.n = 0;
        this.sum2 = 0.0; 
        this.sum = 0.0;
        // Min and max start at the opposite extremes, so the first sample replaces both.
        this.minVal = Double.MAX_VALUE;
        this.maxVal = -Double.MAX_VALUE;
    }

    SampStat() { reset(); }
   
    public void add(double x) {
        n++;
        sum += x;
        sum2 += x*x;
        if (x < minVal) minVal = x;
        if (x > maxVal) maxVal = x;
    }
   
    public int noSamples() { return n; }
    /**
     * With no samples, n is 0 and both mean and stdDev come out NaN.
     */
    public double mean() { return sum/n; }
    public double stdDev() { return Math.sqrt( (sum2 - sum*sum/n) /n ); }
    public double min() { return minVal; }
    public double max() { return maxVal; }
    }

    private static int      N_data_pts = 0;
    
    private static int      N_visit_lfs = 0;
    private static int      N_visit_spl = 0;
    private static int      N_visit_shr = 0;
    private static int      N_visit_pts = 0;
    private static int      N_coord_hts = 0;
    private static int      N_float_ops = 0;
    
    private SampStat    visit_lfs = new SampStat();
    private SampStat    visit_spl = new SampStat();
    private SampStat    visit_shr = new SampStat();
    private SampStat    visit_pts = new SampStat();
    private SampStat    coord_hts = new SampStat();
    private SampStat    float_ops = new SampStat();
    private SampStat    average_err = new SampStat();
    private SampStat    rank_err = new SampStat();

    public static void FLOP(int n) { N_float_ops += n; }
    public static void LEAF(int n) { N_visit_lfs += n; }
    public static void SPL(int n) { N_visit_spl += n; }
    public static void SHR(int n) { N_visit_shr += n; }
    public static void PTS(int n) { N_visit_pts+= n; }
    public static void COORD(int n) { N_coord_hts += n; }
    
    public PerfStat(int N_dt_pts) { reset_stats(N_dt_pts); }

    public void reset_stats(int N_dt_pts) {
        // Setting N_data_pts here changes the per-point scaling that every instance uses when
        // printing.
        N_data_pts = N_dt_pts;
        visit_lfs.reset(); 
        visit_spl.reset(); 
        visit_shr.reset(); 
        visit_pts.reset();
        coord_hts.reset();
        float_ops.reset();
        average_err.reset();
        rank_err.reset();
    }
    
    public static void reset_counts() {
        N_visit_lfs = 0;
        N_visit_spl = 0;
        N_visit_shr = 0;
        N_visit_pts = 0;
        N_coord_hts = 0;
        N_float_ops = 0;
    }
    
    /**
     * Call this after a run and before the next reset_counts; otherwise counts from several runs
     * merge into one sample.
     */
    public void update_stats() {
        visit_lfs.add(N_visit_lfs);
        visit_spl.add(N_visit_spl);
        visit_shr.add(N_visit_shr);
        visit_pts.add(N_visit_pts);
        coord_hts.add(N_coord_hts);
        float_ops.add(N_float_ops);
    }
    
    private void print_one_stat(String stat_name_,SampStat stat_,double scale) {
        System.out.print(stat_name_+"= [ ");
        System.out.print("         "+(stat_.mean()/scale)+" : ");
        System.out.print("         "+(stat_.stdDev()/scale)+" ]<");
        System.out.print("         "+(stat_.min()/scale)+" , ");
        System.out.println("         "+stat_.max()/scale+" >\n");
    }

    public void print_stats(boolean print_accuracy) {
        System.out.println("  Performance stats:  [      mean :    stddev ]<      min ,       max >\n");
        print_one_stat("    leaf_nodes       ",visit_lfs,1.0);
        print_one_stat("    splitting_nodes  ",visit_spl,1.0);
        print_one_stat("    shrinking_nodes  ",visit_shr,1.0);
        print_one_stat("    points_visited   ",visit_pts,1.0);
        // Coordinate hits are divided by N_data_pts to print a per-point figure, and
        // floating-point operations by 1000 to print thousands.
        print_one_stat("    coord_hits/pt    ",coord_hts,N_data_pts);
        print_one_stat("    floating_ops_(K) ",float_ops,1000.0);
        if (print_accuracy) {
            print_one_stat("    average_error    ",average_err,1.0);
            print_one_stat("    rank_error       ",rank_err,1.0);
        }
    }
}
