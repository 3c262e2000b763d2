/*
 * Keeps one shared registry that maps inner-coordinate names to integer term numbers and to the
 * InnerCoordFunction for each term. The private constructor registers the built-in functions in a
 * fixed order and stores each returned number in a public static IC_ field, so callers can look a
 * term up by constant, by name through getTerm, or by number through getFunction and getName.
 */
package ff;

import java.util.ArrayList;
import java.util.HashMap;

public class InnerCoordManager {

	private InnerCoordManager() {
		IC_UNDEFINED = register("Undefined", new InnerCoordUndefined());
		IC_MOL = register("Mol", new InnerCoordMol());
		IC_ATOM = register("Atom", new InnerCoordAtom());
		IC_BOND = register("Bond", new InnerCoordBond());
		IC_ANGLE = register("Angle", new InnerCoordAngle());
		IC_TORSION = register("Torsion", new InnerCoordTorsion());
		IC_FORK0 = register("Fork0", new InnerCoordFork0());
		IC_FORK1 = register("Fork1", new InnerCoordFork1());
		IC_FORK2 = register("Fork2", new InnerCoordFork2());
		IC_FORK3 = register("Fork3", new InnerCoordFork3());
		IC_NONBOND = register("Nonbond", new InnerCoordNonbond());
		IC_ATOMPAIR_13 = register("AtomPair13", new InnerCoordAtomPair13());
		IC_ATOMPAIR_14 = register("AtomPair14", new InnerCoordAtomPair14());
	}

	public static InnerCoordManager getInstance() {
		return singleton;
	}

	public String getName(int term) {
		return (String)names.get(term);
	}

	public int getTerm(String name) {
		Integer index = (Integer)name2term.get(name);
		if (index != null) return index.intValue();
		else return -1;
	}

	/**
	 * Adds the name and the function at the same position in both lists, so one term number
	 * indexes both. The number is that last position: Undefined gets 0 and AtomPair14 gets 12. A
	 * repeated name points to its newest entry only.
	 */
	public int register(String name, InnerCoordFunction func) {
		names.add(name);
		functions.add(func);
		int index = names.size() - 1;
		name2term.put(name, new Integer(index));
		return index;
	}

	public InnerCoordFunction getFunction(int term) {
		return (InnerCoordFunction)functions.get(term);
	}

	public InnerCoordFunction getFunction(String name) {
		Integer index = (Integer)name2term.get(name);
		if (index != null) return getFunction(index.intValue());
		else return null;
	}

	private ArrayList names = new ArrayList();

	private ArrayList functions = new ArrayList();

	private HashMap name2term = new HashMap();

	private static InnerCoordManager singleton = new InnerCoordManager();

	/**
	 * These fields must have no initializers. The singleton above is built first and fills them
	 * in, and an initializer here would run later and overwrite those numbers.
	 */
	public static int
		IC_UNDEFINED,
		IC_MOL,
		IC_ATOM,
		IC_BOND,
		IC_ANGLE,
		IC_TORSION,
		IC_FORK0,
		IC_FORK1,
		IC_FORK2,
		IC_FORK3,
		IC_NONBOND,
		IC_ATOMPAIR_13, 
		IC_ATOMPAIR_14;
};
