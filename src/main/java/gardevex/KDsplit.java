package gardevex;

import java.util.Arrays;

/**
 * The splitting rules of ANNinfo. Each permutes pidx[start..start+n-1] so that the first n_lo
 * points lie at or below the cut and the rest at or above it, with 0 < n_lo < n for n >= 2.
 */
public class KDsplit {
    static final double FS_ASPECT_RATIO = 3.0;  // fair split: no child side under 1/3 of the cell's

    public static CutInfo kdSplit(int splitter, double[][] pa, int[] pidx, int start, int n, double[][] bnds) {
        switch (splitter) {
        case ANNinfo.ANN_KD_STD:
            return median(pa, pidx, start, n, widestSpread(pa, pidx, start, n, bnds, 0));
        case ANNinfo.ANN_KD_MIDPT:
            return midpoint(pa, pidx, start, n, bnds, false);
        case ANNinfo.ANN_KD_FAIR:
            return fair(pa, pidx, start, n, bnds, false);
        case ANNinfo.ANN_KD_SL_MIDPT:
            return midpoint(pa, pidx, start, n, bnds, true);
        case ANNinfo.ANN_KD_SL_FAIR:
            return fair(pa, pidx, start, n, bnds, true);
        default:
            ANNinfo.annError("unknown splitting rule " + splitter, ANNinfo.ANNabort);
            return null;
        }
    }

    /** the dimension of largest point spread among those whose cell side is at least minSide */
    private static int widestSpread(double[][] pa, int[] pidx, int start, int n, double[][] bnds, double minSide) {
        double[][] tight = new double[bnds.length][2];
        KDutil.annEnclRect(pa, pidx, start, n, tight);
        int best = -1;
        for (int d = 0; d < bnds.length; d++) {
            if (bnds[d][ANNinfo.HI] - bnds[d][ANNinfo.LO] < minSide) continue;
            if (best < 0 || tight[d][ANNinfo.HI] - tight[d][ANNinfo.LO] > tight[best][ANNinfo.HI] - tight[best][ANNinfo.LO])
                best = d;
        }
        return best;
    }

    private static double longestSide(double[][] bnds) {
        double max = 0;
        for (double[] side : bnds) max = Math.max(max, side[ANNinfo.HI] - side[ANNinfo.LO]);
        return max;
    }

    /** sorts the points by coordinate d */
    private static void sort(final double[][] pa, int[] pidx, int start, int n, final int d) {
        Integer[] s = new Integer[n];
        for (int i = 0; i < n; i++) s[i] = pidx[start + i];
        Arrays.sort(s, (a, b) -> Double.compare(pa[a][d], pa[b][d]));
        for (int i = 0; i < n; i++) pidx[start + i] = s[i];
    }

    private static CutInfo median(double[][] pa, int[] pidx, int start, int n, int d) {
        sort(pa, pidx, start, n, d);
        return new CutInfo(d, pa[pidx[start + n/2]][d], n/2);
    }

    /**
     * cut at cv along d: points equal to cv go to either side to balance them. If one side is
     * empty, the cut slides to the nearest point, or else falls back to the median.
     */
    private static CutInfo cut(double[][] pa, int[] pidx, int start, int n, int d, double cv, boolean slide) {
        sort(pa, pidx, start, n, d);
        int below = 0, atOrBelow = 0;
        for (int i = start; i < start + n; i++) {
            if (pa[pidx[i]][d] < cv) below++;
            if (pa[pidx[i]][d] <= cv) atOrBelow++;
        }
        int n_lo = Math.max(below, Math.min(n/2, atOrBelow));
        if (n_lo > 0 && n_lo < n) return new CutInfo(d, cv, n_lo);
        if (!slide) return median(pa, pidx, start, n, d);
        return cut(pa, pidx, start, n, d, pa[pidx[n_lo == 0 ? start : start + n - 1]][d], false);
    }

    private static CutInfo midpoint(double[][] pa, int[] pidx, int start, int n, double[][] bnds, boolean slide) {
        int d = widestSpread(pa, pidx, start, n, bnds, longestSide(bnds));
        return cut(pa, pidx, start, n, d, (bnds[d][ANNinfo.LO] + bnds[d][ANNinfo.HI]) / 2, slide);
    }

    /** the median along the widest spread among the long sides, kept to the middle third of the side */
    private static CutInfo fair(double[][] pa, int[] pidx, int start, int n, double[][] bnds, boolean slide) {
        int d = widestSpread(pa, pidx, start, n, bnds, longestSide(bnds) / FS_ASPECT_RATIO);
        sort(pa, pidx, start, n, d);
        double lo = bnds[d][ANNinfo.LO], len = bnds[d][ANNinfo.HI] - lo;
        double cv = Math.min(Math.max(pa[pidx[start + n/2]][d], lo + len / FS_ASPECT_RATIO), lo + len - len / FS_ASPECT_RATIO);
        return cut(pa, pidx, start, n, d, cv, slide);
    }
}
