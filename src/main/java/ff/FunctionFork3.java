/*
 * Fork term on IC_FORK3. Its sort exchanges positions 0 and 3, has FunctionFork0 order positions 1
 * to 3, and then exchanges 0 and 3 again, so atom 3 ends where it began.
 */
package ff;

/** A class for fork inner coordinates. 
*/
public abstract class FunctionFork3 extends FunctionFork0 {

	public int getInnerCoordTerm() {
		return InnerCoordManager.IC_FORK3;
	}

	public int rank() {
		return 4;
	}

	public void sort(String[] atomTypes, int[] ics) {
		String t = atomTypes[0]; atomTypes[0] = atomTypes[3]; atomTypes[3] = t;
		int v = ics[0]; ics[0] = ics[3]; ics[3] = v;
		super.sort(atomTypes, ics);
		t = atomTypes[0]; atomTypes[0] = atomTypes[3]; atomTypes[3] = t;
		v = ics[0]; ics[0] = ics[3]; ics[3] = v; 
	}
}
