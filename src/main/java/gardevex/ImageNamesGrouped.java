package gardevex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds two parallel lists: entry i of the label list is the label of entry i of the image list.
 */
public class ImageNamesGrouped {
  private ArrayList<String> Files = null;
  private ArrayList<String> Labels = null;

  /** @param folderPath is the base folder.
    * Image files directly in it are labeled with the base folder's name.
    * Each subfolder gives its name as label to all the names
    * FetchNames finds in it.
    */
  public ImageNamesGrouped(String folderPath) {
    File fol = new File(folderPath);
    if (! fol.exists()) 
      Errors.errexit("Base Folder "+folderPath+" does not exist");
    if ( ! fol.isDirectory()) 
      Errors.errexit(folderPath+" is not a folder");
    Files = new ArrayList<String>();
    Labels = new ArrayList<String>();
    // File.listFiles gives no guaranteed order, so list order depends on the file system.
    File[] dfs = fol.listFiles();
    for (int i=0; i<dfs.length; i++) {
      File df = dfs[i];
      if (df.isFile() && ImageNames.hasImageExtension(df.toString())) {
        // Files directly in the base folder are stored as absolute paths. Names from subfolders
        // are stored as FetchNames gives them.
        Files.add(df.getAbsoluteFile().toString());
        Labels.add(fol.getName());
      } else if (df.isDirectory()) {
        FetchNames fn = new FetchNames(df.toString());
        String s = df.getName();
        for (int j=0; j<fn.length(); j++) {
          Files.add(fn.name(j));
          Labels.add(s);
        }
      }
    }
  }

  public String[]  imagesList() {
      return Files.toArray(new String[0]);
  }

  public String[]  labelList() {
      return Labels.toArray(new String[0]);
  }

  /**
   * Writes one entry per line. The banner starts with '#', matching the comment marker readLabels
   * passes to getLine.
   */
  private void write(String bannerComment, String [] data, String filename){
         try {
             MyBinaryWrite mb = new MyBinaryWrite(filename);
             if (bannerComment != null) 
                 mb.writeString("# "+bannerComment+"\n");
             for (int i=0; i<data.length; i++) {
                 mb.writeString(data[i]+"\n");
             }
             mb.close();
         } catch (Exception err) {
            // Any write failure ends the program through errexit.
            Errors.errexit(err,"failed writing "+filename);
         }
  }

  public void writeImageList(String bannerComment, String filename) {
     write(bannerComment, imagesList(),filename); 
  }

  public void writeLabelList(String bannerComment, String filename) {
     write(bannerComment, labelList(),filename); 
  }


  /* @return list of unique labels, in ascending order
  */
  private static ArrayList<String> setOfLabels(String [] imgLabels) {
    // The HashSet drops duplicates, and sorting gives numbering that does not depend on input
    // order.
    Set<String> s = new HashSet<String>();
    for (int i=0; i<imgLabels.length; i++) {
       s.add(imgLabels[i]);
    }
    ArrayList<String> sl = new ArrayList<String>();
    sl.addAll(s);
    Collections.sort(sl);
    return sl; 
  }

  /* @return unique label numbers, assigned in ascending order.
  */
  public static int [] StringLabels2Int(String [] imgLabels) {
    // Example: labels "dog","cat","dog" sort to "cat","dog", giving 1,0,1.
    ArrayList<String> sl = setOfLabels(imgLabels);
    int [] ans = new int[imgLabels.length];
    for (int i=0; i<ans.length; i++) {
       ans[i] = sl.indexOf(imgLabels[i]);
    }
    return ans; 
  }


  /**
   * @return a set of labels for classification, with each unique
   * label numbered 0,... in ascending order of the label strings.
    */
    public static int [] readLabels(String filename)
    {
        // Reads one label per line, as written by writeLabelList.
        MyRead mr = new MyRead(filename);
        String s = null;
        ArrayList p = new ArrayList();
        while ((s = mr.getLine('#')) != null) 
            p.add(s);
        String [] imgLabels = new String[p.size()];
        for (int i=0; i<p.size(); i++) {
          imgLabels[i] = (String)p.get(i);
        }
        return StringLabels2Int(imgLabels);
    }


}
