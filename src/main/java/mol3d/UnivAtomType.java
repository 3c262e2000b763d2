package mol3d;

import ff.AutoParMaker;

/**
 * The universal atom types: those of the table that AutoParMaker reads.
 */
public class UnivAtomType {
	public static boolean hasDataFor(String type) {
		return AutoParMaker.getInstance().get(type) != null;
	}
}
