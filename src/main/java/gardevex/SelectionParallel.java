package gardevex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

// SelectionParallel Class holds selections (with duplicates)
// for parallel processing
// Outputs a set sparse array selections

   public class SelectionParallel {

     /**
      * Each inner list is one selection, in load order, with duplicates kept.
      */
     private ArrayList<ArrayList<Integer>> subsets = null;

     // For verification purposes

     private void debug_subsest() {
       if (subsets == null) {
         System.out.println("subsets is null");
       } else {
       for (int i=0; i<subsets.size();i++) {
         Mathematica.printlnI("subset"+i,subsets.get(i));
       } }
     }

     // Load all subsets record into an array list of array lists (of padded selections)

      public SelectionParallel() {subsets = new ArrayList<ArrayList<Integer>>();}

     // Load set of selections as a 2-d array

      public SelectionParallel(int[] selection) {this(); load(selection);}

      public SelectionParallel(List<Integer> selection) {this(); load(selection);}

      public SelectionParallel(int[][] selections) {this(); load(selections);}

     // Load one selection record

      public void load(List<Integer> selection) {subsets.add(new ArrayList<Integer>(selection));}

      public void load(int[] selection) {
        ArrayList<Integer> list = new ArrayList<Integer>(selection.length);
        for (int id: selection) list.add(id);
        subsets.add(list);
      }

      public void load(int[][] selections) {
        for (int i = 0; i < selections.length; i++) {load(selections[i]);}
      }

    // HashSet union to get the minimal number of selections from the datafile

      private static HashSet<Integer> union(ArrayList<ArrayList<Integer>> subsets) {
        HashSet<Integer> union = new HashSet<Integer>();
        // The union removes duplicates within and across subsets, so each record is fetched once.
        for (ArrayList<Integer> subset: subsets) union.addAll(subset);
        return union;
      }

      // HashSet to array - to be use later to convert selected SparseVectors into HashMap
      private static int[] HashSet_to_array(HashSet<Integer> union) {
        int[] union_array = new int[union.size()];
        int index = 0;
        // HashSet iteration order is unspecified. That is harmless because ids and vectors are
        // paired by position below.
        for (int r: union) {union_array[index++] = r;}
        return union_array;
      }

      public SparseVector[][] toSparseVectors(DataFile X) {

        // HashSet to maintain union of all subsets
        HashSet<Integer> union = union(subsets);
        // Now, convert HashSet to array
        int[] union_array = HashSet_to_array(union);
        /* Get the randomAccessSparseVectors of all the elements of the HashSet
        associate them with corresponding record IDs and store in a collection
        */
        SparseVector[] dataFileSparse = X.randomAccessSparseVectors(union_array);
        // Read back using HashMap
        HashMap<Integer,SparseVector> map = new HashMap<Integer,SparseVector>(union.size());
        // Now, get corresponding SpareVector for each Selection ID and put in HashMap
        for (int i = 0; i < union_array.length; i++) {map.put(union_array[i], dataFileSparse[i]);}
        // Now, we need to convert these collections to selected sparse vectors array
        SparseVector[][] subset_Y = new SparseVector[subsets.size()][];
      // Each output row keeps its subset's order and duplicates. Repeated ids get the same
      // SparseVector object.
      for (int i=0; i<subset_Y.length; i++) {
        ArrayList<Integer> subset = subsets.get(i);
        SparseVector[] data = new SparseVector[subset.size()];
        int index = 0;
        for (int recID: subset) {
      	     data[index++] = map.get(recID);
        }
        subset_Y[i] = data;
      }
      return subset_Y;
    }

    // A simpler form of selection.  Just bundle constructor and toSparseVectors within a static command
    public static SparseVector[][] select(int[][] selections, DataFile data) {
      SelectionParallel S = new SelectionParallel(selections);
      SparseVector[][] Y = S.toSparseVectors(data);
      return Y;
    }

    public static void main(String args[]) {
    SelectionParallel subsets_in_parallel = new SelectionParallel();
    /* Introduce a couple of selections - whereby 3 appears in both
    The knowledge of duplicities to be propagated below
    */
    int[] subset1 = {1, 2, 3};
  	// With the subsets above, the union {1, 2, 3, 4} needs four reads. S0 gets 3 vectors and S1
  	// gets 4, with record 3 appearing twice.
  	int[] subset2 = {3, 2, 3, 4};
    subsets_in_parallel.load(subset1);
    subsets_in_parallel.load(subset2);
    // Introduce a simple DataFile with 6 records
    double[][] dataEx = {
      { 0 },
      { 1 },
      { 2 },
      { 3 },
      { 4 },
      { 5 }
    };
    MemoryDataFile dataFileExample = new MemoryDataFile(dataEx);
    SparseVector[][] SparseVectorsparallelSubsets = subsets_in_parallel.toSparseVectors(dataFileExample);
    for (int i = 0; i < SparseVectorsparallelSubsets.length; i++) {
      SparseVector.println("S"+i+":", SparseVectorsparallelSubsets[i]);
    }
  }

}
