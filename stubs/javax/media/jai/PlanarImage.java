// Stand-in for PlanarImage of Java Advanced Imaging (javax.media.jai), which can't be had here:
// an image held in memory as a BufferedImage, sharing its raster and colour model.
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public class PlanarImage extends BufferedImage {

  private PlanarImage(BufferedImage bi) {
    super(bi.getColorModel(), bi.getRaster(), bi.isAlphaPremultiplied(), null);
  }

  /** wraps the image unchanged; it must be a BufferedImage */
  public static PlanarImage wrapRenderedImage(RenderedImage im) {
    if (im instanceof PlanarImage) return (PlanarImage) im;
    return new PlanarImage((BufferedImage) im);
  }

  public int getNumBands() {
    return getSampleModel().getNumBands();
  }

  public void dispose() {
    flush();
  }
}
