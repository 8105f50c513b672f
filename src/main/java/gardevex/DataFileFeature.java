package gardevex;

/**
   A data file row: its index, its id and its sparse vector.
*/
public class DataFileFeature {

private long index = -1;
private String id = null;
private SparseVector X = null;

/**
   @param index position of the row
*/
public DataFileFeature(long index, String id, SparseVector X) {
    this.X = X;
    this.id = id;
    this.index = index;
}

public DataFileFeature(long index, SparseVector X) {
    // The id defaults to the decimal form of the index, so index 7 gets id "7".
    this(index, index + "", X);
}

public DataFileFeature copy() {
    // The vector is copied, but id is shared because Strings are immutable.
    SparseVector X2 = X.copy();
    return new DataFileFeature(index, id, X2);
}

/**
   @return index of the row
*/
public long index() { return index; }

/** @return the id of the entry */
public String id() { return id; }

public SparseVector sparseVector() {
    return X;
}
public void println(String msg) {
    System.out.println(msg);
    println();
}
public void println() {
    X.println(id);
}
public static void println(DataFileFeature[] F) {
    for (DataFileFeature x : F) {
        x.println();
    }
}

}
