package gardevex;

import java.util.ArrayList;

/** Builds lists of image file names from a .txt list file,
   a single image file name, or a folder.
 */

public class ImageNames {


   /**
    * Only the target is lowercased, so "X.PNG" matches ".png". The ending must be passed in
    * lowercase.
    */
   private static boolean ends(String target, String ending) {
     return target.toLowerCase().endsWith(ending);
   }

   /**
    * ".pnm" and ".wbmp" are accepted by JAI_Extension_ID but not here, so getNames passes such
    * names on to FolderImages.process.
    */
   public static boolean hasImageExtension(String imgName) {
     return ends(imgName,".bmp") ||
            ends(imgName,".gif") ||
            ends(imgName,".jpeg") || ends(imgName,".jpg")  ||
            ends(imgName,".png") ||
            ends(imgName,".pbm") || ends(imgName,".pgm") ||
            ends(imgName,".ppm") ||
            ends(imgName,".tiff");
   }

   /** @return valid JAI extensions for the format:
     * .bmp -> "BMP"
     * .gif -> "GIF"
     * .jpeg,jpg -> "JPEG"
     * .png -> "PNG"
     * .pbm,.pgm,.pnm,.ppm -> "PNM"
     * .tiff -> "TIFF"
     * .wbmp -> "WBMP"
     * or null
     **/
   public static String JAI_Extension_ID(String imgName) {
       // Endings are tested without the dot, and the first match wins.
       if (ends(imgName,"wbmp")) return "WBMP";
       if (ends(imgName,"bmp")) return "BMP";
       if (ends(imgName,"gif")) return "GIF";
       if (ends(imgName,"jpeg")) return "JPEG";
       if (ends(imgName,"jpg")) return "JPEG";
       if (ends(imgName,"png")) return "PNG";
       if (ends(imgName,"pbm")) return "PNM";
       if (ends(imgName,"pgm")) return "PNM";
       if (ends(imgName,"pnm")) return "PNM";
       if (ends(imgName,"ppm")) return "PNM";
       if (ends(imgName,"tiff")) return "TIFF";
       return null;
   } 


   /**
     @param infoName is either a .txt file listing names, an image file name,
            or a folder, which is handled by FolderImages.process.
     @return the lines of the .txt file ('#' marks comments),
     a single element array holding the image name, or the images found in the folder.
   */
   public static String[] getNames(String infoName) {
      // The ".txt" test comes first, so a list file is never treated as an image or a folder.
      if (ends(infoName,".txt")) {
        MyRead mr = new MyRead(infoName);
        ArrayList p = new ArrayList();
        String s = null;
        // getLine returns null at end of file, which ends the loop.
        do {
          if ((s = mr.getLine('#')) != null)
            p.add(s);
        } while (s != null);
        return (String []) p.toArray(new String[0]);
      } else if (ImageNames.hasImageExtension(infoName)) {
         String [] sa = new String [1];
         sa[0] = infoName;
         return sa;
      }
      // Any other name is treated as a folder.
      return FolderImages.process(infoName,1);
  }                          



}
