/*
 * Builds prefix-sum tables of an image weighted by powers of the column and row, so that for any
 * axis-aligned rectangle the sums of value·col^p·row^q, for p+q up to the order (at most 4), come
 * from four table lookups. allocate sizes the tables from the order, load fills them in three
 * passes over the input, and the query methods read them back per cell, per rectangle, or for
 * every placement of a fixed-size window. Every moment vector uses one layout: grouped by total
 * degree p+q, with p falling within each group. The tables hold zeros until load runs.
 */
package gardevex;

public class IntegralImages {

final int MAXORDER = 4;
/**
 * Count of (p,q) pairs with p+q no more than the order, set by allocate; it is the length of each
 * moment vector these methods build.
 */
private int numberOfMoments = 0;
private int order = 0;
private int rows = 0;
private int cols = 0;
/**
 * After load, Ipq[row][col] is the sum of value·c^p·r^q over all pixels with r ≤ row and c ≤ col;
 * tables whose degree is above the order are never allocated and stay null.
 */
private double[][] I00 = null; 
private double[][] I10 = null; 
private double[][] I01 = null; 
private double[][] I20 = null; 
private double[][] I11 = null; 
private double[][] I02 = null; 
private double[][] I30 = null; 
private double[][] I21 = null; 
private double[][] I12 = null; 
private double[][] I03 = null; 
private double[][] I40 = null; 
private double[][] I31 = null; 
private double[][] I22 = null; 
private double[][] I13 = null; 
private double[][] I04 = null; 

/* ---  private ------------------------------------------------------- */

private void allocate(int inputOrder, int inputRows, int inputCols) {
    order = inputOrder;

    // An order above MAXORDER is handed to Errors.errexit, since no table beyond degree 4 exists.
    if (order > MAXORDER) {
        Errors.errexit("cannot handle moments order >" + MAXORDER);
    }

    // Triangular count: order 2 gives 3·4/2 = 6 entries (00,10,01,20,11,02), order 4 gives 15 and
    // order -1 gives 0.
    numberOfMoments = ((order + 1)*(order + 2)) / 2;

    rows = inputRows;
    cols = inputCols;

    // Each stage allocates the tables of one more total degree and stops once the order is
    // reached, so order -1 allocates nothing.
    if (order < 0) { 
        return;
    }

    I00 = new double[rows][cols]; 

    if (order < 1) { 
        return;
    }

    I10 = new double[rows][cols]; 
    I01 = new double[rows][cols]; 

    if (order < 2) { 
        return;
    }

    I20 = new double[rows][cols]; 
    I11 = new double[rows][cols]; 
    I02 = new double[rows][cols]; 

    if (order < 3) { 
        return;
    }

    I30 = new double[rows][cols]; 
    I21 = new double[rows][cols]; 
    I12 = new double[rows][cols]; 
    I03 = new double[rows][cols]; 

    if (order < 4) { 
        return;
    }

    I40 = new double[rows][cols]; 
    I31 = new double[rows][cols]; 
    I22 = new double[rows][cols]; 
    I13 = new double[rows][cols]; 
    I04 = new double[rows][cols]; 
}

/**
 * Inclusion–exclusion on a prefix-sum table: col and row name the column and row just before the
 * rectangle, cols and rows its last ones, so the result sums columns col+1..cols over rows
 * row+1..rows; all four indices must exist in the table.
 */
private double Moment(double[][] image, int col, int row, int cols, int rows) {
    return image[rows][cols]
           + image[row][col]
           - image[rows][col]
           - image[row][cols];
}

/*----------------------------------------------------------------------*
   Deals with the left and top edges of the image: where the row or
   column before the rectangle would be -1, that term is taken as zero.
   Does not check for possible errors in row numbers.

   In moments, first index is the x coordinate (col number);
   second index is the y coordinate (row number).
 *----------------------------------------------------------------------*/
private double Moment_maybe0(double[][] image, int col, int row, int cols, int rows) {
    double top = 0.0;      /* value of zero row and column */
    double left = 0.0;
    double middle = 0.0;

    // bottom covers everything up to the lower-right corner; left and top are the strips beside
    // and above the rectangle, and middle, subtracted twice through them, is added back once.
    double bottom = image[rows][cols];
    if (col > 0) {
        left = image[rows][col-1];
    }
    if (row > 0) {
        top = image[row-1][cols];
    }
    if ((col > 0) && (row > 0)) {
        middle = image[row-1][col-1];
    }

    // Example: for a 2×2 image of ones I00 is [[1,2],[2,4]], and the single cell
    // col=row=cols=rows=1 gives 4 + 1 - 2 - 2 = 1.
    return bottom + middle - left - top;
}

/**
 * Fresh all-zero vector of the current length, returned for rejected rectangles.
 */
private double[] zeroMoments() {
    return new double[numberOfMoments];
}
 
/*----------------------------------------------------------------------*
   First index is the row number; second index is the column number.
   Assume: a rectangle is specified with col >=0, row >=0,
   cols > col, rows > row, and those column and row are not past
   the ends of the image.  In moments, first index is the x coordinate
   (col number); second index is the y coordinate (row number).
*----------------------------------------------------------------------*/
private double[] Moments(int col, int row, int cols, int rows) {
    // Same staged layout as Moments_maybe0, but through Moment, which reads the row and column
    // before the rectangle directly, without edge handling.
    double[] result = new double[numberOfMoments];

    /* column and row minus one */
    int cm1 = col - 1; 
    int rm1 = row - 1; 

    // Each stage fills one more total degree of the shared layout and returns as soon as the order
    // is reached.
    if (order < 0) {
        return result;
    }

    result[0] = Moment(I00, cm1, rm1, cols, rows);

    if (order < 1) {
        return result;
    }

    result[1] = Moment(I10, cm1, rm1, cols, rows);
    result[2] = Moment(I01, cm1, rm1, cols, rows);

    if (order < 2) {
        return result;
    }

    result[3] = Moment(I20, cm1, rm1, cols, rows);
    result[4] = Moment(I11, cm1, rm1, cols, rows);
    result[5] = Moment(I02, cm1, rm1, cols, rows);

    if (order < 3) {
        return result;
    }

    result[6] = Moment(I30, cm1, rm1, cols, rows);
    result[7] = Moment(I21, cm1, rm1, cols, rows);
    result[8] = Moment(I12, cm1, rm1, cols, rows);
    result[9] = Moment(I03, cm1, rm1, cols, rows);

    if (order < 4) {
        return result;
    }

    result[10] = Moment(I40, cm1, rm1, cols, rows);
    result[11] = Moment(I31, cm1, rm1, cols, rows);
    result[12] = Moment(I22, cm1, rm1, cols, rows);
    result[13] = Moment(I13, cm1, rm1, cols, rows);
    result[14] = Moment(I04, cm1, rm1, cols, rows);

    return result;
}

/**
 * col and row are the rectangle's own first column and row; Moment_maybe0 treats the area above
 * row 0 or left of column 0 as zero, so rectangles touching the top or left edge are handled.
 */
private double[] Moments_maybe0(int col, int row, int cols, int rows) {
    double[] result = new double[numberOfMoments];

    if (order < 0) {
        return result;
    }

    result[0] = Moment_maybe0(I00, col, row, cols, rows);

    if (order < 1) {
        return result;
    }

    result[1] = Moment_maybe0(I10, col, row, cols, rows);
    result[2] = Moment_maybe0(I01, col, row, cols, rows);

    if (order < 2) {
        return result;
    }

    result[3] = Moment_maybe0(I20, col, row, cols, rows);
    result[4] = Moment_maybe0(I11, col, row, cols, rows);
    result[5] = Moment_maybe0(I02, col, row, cols, rows);

    if (order < 3) {
        return result;
    }

    result[6] = Moment_maybe0(I30, col, row, cols, rows);
    result[7] = Moment_maybe0(I21, col, row, cols, rows);
    result[8] = Moment_maybe0(I12, col, row, cols, rows);
    result[9] = Moment_maybe0(I03, col, row, cols, rows);

    if (order < 4) {
        return result;
    }

    result[10] = Moment_maybe0(I40, col, row, cols, rows);
    result[11] = Moment_maybe0(I31, col, row, cols, rows);
    result[12] = Moment_maybe0(I22, col, row, cols, rows);
    result[13] = Moment_maybe0(I13, col, row, cols, rows);
    result[14] = Moment_maybe0(I04, col, row, cols, rows);

    return result;
}

public int rows() {
    return rows;
}
public int cols() {
    return cols;
}
public int order() {
    return order;
}
public int numberOfMoments() {
    return numberOfMoments;
}

/**
 * Returns the tables themselves, not copies, in the shared layout, so writes through the result
 * change this object and every later query.
 */
public double[][][] getMoments() {
    double[][][] result = new double[numberOfMoments][][];
    if (order < 0) {
        return result;
    }

    result[0] = I00;

    if (order < 1) {
        return result;
    }

    result[1] = I10;
    result[2] = I01;

    if (order < 2) {
        return result;
    }

    result[3] = I20;
    result[4] = I11;
    result[5] = I02;

    if (order < 3) {
        return result;
    }

    result[6] = I30;
    result[7] = I21;
    result[8] = I12;
    result[9] = I03;

    if (order < 4) {
        return result;
    }

    result[10] = I40;
    result[11] = I31;
    result[12] = I22;
    result[13] = I13;
    result[14] = I04;

    return result;
}

/**
Returns the integral-image values at (col, row), indexed as:

Note I   00 10 01 20 11 02 30 21 12 03 40 31 22 13 04
index     0  1  2  3  4  5  6  7  8  9 10 11 12 13 14
*/

public double[] getMoments(int col, int row) {
    double[] result = new double[numberOfMoments];
    if (order < 0) {
        return result;
    }

    // One cell gives the moments of the rectangle from (0,0) to (col,row) inclusive; indices
    // outside the image throw ArrayIndexOutOfBoundsException.
    result[0] = I00[row][col];

    if (order < 1) {
        return result;
    }

    result[1] = I10[row][col];
    result[2] = I01[row][col];

    if (order < 2) {
        return result;
    }

    result[3] = I20[row][col];
    result[4] = I11[row][col];
    result[5] = I02[row][col];

    if (order < 3) {
        return result;
    }

    result[6] = I30[row][col];
    result[7] = I21[row][col];
    result[8] = I12[row][col];
    result[9] = I03[row][col];

    if (order < 4) {
        return result;
    }

    result[10] = I40[row][col];
    result[11] = I31[row][col];
    result[12] = I22[row][col];
    result[13] = I13[row][col];
    result[14] = I04[row][col];

    return result;
}

/* Returns zero moments for rectangles outside the image or empty. */
public double[] getMomentsRect(int col, int row, int cols, int rows) {
    // The parameters cols and rows are the rectangle's last column and row, inclusive, and shadow
    // the fields, which give the image size as this.cols and this.rows. Since col must be below
    // cols and row below rows, a one-column or one-row request returns zeros. Example: on a 10×10
    // image, (2,3,5,7) sums columns 2..5 over rows 3..7.
    if (
           (col < 0)
            || (row < 0)
            || (cols >= this.cols)
            || (rows >= this.rows)
            || (col >= cols)
            || (row >= rows)
           ) {
       return zeroMoments();
    }
    return Moments_maybe0( 
        col,
        row,
        cols,
        rows
    );
}

/**
 * Computes the moments of every placement of a fixed-size window that fits inside the image, each
 * indexed by the window's top-left corner.
 */
public double[][][] getImageMomentsRect(int rectangleWidth, int rectangleHeight) {

    // A zero or negative size is handed to Errors.errexit.
    if ((rectangleWidth <= 0) || (rectangleHeight <= 0)) {
        Errors.errexit("impossible values of width, height");
    }

    // Number of top-left positions: rows=5 and height 3 give rows 0,1,2, whose windows end at rows
    // 2,3,4. A height of rows+1 gives an empty result, and anything larger makes the size
    // negative, so array creation throws NegativeArraySizeException.
    int resultRows = rows - rectangleHeight + 1;
    int resultCols = cols - rectangleWidth + 1;
    double[][][] result = new double[resultRows][resultCols][];

    // dx and dy turn the top-left corner into the inclusive bottom-right one; width 1 gives dx=0,
    // so one-column windows are computed here, unlike in getMomentsRect.
    int dx = rectangleWidth - 1;
    int dy = rectangleHeight - 1;

    for (int row = 0; row < resultRows; row++) {
        for (int col = 0; col < resultCols; col++) {
            result[row][col] = Moments_maybe0( col, row, col + dx, row + dy);
        }
    }

    return result;
}

/*---------------------------------------------------------------------*
 Constructs an IntegralImages, allocating the arrays but not filling them.
 Order can be 0, 1, 2, 3, or 4.
 Need to call load() to fill the arrays.
 *---------------------------------------------------------------------*/

public IntegralImages(int order, int rows, int cols) {
    // Queries made before load return zero sums.
    allocate(order, rows, cols);
}

/*---------------------------------------------------------------------*
 Allocates and loads the IntegralImages.
 *---------------------------------------------------------------------*/

public IntegralImages(double[][] T2D, int order) {
    // Height comes from the outer length and width from the first row; the input is taken as
    // rectangular.
    if ((T2D == null) || (T2D[0] == null)) {
        Errors.errexit("problems with input to IntegralImages constructor");
    }
    allocate(order, T2D.length, T2D[0].length); 
    load(T2D);
}

/**
 * Same path as the double[][] constructor, for integer pixel data.
 */
public IntegralImages(int[][] T2I, int order) {
    if ((T2I == null) || (T2I[0] == null)) {
        Errors.errexit("problems with input to IntegralImages constructor");
    }
    allocate(order, T2I.length, T2I[0].length); 
    load(T2I);
}

/**
 * Builds the inclusive prefix sums in three passes: row 0 takes each pixel's weighted value, each
 * later row adds its weighted value to the entry above, and a last pass adds each entry's left
 * neighbour. Every cell is assigned before it is accumulated, so calling load again replaces the
 * old sums rather than adding to them.
 */
public void load(double[][] T2D) {
    // Only the first row's length is compared with cols.
    if ((T2D.length != rows) || (T2D[0].length != cols)) {
        Errors.errexit("incompatible T2D in IntegralImages.load()");
    }
    for (int col = 0; col < cols; col++) {
        // iS2, iS3 and iS4 are col squared, cubed and to the fourth power, built only up to the
        // order; the unused ones stay 0.
        double iS2 = 0;
        double iS3 = 0;
        double iS4 = 0;

        // The powers of col are doubles, so col^4 does not wrap past col 215 as an int would.
        if (order >= 2) {
            iS2 = col*col;
        }
        if (order >= 3) {
            iS3 = iS2*col;
        }
        if (order >= 4) {
            iS4 = iS3*col;
        }

        double seed = T2D[0][col];
        // Falling through from the order down to 0 fills every table of degree up to the order. In
        // row 0 every power of row is zero, so each table with a row factor starts at 0.0, while
        // I00 takes the raw value. Order -1 writes nothing.
        switch (order) {
        case 4:
            I40[0][col] = iS4*seed;
            I31[0][col] = 0.0;
            I22[0][col] = 0.0;
            I13[0][col] = 0.0;
            I04[0][col] = 0.0;
        case 3:
            I30[0][col] = iS3*seed;
            I21[0][col] = 0.0;
            I12[0][col] = 0.0;
            I03[0][col] = 0.0;
        case 2:
            I20[0][col] = iS2*seed;
            I11[0][col] = 0.0;
            I02[0][col] = 0.0;
        case 1:
            I10[0][col] = col*seed;
            I01[0][col] = 0.0;
        case 0:
            I00[0][col] = seed;
        case -1:
            break;
        }
    }

    for (int row = 1; row < rows; row++) {
        // Powers of row are fixed for the whole row, so they are computed once, outside the column
        // loop.
        double iT2 = 0;
        double iT3 = 0;
        double iT4 = 0;

        if (order >= 2) {
            iT2 = row*row;
        }
        if (order >= 3) {
            iT3 = iT2*row;
        }
        if (order >= 4) {
            iT4 = iT3*row;
        }

        for (int col = 0; col < cols; col++) {
            double iS2 = 0;
            double iS3 = 0;
            double iS4 = 0;

            if (order >= 2) {
                iS2 = col*col;
            }
            if (order >= 3) {
                iS3 = iS2*col;
            }
            if (order >= 4) {
                iS4 = iS3*col;
            }

            double seed = T2D[row][col];
            // Each table adds this pixel's value times col^p·row^q to the entry above (I31, for
            // example, adds col³·row·value), so after this loop Ipq[row][col] is the sum over rows
            // 0..row of column col alone.
            switch (order) {
            case 4:
                I40[row][col] =
                I40[row - 1][col]
                + iS4*seed ;
                I31[row][col] =
                I31[row - 1][col]
                + iS3*row*seed;
                I22[row][col] =
                I22[row - 1][col]
                + iS2*iT2*seed;
                I13[row][col] =
                I13[row - 1][col]
                + col*iT3*seed;
                I04[row][col] =
                I04[row - 1][col]
                + iT4*seed;
            case 3:
                I30[row][col] =
                I30[row - 1][col]
                + iS3*seed;
                I21[row][col] =
                I21[row - 1][col]
                + iS2*row*seed;
                I12[row][col] =
                I12[row - 1][col]
                + col*iT2*seed;
                I03[row][col] =
                I03[row - 1][col]
                + iT3*seed;
            case 2:
                I20[row][col] =
                I20[row - 1][col]
                + iS2*seed;
                I11[row][col] =
                I11[row - 1][col]
                + col*row*seed;
                I02[row][col] =
                I02[row - 1][col]
                + iT2*seed;
            case 1:
                I10[row][col] =
                I10[row - 1][col]
                + col*seed;
                I01[row][col] =
                I01[row - 1][col]
                + row*seed;
            case 0:
                I00[row][col] =
                I00[row - 1][col]
                + seed;
            case -1:
                break;
            }
        }
    }

    // Running sums along each row finish the prefix sums, and moving left to right means
    // I[row][col-1] already covers columns 0..col-1. Example, order 1 on [[1,2],[3,4]]: after the
    // column pass I00 is [[1,2],[4,6]] and I01 is [[0,0],[3,4]]; this pass makes them
    // [[1,3],[4,10]] and [[0,0],[3,7]], where 7 = 1·3 + 1·4.
    for (int col = 1; col < cols; col++) {
        for (int row = 0; row < rows; row++) {
            switch (order) {
            case 4:
                I40[row][col] += I40[row][col - 1];
                I31[row][col] += I31[row][col - 1];
                I22[row][col] += I22[row][col - 1];
                I13[row][col] += I13[row][col - 1];
                I04[row][col] += I04[row][col - 1];
            case 3:
                I30[row][col] += I30[row][col - 1];
                I21[row][col] += I21[row][col - 1];
                I12[row][col] += I12[row][col - 1];
                I03[row][col] += I03[row][col - 1];
            case 2:
                I20[row][col] += I20[row][col - 1];
                I11[row][col] += I11[row][col - 1];
                I02[row][col] += I02[row][col - 1];
            case 1:
                I10[row][col] += I10[row][col - 1];
                I01[row][col] += I01[row][col - 1];
            case 0:
                I00[row][col] += I00[row][col - 1];
            case -1:
                break;
            }
        }
    }
}

/* --- unpleasant duplication between double[][] and int[][] code above ---- */

public void load(int[][] T2I) {
    // Same three passes as load(double[][]), reading int pixels.
    if ((T2I.length != rows) || (T2I[0].length != cols)) {
        Errors.errexit("incompatible T2I in IntegralImages.load()");
    }
    for (int col = 0; col < cols; col++) {
        double iS2 = 0;
        double iS3 = 0;
        double iS4 = 0;

        if (order >= 2) {
            iS2 = col*col;
        }
        if (order >= 3) {
            iS3 = iS2*col;
        }
        if (order >= 4) {
            iS4 = iS3*col;
        }

        // seed is widened to double here, so no weight-times-seed product is computed in int.
        double seed = T2I[0][col];
        switch (order) {
        case 4:
            I40[0][col] = iS4*seed;
            I31[0][col] = 0.0;
            I22[0][col] = 0.0;
            I13[0][col] = 0.0;
            I04[0][col] = 0.0;
        case 3:
            I30[0][col] = iS3*seed;
            I21[0][col] = 0.0;
            I12[0][col] = 0.0;
            I03[0][col] = 0.0;
        case 2:
            I20[0][col] = iS2*seed;
            I11[0][col] = 0.0;
            I02[0][col] = 0.0;
        case 1:
            I10[0][col] = col*seed;
            I01[0][col] = 0.0;
        case 0:
            I00[0][col] = seed;
        case -1:
            break;
        }
    }
    for (int row = 1; row < rows; row++) {
        double iT2 = 0;
        double iT3 = 0;
        double iT4 = 0;

        if (order >= 2) {
            iT2 = row*row;
        }
        if (order >= 3) {
            iT3 = iT2*row;
        }
        if (order >= 4) {
            iT4 = iT3*row;
        }

        for (int col = 0; col < cols; col++) {
            double iS2 = 0;
            double iS3 = 0;
            double iS4 = 0;

            if (order >= 2) {
                iS2 = col*col;
            }
            if (order >= 3) {
                iS3 = iS2*col;
            }
            if (order >= 4) {
                iS4 = iS3*col;
            }
            double seed = T2I[row][col];

            switch (order) {
            case 4:
                I40[row][col] =
                I40[row - 1][col]
                + iS4*seed ;

                I31[row][col] =
                I31[row - 1][col]
                + iS3*row*seed;

                I22[row][col] =
                I22[row - 1][col]
                + iS2*iT2*seed;

                I13[row][col] =
                I13[row - 1][col]
                + col*iT3*seed;

                I04[row][col] =
                I04[row - 1][col]
                + iT4*seed;

            case 3:
                I30[row][col] =
                I30[row - 1][col]
                + iS3*seed;
                I21[row][col] =
                I21[row - 1][col]
                + iS2*row*seed;
                I12[row][col] =
                I12[row - 1][col]
                + col*iT2*seed;
                I03[row][col] =
                I03[row - 1][col]
                + iT3*seed;

            case 2:
                I20[row][col] =
                I20[row - 1][col]
                + iS2*seed;
                I11[row][col] =
                I11[row - 1][col]
                + col*row*seed;
                I02[row][col] =
                I02[row - 1][col]
                + iT2*seed;

            case 1:
                I10[row][col] =
                I10[row - 1][col]
                + col*seed;
                I01[row][col] =
                I01[row - 1][col]
                + row*seed;

            case 0:
                I00[row][col] =
                I00[row - 1][col]
                + seed;

            case -1:
                break;
            }
        }
    }

    // As in the double version, this pass must come after the column pass has finished on all
    // rows.
    for (int col = 1; col < cols; col++) {
        for (int row = 0; row < rows; row++) {
            switch (order) {
            case 4:
                I40[row][col] += I40[row][col - 1];
                I31[row][col] += I31[row][col - 1];
                I22[row][col] += I22[row][col - 1];
                I13[row][col] += I13[row][col - 1];
                I04[row][col] += I04[row][col - 1];

            case 3:
                I30[row][col] += I30[row][col - 1];
                I21[row][col] += I21[row][col - 1];
                I12[row][col] += I12[row][col - 1];
                I03[row][col] += I03[row][col - 1];

            case 2:
                I20[row][col] += I20[row][col - 1];
                I11[row][col] += I11[row][col - 1];
                I02[row][col] += I02[row][col - 1];

            case 1:
                I10[row][col] += I10[row][col - 1];
                I01[row][col] += I01[row][col - 1];

            case 0:
                I00[row][col] += I00[row][col - 1];

            case -1:
                break;
            }
        }
    }
}

} /* --- end-of-class IntegralImages --- */
