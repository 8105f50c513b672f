package gardevex;

import java.io.File;
import java.util.LinkedList;

/** given a folder, extract file names of the images for all image files therein */
public class FolderImages {
  /**
   * flist and fileType are static, so they are shared by every caller. flist is replaced at each
   * call.
   */
  private static LinkedList<String> flist;
  private static final int IMAGE = 1;
  private static int fileType = 0;
  
  private static void processFile( File f) {
    if (fileType == IMAGE) {
      if (ImageNames.hasImageExtension(f.toString()))
        flist.add(f.getAbsoluteFile().toString());
    } else flist.add(f.getAbsoluteFile().toString());
}
  
  /**
   * Subfolders are processed recursively, and entries follow the order of File.listFiles, which
   * Java does not specify.
   */
  private static void processFolder(File folder) {
    File[] folderEntries = folder.listFiles();
    // An unreadable folder lists as null; it is reported and skipped like a missing entry.
    if (folderEntries == null) { System.err.println("Folder cannot be read: " + folder); return; }
    for (int i = 0; i < folderEntries.length; ++i) {
      checkFileOrFolder(folderEntries[i]);      
    }     
 }
  
  private static void checkFileOrFolder(File entry) {
    if (entry.exists()) {
      if (entry.isFile()) {  
        processFile (entry);
      } else if (entry.isDirectory()) {      
        processFolder (entry);
      }     
  } else {
      System.err.println("File or Folder not exists");
  }  
}
  
  public static String[] process(String fullPathOfFolderOrFile, int FileType) {
    File entry = new File(fullPathOfFolderOrFile);
    // Every call sets fileType, so a later call with another type lists all files again.
    fileType = FileType;
    flist = new LinkedList<String>();
    checkFileOrFolder(entry);
    return flist.toArray(new String[0]);
}
}
