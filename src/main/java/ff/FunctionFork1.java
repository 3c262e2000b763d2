/*
 * Fork term on IC_FORK1. Its sort swaps positions 0 and 1, lets FunctionFork0 order positions 1 to
 * 3, then swaps back, so atom 1 stays put: B,X,A,C becomes A,X,B,C.
 */
package ff;

/** A class for fork inner coordinates. 
*/
public abstract class FunctionFork1 extends FunctionFork0 {

	public int getInnerCoordTerm() {
		return InnerCoordManager.IC_FORK1;
	}

	public int rank() {
		return 4;
	}

	public void sort(String[] atomTypes, int[] ics) {
		String t = atomTypes[0]; atomTypes[0] = atomTypes[1]; atomTypes[1] = t;
		int v = ics[0]; ics[0] = ics[1]; ics[1] = v;
		super.sort(atomTypes, ics);
		t = atomTypes[0]; atomTypes[0] = atomTypes[1]; atomTypes[1] = t;
		v = ics[0]; ics[0] = ics[1]; ics[1] = v; 
	}
}
