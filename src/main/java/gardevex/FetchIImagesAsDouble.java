package gardevex;

/** fetches images as double arrays, returning their normalized integral images */
public class FetchIImagesAsDouble extends FetchImagesAsDouble {
  int colorType = 0;

  private boolean showProgress = false;
  public FetchIImagesAsDouble() {}
  public FetchIImagesAsDouble(String argv[]) {super(argv);}

  public FetchIImagesAsDouble(String filenames) {super(filenames);}

  @Override
  public double [][] double2D(int i)  {
    // Each call integrates the image fresh from the parent class, so callers never see raw pixel
    // values.
    return IImages.Integrate2Normalized(0,super.double2D(i));
  }
}
