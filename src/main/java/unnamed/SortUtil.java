/*
 * Holds a stable merge sort over Object arrays with a Comparator, an index clamp for scrolling
 * windows, and a check for loaded assets; the instance fields are not used by these static
 * methods.
 */
package unnamed;

public class SortUtil {

	public String text = "";
	public String subText = "";
	public int value;
	public boolean flag;
	public String note = "";

	public static void sort(Object[] objects, Comparator compare) 
	{
		Object scratch[] = new Object[objects.length];
		mergeSort(objects, 0, objects.length, compare, scratch);

	}

	// sorts objects[from, to) using temp as scratch space
	private static void mergeSort(Object objects[], int from, int to,
			Comparator c, Object temp[]) 
	{
		int len = to - from;

		if(len <= 1) return;

		int middle = from + len/2;

		mergeSort(objects, from, middle, c, temp);

		mergeSort(objects, middle, to, c, temp);

		// If the two sorted halves are already in order the merge is skipped.
		if(c.compare(objects[middle-1], objects[middle]) <= 0) {

			return;
		}

		// temp is reused from index 0 for each merge, which works because the merged run is copied
		// back before the next merge.
		int i = 0;
		int p = from;
		int q = middle;
		while(p < middle && q < to) {
			// Ties take the left element, which keeps the sort stable.
			temp[i] = c.compare(objects[p], objects[q]) <= 0 ? objects[p++] : objects[q++];
			i++;
		}

		System.arraycopy(objects, p, temp, i, middle - p);
		System.arraycopy(objects, q, temp, i, to - q);
		System.arraycopy(temp, 0, objects, from, len);        
	}

	/**
	 * Moves a window of length items within size by disp, wrapping at either end when goRound is
	 * set and clamping otherwise: with size 10 and length 3, index 7 plus 1 wraps to 0, and index
	 * 5 plus 4 clamps to 7.
	 */
	public static int wrapIndex(boolean goRound, int currIndex, int disp, 
								int length, int size)
	{
	
		if(disp > 0) {
			if(currIndex == size - length && goRound) {
				return 0;
			}
		} else if (disp < 0) {
			if(currIndex==0 && goRound) {
				currIndex = size - length;
				return currIndex;
			}
		} else {
			return currIndex;	
		}
		
		int newIndex = currIndex + disp;
		
		if(newIndex + length >= size) {
			newIndex = size - length;
		}
		
		if(newIndex < 0) {
			newIndex = 0;
		}
		
		return newIndex;
	} 

	public static boolean hasAssets()
	{
		if (GameMain.assets != null) {
			return true;
		}
		return false;
	}
}
