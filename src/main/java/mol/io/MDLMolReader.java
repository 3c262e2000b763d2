/*
 * Parses MDL mol text into a StaticMolecule from fixed-width columns. The first line becomes the
 * name, the next two are skipped, and the fourth gives the atom and bond counts. The atom block
 * and then the bond block follow. Bonds refer to atoms by 1-based position, so the atom list must
 * be complete before the bonds are read.
 */
package mol.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import mol.Atom;
import mol.Bond;
import mol.MolecularModel;
import mol.StaticMolecule;

import tool.ErrorMessage;

/**
 * The reader for MDL's mol file format.
 */
public class MDLMolReader extends BufferedMoleculeReader {

	@Override
	public MolecularModel read(BufferedReader reader) throws ErrorMessage,
			IOException {
		String name = reader.readLine();
		String line = reader.readLine();
		line = reader.readLine();
		// The fourth line is the counts line: atoms in columns 0-2 and bonds in columns 3-5, so
		// each count is at most 999.
		line = reader.readLine();

		// the number line
		int nAtoms = Integer.parseInt(line.substring(0, 3).trim());
		int nBonds = Integer.parseInt(line.substring(3, 6).trim());

		// atom block
		ArrayList<Atom> atoms = new ArrayList<Atom>();
		for (int i = 0; i < nAtoms; i++) {
			line = reader.readLine();
			float x = Float.parseFloat(line.substring(0, 10).trim());
			float y = Float.parseFloat(line.substring(10, 20).trim());
			float z = Float.parseFloat(line.substring(20, 30).trim());
			String symbol = line.substring(30, 34).trim();
			Atom a = new Atom(symbol);
			a.x[0] = x;
			a.x[1] = y;
			a.x[2] = z;
			// Columns 37-39 hold a charge code, and nonzero codes are mapped as 4 minus the code:
			// 3 becomes +1 and 5 becomes -1. The partial charge is set to the same value.
			a.partialCharge = a.formalCharge = Integer.parseInt(line.substring(37, 40).trim());
			if (a.formalCharge != 0) {
				// convert the MDL charge code into the formal charge
				a.partialCharge = a.formalCharge = (4 - a.formalCharge);
			}
			atoms.add(a);
		}

		// bond block
		ArrayList<Bond> bonds = new ArrayList<Bond>();
		for (int i = 0; i < nBonds; i++) {
			line = reader.readLine();
			int a1 = Integer.parseInt(line.substring(0, 3).trim());
			int a2 = Integer.parseInt(line.substring(3, 6).trim());
			int bondOrder = Integer.parseInt(line.substring(6, 9).trim());
			// Codes outside 1-4 are read as single bonds.
			switch (bondOrder) {
			case 1:
				bondOrder = Bond.SINGLE_BOND;
				break;
			case 2:
				bondOrder = Bond.DOUBLE_BOND;
				break;
			case 3:
				bondOrder = Bond.TRIPLE_BOND;
				break;
			case 4:
				bondOrder = Bond.PARTIAL_BOND;
				break;
			default:
				bondOrder = Bond.SINGLE_BOND;
				break;
			}
			Bond b = new Bond(atoms.get(a1 - 1), atoms.get(a2 - 1),
					bondOrder);
			bonds.add(b);
		}

		StaticMolecule mol = new StaticMolecule(atoms, bonds);
		mol.name = name;
		return mol;
	}

	public static final MDLMolReader singleton = new MDLMolReader();

}
