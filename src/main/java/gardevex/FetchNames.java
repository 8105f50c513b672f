package gardevex;

import java.util.ArrayList;

/** class to manange sets which store file names for images */
public class FetchNames {
  /** list of file names, one per entry */
  private ArrayList<String> list = new ArrayList<String>();
  
  /** number of names in the list */
  public int length() { return list.size(); }
  
  /** return name of entry i
   * @param i entry to access
   * @return string name
   */
  public String name(int i) {
    // An out-of-range i is passed to Errors.errexit together with its value.
    if (i < 0 || i >= length()) {
      Errors.errexit("i =" + i + " is out of bounds");
    }
    return list.get(i);
  }
  
  /** add a new name to the list
   * @param name name to add
   */
  public void add(String name) { list.add(name); }
  
  /** add a list of names to the list
   * @param names name list to add
   */
  public void add(String [] names) {
    for (int i = 0; i < names.length; ++i) {
      add(names[i]);
    }
  }
  /** add a folder of images to the list
   * @param dirName name of the folder
   */
  public void addFrom(String dirName) {
    // Names from the folder are appended after any names already present.
    add(ImageNames.getNames(dirName));
  }
  
  public FetchNames() {}  
  public FetchNames(String [] names) { this(); add(names); }
  public FetchNames(String dirName) { this(); addFrom(dirName); }
}
