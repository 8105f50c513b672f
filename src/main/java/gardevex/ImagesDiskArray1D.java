package gardevex;

import java.io.File;

/* Stores each image named in a list file as a one-dimensional
 feature array in a DiskArray.
*/

public class ImagesDiskArray1D extends DiskArray{


   /**
    * Each image is flattened to one dimension before it is stored.
    */
   public double [] features(String filename, String imgfile) {
         // imgfile lies in the folder filename, unless it is an absolute path
         double [][][] imgarrayD = ColorStuff.readImageAsDouble3D(
             new File(imgfile).isAbsolute() ? imgfile : new File(filename, imgfile).getPath());
         return Linalg.toOneDimensional(imgarrayD);
   }

   public ImagesDiskArray1D() {
      super();
   }

   public ImagesDiskArray1D(String filename,String listFile, String imageFolder) {
     super(filename);
     initialize(listFile,imageFolder);
   }

   public void initialize(String listFile, String imageFolder) {
     FetchNames fn = new FetchNames(listFile);
     for (int i=0; i<fn.length(); i++) {
        // Entry i holds the i-th name of the list file, so indices follow list order.
        store(i,features(imageFolder,fn.name(i)));
    }
  }


}
