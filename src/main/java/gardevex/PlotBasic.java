package gardevex;

import java.util.ArrayList;
import java.util.Iterator;

import javax.media.jai.PlanarImage;

/** basic plots to images of double and int arrays:
points, lines (horizontal or vertical), crosses and rectangles
 */

 public class PlotBasic {


    /**
     * Arrays are indexed [row y][column x]. A null array or a point off the array is skipped
     * silently, so the line and cross plotters below can run past the edges and keep only the
     * visible part.
     */
    static public void plotPoint (double[][] intens, int x, int y, double val) {
        // plot a point, bounds are checked
        if (intens == null)  return;
        if (y < 0)  return;
        if (y >= intens.length)  return;
        if (x < 0)  return;
        // The width is read from row 0 only, so all rows are taken to have the same length.
        if (x >= intens[0].length)  return;
        intens[y][x] = val;
     }//plotPoint




    static public void plotPoint (int[][] intens, int x, int y, int val) {
        // plot a point, bounds are checked
        if (intens == null)  return;
        if (y < 0)  return;
        if (y >= intens.length)  return;
        if (x < 0)  return;
        if (x >= intens[0].length)  return;
        intens[y][x] = val;
     }//plotPoint


    static public void plotPoint (double[][] intens, int x, int y, double r, double g, double b) {
        // plot a color point, bounds are checked
        if (intens == null)  return;
        // The overlay is built before the bounds test, so even an off-image point calls
        // overlayColor. Bounds are checked against its first plane, and r, g, b are written into
        // its planes 0, 1 and 2.
        double [][][] sic = ColorStuff.overlayColor (intens);
        if (y < 0)  return;
        if (y >= sic[0].length)  return;
        if (x < 0)  return;
        if (x >= sic[0][0].length)  return;
        sic[0][y][x] = r;
        sic[1][y][x] = g;
        sic[2][y][x] = b;
     }//plotPoint


    static public void plotHLine (double[][] intens, int y, int x1, int x2, double val) {
        // plot a horizontal line from (x1,y) to (x2,y)
        int x;
        // Both ends are inclusive: x1=3, x2=5 sets 3 pixels. If x1 > x2 nothing is drawn, because
        // the ends are not swapped.
        for (x = x1; x <= x2;  x++ ) {
            plotPoint (intens, x, y, val);
        }
     }//plotHLine


    static public void plotHLine (int[][] intens, int y, int x1, int x2, int val) {
        // plot a horizontal line from (x1,y) to (x2,y)
        int x;
        for (x = x1; x <= x2;  x++ ) {
            plotPoint (intens, x, y, val);
        }
     }//plotHLine


    static public void plotHLine (double[][] intens, int y, int x1, int x2, double r, double g, double b) {
        // plot a color horizontal line from (x1,y) to (x2,y)
        int x;
        for (x = x1; x <= x2;  x++ ) {
            plotPoint (intens, x, y, r, g, b);
        }
     }//plotHLine



    static public void plotVLine (double[][] intens, int x, int y1, int y2, double val) {
        // plot a vertical line from (x,y1) to (x,y2)
        int y;
        // Same inclusive rule as plotHLine: if y1 > y2 nothing is drawn.
        for (y = y1; y <= y2;  y++ ) {
            plotPoint (intens, x, y, val);
        }
     }//plotVLine


    static public void plotVLine (int[][] intens, int x, int y1, int y2, int val) {
        // plot a vertical line from (x,y1) to (x,y2)
        int y;
        for (y = y1; y <= y2;  y++ ) {
            plotPoint (intens, x, y, val);
        }
     }//plotVLine


    static public void plotVLine (double[][] intens, int x, int y1, int y2, double r, double g, double b) {
        // plot a color vertical line from (x,y1) to (x,y2)
        int y;
        for (y = y1; y <= y2;  y++ ) {
            plotPoint (intens, x, y, r, g, b);
        }
     }//plotVLine



    /**
     * Draws three parallel rows at y-1, y and y+1. Only the thickness grows; the ends stay at x1
     * and x2. Rows that fall off the array are clipped.
     */
    static public void plotWideHLine (double[][] intens, int y, int x1, int x2, double val) {
        // plot a horizontal line from (x1,y) to (x2,y) with a width of 3
        plotHLine (intens, y-1, x1, x2, val);
        plotHLine (intens, y, x1, x2, val);
        plotHLine (intens, y+1, x1, x2, val);
     }//plotWideHLine


    static public void plotWideHLine (int[][] intens, int y, int x1, int x2, int val) {
        // plot a horizontal line from (x1,y) to (x2,y) with a width of 3
        plotHLine (intens, y-1, x1, x2, val);
        plotHLine (intens, y, x1, x2, val);
        plotHLine (intens, y+1, x1, x2, val);
     }//plotWideHLine


    static public void plotWideHLine (double[][] intens, int y, int x1, int x2, double r, double g, double b) {
        // plot a color horizontal line from (x1,y) to (x2,y) with a width of 3
        plotHLine (intens, y-1, x1, x2, r, g, b);
        plotHLine (intens, y, x1, x2, r, g, b);
        plotHLine (intens, y+1, x1, x2, r, g, b);
     }//plotWideHLine



    /**
     * Draws columns x-1, x and x+1. Lengthwise the line still spans y1..y2.
     */
    static public void plotWideVLine (double[][] intens, int x, int y1, int y2, double val) {
        // plot a vertical line from (x,y1) to (x,y2) with a width of 3
        plotVLine (intens, x-1, y1, y2, val);
        plotVLine (intens, x, y1, y2, val);
        plotVLine (intens, x+1, y1, y2, val);
     }//plotWideVLine


    static public void plotWideVLine (int[][] intens, int x, int y1, int y2, int val) {
        // plot a vertical line from (x,y1) to (x,y2) with a width of 3
        plotVLine (intens, x-1, y1, y2, val);
        plotVLine (intens, x, y1, y2, val);
        plotVLine (intens, x+1, y1, y2, val);
     }//plotWideVLine


    static public void plotWideVLine (double[][] intens, int x, int y1, int y2, double r, double g, double b) {
        // plot a color vertical line from (x,y1) to (x,y2) with a width of 3
        plotVLine (intens, x-1, y1, y2, r, g, b);
        plotVLine (intens, x, y1, y2, r, g, b);
        plotVLine (intens, x+1, y1, y2, r, g, b);
     }//plotWideVLine


    /**
     * Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2. With radius 2 each arm spans
     * 5 pixels, centre included. Both lines write the centre with the same value. A negative
     * radius draws nothing.
     */
    static public void plotCross (double[][] intens, double x, double y, double val, int radius) {
        // plot a cross around (x,y) with horizontal & vertical lines of length 2*radius+1
        int xint = (int) Math.round(x);
        int yint = (int) Math.round(y);
        plotHLine (intens, yint, xint-radius, xint+radius, val);
        plotVLine (intens, xint, yint-radius, yint+radius, val);
     }//plotCross


    static public void plotCross (int[][] intens, double x, double y, int val, int radius) {
        // plot a cross around (x,y) with horizontal & vertical lines of length 2*radius+1
        int xint = (int) Math.round(x);
        int yint = (int) Math.round(y);
        plotHLine (intens, yint, xint-radius, xint+radius, val);
        plotVLine (intens, xint, yint-radius, yint+radius, val);
     }//plotCross


    static public void plotCross (double[][] intens, double x, double y, double r, double g, double b, int radius) {
        // plot a color cross around (x,y) with horizontal & vertical lines of length 2*radius+1
        int xint = (int) Math.round(x);
        int yint = (int) Math.round(y);
        plotHLine (intens, yint, xint-radius, xint+radius, r, g, b);
        plotVLine (intens, xint, yint-radius, yint+radius, r, g, b);
     }//plotCross

 


    /**
     * Works like plotCross, but each arm is 3 pixels thick, so the centre becomes a 3x3 block.
     */
    static public void plotWideCross (double[][] intens, double x, double y, double val, int radius) {
        // plot a wide cross around (x,y) with horizontal & vertical lines of width= 3, and length 2*radius+1
        int xint = (int) Math.round(x);
        int yint = (int) Math.round(y);
        plotWideHLine (intens, yint, xint-radius, xint+radius, val);
        plotWideVLine (intens, xint, yint-radius, yint+radius, val);
     }//plotWideCross


    static public void plotWideCross (int[][] intens, double x, double y, int val, int radius) {
        // plot a wide cross around (x,y) with horizontal & vertical lines of width= 3, and length 2*radius+1
        int xint = (int) Math.round(x);
        int yint = (int) Math.round(y);
        plotWideHLine (intens, yint, xint-radius, xint+radius, val);
        plotWideVLine (intens, xint, yint-radius, yint+radius, val);
     }//plotWideCross


    static public void plotWideCross (double[][] intens, double x, double y, double r, double g, double b, int radius) {
        // plot a wide color cross around (x,y) with horizontal & vertical lines of width= 3, and length 2*radius+1
        int xint = (int) Math.round(x);
        int yint = (int) Math.round(y);
        plotWideHLine (intens, yint, xint-radius, xint+radius, r, g, b);
        plotWideVLine (intens, xint, yint-radius, yint+radius, r, g, b);
     }//plotWideCross

 


    /**
     * Expects x1 <= x2 and y1 <= y2; otherwise the matching pair of edges is empty. Corners are
     * written twice with the same value.
     */
    static public void plotRect (double[][] intens, int x1, int y1, int x2, int y2, double val) {
        // plot the outline of a rectangle which corner positions at (x1,y1) and (x2,y2)
        plotHLine (intens, y1, x1, x2, val);
        plotHLine (intens, y2, x1, x2, val);
        plotVLine (intens, x1, y1, y2, val);
        plotVLine (intens, x2, y1, y2, val);
    }//plotRect


    static public void plotRect (int[][] intens, int x1, int y1, int x2, int y2, int val) {
        // plot the outline of a rectangle which corner positions at (x1,y1) and (x2,y2)
        plotHLine (intens, y1, x1, x2, val);
        plotHLine (intens, y2, x1, x2, val);
        plotVLine (intens, x1, y1, y2, val);
        plotVLine (intens, x2, y1, y2, val);
    }//plotRect


    static public void plotRect (double[][] intens, int x1, int y1, int x2, int y2, double r, double g, double b) {
        // plot the outline of a color rectangle which corner positions at (x1,y1) and (x2,y2)
        plotHLine (intens, y1, x1, x2, r, g, b);
        plotHLine (intens, y2, x1, x2, r, g, b);
        plotVLine (intens, x1, y1, y2, r, g, b);
        plotVLine (intens, x2, y1, y2, r, g, b);
    }//plotRect


    /**
     * Each edge is 3 pixels thick and centred on its coordinate, so the outline reaches one pixel
     * outside and one pixel inside the rectangle.
     */
    static public void plotWideRect (int[][] intens, int x1, int y1, int x2, int y2, int val) {
        // plot the outline of a wide rectangle which corner positions at (x1,y1) and (x2,y2)
        plotWideHLine (intens, y1, x1, x2, val);
        plotWideHLine (intens, y2, x1, x2, val);
        plotWideVLine (intens, x1, y1, y2, val);
        plotWideVLine (intens, x2, y1, y2, val);
    }//plotWideRect


    static public void plotWideRect (double[][] intens, int x1, int y1, int x2, int y2, double val) {
        // plot the outline of a wide rectangle which corner positions at (x1,y1) and (x2,y2)
        plotWideHLine (intens, y1, x1, x2, val);
        plotWideHLine (intens, y2, x1, x2, val);
        plotWideVLine (intens, x1, y1, y2, val);
        plotWideVLine (intens, x2, y1, y2, val);
    }//plotWideRect


    static public void plotWideRect (double[][] intens, int x1, int y1, int x2, int y2, double r, double g, double b) {
        // plot the outline of a wide color rectangle which corner positions at (x1,y1) and (x2,y2)
        plotWideHLine (intens, y1, x1, x2, r, g, b);
        plotWideHLine (intens, y2, x1, x2, r, g, b);
        plotWideVLine (intens, x1, y1, y2, r, g, b);
        plotWideVLine (intens, x2, y1, y2, r, g, b);
    }//plotWideRect

 

    static public void plotPoints (double[][] intens, ArrayList<double[]> points, double val, int size, String style) {
        // Points is a list of points, each list element being double[2] (y,x)
        // plot those points on the intens with a certain size and style as "cross" or "widecross"
        double x,y;
        // The style is resolved once, case-insensitively, before any point is drawn. An unknown
        // style goes to Errors.errexit. size is passed on as the cross radius.
        int case_int = 0;
        if (style.equalsIgnoreCase("cross")) {
           case_int = 1;
        } else if (style.equalsIgnoreCase("widecross")) {
           case_int = 2;
        } else {
           Errors.errexit ("unknown style: "+style+"  in plotPoints");
        }
        Iterator iter = points.iterator();
        double[] pair;
        while (iter.hasNext()) {
           // Each element needs at least 2 values, row first: {y, x}. An empty list draws nothing.
           pair= (double[]) iter.next();
           y = pair[0];
           x = pair[1];
           switch (case_int) {
              case 1:
                 plotCross (intens, x, y, val, size);
                 break;
              case 2:
                 plotWideCross (intens, x, y, val, size);
                 break;
              default:
                 Errors.errexit ("impossible unknown style");
           }//switch
        }//while
    }//plotPoints


    static public void plotPoints (int[][] intens, ArrayList<double[]> points, int val, int size, String style) {
        // Points is a list of points, each list element being double[2] (y,x)
        // plot those points on the intens with a certain size and style as "cross" or "widecross"
        double x,y;
        int case_int = 0;
        if (style.equalsIgnoreCase("cross")) {
           case_int = 1;
        } else if (style.equalsIgnoreCase("widecross")) {
           case_int = 2;
        } else {
           Errors.errexit ("unknown style: "+style+"  in plotPoints");
        }
        Iterator iter = points.iterator();
        double[] pair;
        while (iter.hasNext()) {
           pair= (double[]) iter.next();
           y = pair[0];
           x = pair[1];
           switch (case_int) {
              case 1:
                 plotCross (intens, x, y, val, size);
                 break;
              case 2:
                 plotWideCross (intens, x, y, val, size);
                 break;
              default:
                 Errors.errexit ("impossible unknown style");
           }//switch
        }//while
    }//plotPoints


    static public void plotPoints (double[][] intens, ArrayList<double[]> points, double r, double g, double b, int size, String style) {
        // Points is a list of points, each list element being double[2] (y,x)
        // plot those points, in color (r,g,b), on the intens with a certain size and style as "cross" or "widecross"
        double x,y;
        int case_int = 0;
        if (style.equalsIgnoreCase("cross")) {
           case_int = 1;
        } else if (style.equalsIgnoreCase("widecross")) {
           case_int = 2;
        } else {
           Errors.errexit ("unknown style: "+style+"  in plotPoints");
        }
        Iterator iter = points.iterator();
        double[] pair;
        while (iter.hasNext()) {
           pair= (double[]) iter.next();
           y = pair[0];
           x = pair[1];
           switch (case_int) {
              case 1:
                 plotCross (intens, x, y, r, g, b, size);
                 break;
              case 2:
                 plotWideCross (intens, x, y, r, g, b, size);
                 break;
              default:
                 Errors.errexit ("impossible unknown style");
           }//switch
        }//while
    }//plotPoints


    /**
     * Drawing happens on the band arrays taken from img by imgBand2array, and a new image is built
     * from them. img must have at least 3 bands.
     */
    static public PlanarImage plotPoints (PlanarImage img, ArrayList<int[]> points, int size, String style) {
        // Points is a list of points, each list element being int[5] (y,x,val0,val1,val2)
        // plot those points on the image with a certain size and style as "cross" or "widecross"
        int x,y, val0, val1, val2;
        int case_int = 0;
        if (style.equalsIgnoreCase("cross")) {
           case_int = 1;
        } else if (style.equalsIgnoreCase("widecross")) {
           case_int = 2;
        } else {
           Errors.errexit ("unknown style: "+style+"  in plotPoints");
        }
        int[][] i2d0 = ColorStuff.imgBand2array (img, 0);
        int[][] i2d1 = ColorStuff.imgBand2array (img, 1);
        int[][] i2d2 = ColorStuff.imgBand2array (img, 2);
        Iterator iter = points.iterator();
        int[] pair;
        while (iter.hasNext()) {
           // Each element is {y, x, band0, band1, band2}. The same cross is drawn on every band
           // with that band's own value, so the mark shows in that color.
           pair= (int[]) iter.next();
           y = pair[0];
           x = pair[1];
           val0 = pair[2];
           val1 = pair[3];
           val2 = pair[4];
           switch (case_int) {
              case 1:
                 plotCross (i2d0, x, y, val0, size);
                 plotCross (i2d1, x, y, val1, size);
                 plotCross (i2d2, x, y, val2, size);
                 break;
              case 2:
                 plotWideCross (i2d0, x, y, val0, size);
                 plotWideCross (i2d1, x, y, val1, size);
                 plotWideCross (i2d2, x, y, val2, size);
                 break;
              default:
                 Errors.errexit ("impossible unknown style");
           }//switch
        }//while
        return ColorStuff.array2Image (i2d0, i2d1, i2d2);
    }//plotPoints




    static public PlanarImage dblPoints2Image (double[][] intens, ArrayList<double[]> points, int val, int size, String style) {
        // convert double image to a gray-scale PlanarImage and plot points
        if (val<0 || val>255) Errors.errexit ("color="+val+" is out of 0-255 range");
        // Points are drawn on the array returned by Linalg.copy, and that array is the one
        // converted to gray.
        double[][] sic = Linalg.copy(intens);
        plotPoints (sic, points, val, size,style);
        return ColorStuff.Double2img (sic, "gray");
    }//dblPoints2Image


    static public PlanarImage dblPoints2Image (PlanarImage img, ArrayList<int[]> points, int size, String style) {
        // scale the image and plot colored points on it
        return plotPoints (Scale.lscl(img), points, size, style);
    }//dblPoints2Image

  }//PlotBasic
