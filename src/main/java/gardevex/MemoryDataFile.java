/*
 * Serves rows held in memory through the DataFile interface. Each constructor ends in setFromData,
 * which stores the DataFileFeature array and records ROWS, COLS and the DOUBLE type. next and
 * nextSparseVector walk the array through the ROWINDEX cursor, which rewind resets and skip
 * advances.
 */
package gardevex;

public class MemoryDataFile extends DataFile {
  private DataFileFeature [] DATA;
  private void setFromData(final DataFileFeature [] A) {
    DATA=A;
    ROWS=A.length;
    // COLS comes from the first row's vector length, and an empty array gives 0 columns.
    COLS=(ROWS==0)?0:A[0].sparseVector().length();
    TYPE=DataFileType.DOUBLE;
  }
  public MemoryDataFile(final double [][] A) {
    final int K=A.length;
    final DataFileFeature [] DFF = new DataFileFeature[K];
    for (int i=0; i<K; i++) DFF[i]=new DataFileFeature(i,new SparseVector(A[i]));
    setFromData(DFF);
  }
  public MemoryDataFile(final SparseVector [] A) {
    final int K=A.length;
    final DataFileFeature [] DFF = new DataFileFeature[K];
    for (int i=0; i<K; i++) DFF[i]=new DataFileFeature(i,A[i]);
    setFromData(DFF);
  }

  public  MemoryDataFile(final DataFileFeature [] A) { setFromData(A); }

  @Override
  public SparseVector nextSparseVector() {
    final DataFileFeature f = next();
    return (f==null) ? null : f.sparseVector();
  }

  @Override
  public DataFileFeature next() {
    // Returns null once the cursor reaches ROWS, including after skip has moved it past the end.
    if (ROWINDEX>=ROWS) return null;
    return DATA[ROWINDEX++];
  }
  @Override
  public void rewind() { ROWINDEX=0; }
  @Override
  public void skip(final int K) { ROWINDEX+=K; }
  @Override
  public DataFileFeature randomAccessFeature(final int K) { return DATA[K]; }
  @Override
  public DataFileFeature [] randomAccessFeatures(final int[] COORDS) {
    // ensure indices are sorted
    MySort.Order(COORDS,0);
    final int K = COORDS.length;
    final DataFileFeature [] DFF = new DataFileFeature[K];
    for (int i=0; i<K; i++) DFF[i]=DATA[COORDS[i]];
    return DFF;
  }
}
