package tool;

import java.util.Arrays;

public class Algorithm {
	/**
	 * Sorts selected in place. Returns a permutation where result[i] is the old row now at
	 * position i. Example: selected {2}, n 4 gives {0, 2, 1, 3}.
	 */
	public static int[] moveUp(int[] selected, int n) {
		Arrays.sort(selected);
		
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			result[i] = i;
		}
 
		// skip selected rows that are already at the top.
		int i = 0;
		for (; i < selected.length; i++) {
			if (selected[i] != i) { break; }
		}
		
		if (i == selected.length) { return result; }

		// move rows up.
		for (; i < selected.length; i++) {
			int temp = result[selected[i]-1];
			result[selected[i]-1] = result[selected[i]];
			result[selected[i]] = temp;
		}
		
		return result;
	}
	
	
	/**
	 * An empty selection returns the identity. Example: selected {1}, n 3 gives unselected {0, 2},
	 * then {0, 2, 1}.
	 */
	public static int[] moveDown(int[] selected, int n) {
		if (selected.length == 0) {
			int[] result = new int[n];
			for (int i = 0; i < n; i++) {
				result[i] = i;
			}
			
			return result;
		}
		
		Arrays.sort(selected);
		
		// find unselected array.
		int[] unselected = new int[n-selected.length];
		int i = 0;
		int j = 0;
		int k = 0;
		for (i = 0; i < selected[0]; i++) {
			unselected[k++] = i;
		}
		
		for (j = 0; j < selected.length-1; j++) {
			for (i = selected[j]+1; i < selected[j+1]; i++) {
				unselected[k++] = i;
			}
		}
		
		for (i = selected[selected.length-1]+1; i < n; i++) {
			unselected[k++] = i;
		}
		
		// moving the selected rows down is the same as moving the unselected rows up
		return moveUp(unselected, n);
	}
}
