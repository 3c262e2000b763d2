/*
 * Fork term on IC_FORK2. Its sort keeps atom 2 in place and orders the other types into positions
 * 0, 1 and 3. It swaps 0 and 2, sorts 1 to 3, then rotates the first three, so B,C,X,A becomes
 * A,B,X,C.
 */
package ff;

/** A class for fork inner coordinates. 
*/
public abstract class FunctionFork2 extends FunctionFork0 {

	public int getInnerCoordTerm() {
		return InnerCoordManager.IC_FORK2;
	}

	public int rank() {
		return 4;
	}

	public void sort(String[] atomTypes, int[] ics) {
		String t = atomTypes[0]; atomTypes[0] = atomTypes[2]; atomTypes[2] = t;
		int v = ics[0]; ics[0] = ics[2]; ics[2] = v;
		super.sort(atomTypes, ics);
		t = atomTypes[0]; atomTypes[0] = atomTypes[1]; atomTypes[1] = atomTypes[2]; atomTypes[2] = t;
		v = ics[0]; ics[0] = ics[1]; ics[1] = ics[2]; ics[2] = v; 
	}
}
