/*
 * Assigns DFF atom types. It first runs a script through DirectForceFieldJob and uses its output
 * when that output covers every atom. Otherwise it builds types locally: element symbol, degree,
 * charge sign and small-ring digit, then an "a" suffix for aromatic rings, then one more suffix
 * for some hydrogen, nitrogen, oxygen and carbon cases.
 */
package ff;

import java.util.ArrayList;

import job.DirectForceFieldJob;

import mol.Atom;
import mol.MolecularInterface;
import mol.RingFinder;
import mol.StaticMolecule;
import mol.io.DFFMsdWriter;

import mol3d.UnivAtomType;

import tool.StringTool;

public class TypingDFF extends TypingEngine {

	public String[] getTypes(MolecularInterface mol) {
		String[] result = getTypeByExternalProgram(mol);
		// External types are used only when there is exactly one per atom. Otherwise the
		// rule-based path below runs.
		if (result != null) {
			if (result.length == mol.countAtoms())
				return result;
		}

		result = new String[mol.countAtoms()];

		int[] rings = RingFinder.getRingRankOfAtoms(mol, 5);
		for (int i = 0; i < result.length; i++) {
			Atom atom = mol.getAtom(i);

			String type = atom.symbol().toLowerCase();
			// One-letter symbols are padded so that, for example, carbon with four neighbours
			// becomes "c_4" and chlorine with one becomes "cl1".
			if (type.length() == 1) type += "_";

			int degree = mol.degree(atom);
			if (degree >= 9) degree = 9;

			type += Integer.toString(degree);
			int formalCharge = atom.formalCharge;
			if (formalCharge > 0) type += "+";
			else if (formalCharge < 0) type += "-";

			// Only ring ranks 3 and 4 add a digit, so a five-membered ring leaves the type
			// unchanged.
			if (rings[i] == 3) type += "3";
			else if (rings[i] == 4) type += "4";

			result[i] = type;
		}

		// Appends "a" once for each aromatic ring an atom belongs to, so an atom shared by two
		// such rings ends in "aa". Aromatic types then match none of the exact-string checks
		// below.
		ArrayList<StaticMolecule> arom = RingFinder.getAromaticRings(mol);
		for (int i = 0; i < arom.size(); i++) {
			StaticMolecule partI = arom.get(i);
			int nAtoms = partI.countAtoms();
			for (int j = 0; j < nAtoms; j++) {
				int index = mol.indexOf(partI.getAtom(j));
				String s = result[index];
				result[index] = s + "a";
			}
		}

		for (int i = 0; i < result.length; i++) {
			Atom atomI = mol.getAtom(i);
			// A hydrogen on water's oxygen (oxygen of degree 2 with two hydrogen neighbours)
			// becomes "h_1w". That change stops the next check, so it never also gets "p".
			if (result[i].equals("h_1")) {
				assert mol.degree(atomI) == 1;
				Atom atomJ = mol.getNeighborAtom(atomI, 0);
				if (atomJ.number() == 8 && mol.degree(atomJ) == 2) {
					Atom atom1 = mol.getNeighborAtom(atomJ, 0);
					Atom atom2 = mol.getNeighborAtom(atomJ, 1);
					if (atom1.number() == 1 && atom2.number() == 1) {
						String s = result[i];
						result[i] = s + "w";
					}
				}
			}

			// Hydrogen on N, O, F or Cl becomes "h_1p". The else-if chain below belongs to this
			// if, so each atom gets at most one of these suffixes.
			if (result[i].equals("h_1")) {
				assert mol.degree(atomI) == 1;
				Atom atomJ = mol.getNeighborAtom(atomI, 0);
				int number = atomJ.number();
				if (number == 7 || number == 8 || number == 9
						|| number == 17) {
					String s = result[i];
					result[i] = s + "p";
				}
			}

			else if (result[i].equals("n_3")) {
				Atom atom1 = mol.getNeighborAtom(atomI, 0);
				Atom atom2 = mol.getNeighborAtom(atomI, 1);
				Atom atom3 = mol.getNeighborAtom(atomI, 2);
				if (atom1.number() == 1 && atom2.number() == 1
						&& atom3.number() == 1) {
					String s = result[i];
					result[i] = s + "h";
				}
			}

			else if (result[i].equals("o_1")) {
				Atom atom1 = mol.getNeighborAtom(atomI, 0);
				if (atom1.number() == 7 || atom1.number() == 16) {
					String s = result[i];
					result[i] = s + "m";
				}
			}

			else if (result[i].equals("o_2")) {
				Atom atom1 = mol.getNeighborAtom(atomI, 0);
				Atom atom2 = mol.getNeighborAtom(atomI, 1);
				if (atom1.number() == 1 && atom2.number() == 1) {
					String s = result[i];
					result[i] = s + "w";
				}
			}

			else if (result[i].equals("c_3")) {
				Atom atom1 = mol.getNeighborAtom(atomI, 0);
				Atom atom2 = mol.getNeighborAtom(atomI, 1);
				Atom atom3 = mol.getNeighborAtom(atomI, 2);
				if (atom1.number() == 8 || atom2.number() == 8
						|| atom3.number() == 8) {
					String s = result[i];
					result[i] = s + "o";
				}
			}
		}

		return result;
	}

	/**
	 * Besides setType, it copies each type into dffType on mol3d.Atom instances.
	 * checkUniversalAtomType reads that field, so call this first. The casts through Object are
	 * needed for instanceof to compile against the other Atom type.
	 */
	public void assign(MolecularInterface mol) {
		String[] types = getTypes(mol);
		for (int i = 0; i < types.length; i++) {
			mol.getAtom(i).setType(types[i]);
			
			if ((Object)mol.getAtom(i) instanceof mol3d.Atom) {
				mol3d.Atom atomI = (mol3d.Atom)(Object)mol.getAtom(i);
				atomI.dffType = types[i];
			}
		}
	}

	/**
	 * Checks the DFFTypes of the given molecule against the universal atom type
	 * database and returns an array of missing atom types (the DFFTypes of the
	 * molecule that are not in the database).
	 * 
	 * @param mol
	 *            the molecule for which an atom type check is wanted
	 * @return an array of missing atom types
	 * @see UnivAtomType
	 */
	public String[] checkUniversalAtomType(MolecularInterface mol) {
		// Each missing type is added once. Atoms that are not mol3d.Atom are skipped, so such a
		// molecule gives an empty array.
		ArrayList<String> missed = new ArrayList<String>();
		int nAtoms = mol.countAtoms();
		for (int i = 0; i < nAtoms; i++) {
			Atom atom = mol.getAtom(i);
			if ((Object)atom instanceof mol3d.Atom) {
				String dffType = ((mol3d.Atom)(Object)atom).dffType;
				if (UnivAtomType.hasDataFor(dffType) == false
						&& missed.contains(dffType) == false) {
					missed.add(dffType);
				}
			}
		}

		return missed.toArray(new String[0]);
	}

	/**
	 * Writes the molecule as MSD text with "?" types into a script that prints one default type
	 * per line, runs it, and keeps the first nAtoms tokens of the output. Shorter output or any
	 * exception returns null, which makes getTypes use its local rules.
	 */
	private String[] getTypeByExternalProgram(MolecularInterface mol) {
		try {
			int nAtoms = mol.countAtoms();
			String[] types = new String[nAtoms];
			for (int i = 0; i < nAtoms; i++)
				types[i] = "?";

			String input = "    #DFF: Typing DFF\n" + "    mol = dffpy.parse_mol(\"\"\"\n"
					+ DFFMsdWriter.writeMolIntoString(mol, types) + "\"\"\", \"msd\")\n"
					+ "    types = dffpy.get_default_types(mol)\n"
					+ "    for i in types:\n" + "        print i\n";

			String[] result = StringTool
					.split((String)new DirectForceFieldJob().run(input));
			if (result.length >= nAtoms) {
				String[] result2 = new String[nAtoms];
				for (int i = 0; i < nAtoms; i++)
					result2[i] = result[i];
				return result2;
			}

			return null;
		} catch (Exception error) {
			return null;
		}
	}

	public static final TypingDFF singleton = new TypingDFF();
}
