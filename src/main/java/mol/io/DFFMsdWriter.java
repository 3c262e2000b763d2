/*
 * Writes a molecule in the DFF MSD text layout that DFFMsdReader parses back. write computes DFF
 * types with TypingDFF.singleton and delegates to writeMolWithDefaultTypes. That method emits the
 * header, an optional PBC line, atoms and bonds, then the optional formal-charge, subset and
 * molecule-kind sections, ending with "M  END". writeMolIntoString runs the same routine into a
 * StringWriter. PBC, subsets and kinds are written only when the molecule is a MolecularModel.
 */
package mol.io;

import ff.TypingDFF;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import mol.Atom;
import mol.Bond;
import mol.MolecularInterface;
import mol.MolecularModel;
import mol.PBC;

import tool.ErrorMessage;

public class DFFMsdWriter extends MoleculeWriter {

	@Override
	public void write(Writer writer, MolecularInterface mol)
			throws ErrorMessage, IOException {
		// first get the dff types
		String[] dffTypes = TypingDFF.singleton.getTypes(mol);
		writeMolWithDefaultTypes(writer, mol, dffTypes);
	}

	/**
	 * dffTypes is indexed by atom position and must have at least countAtoms() entries.
	 */
	public static void writeMolWithDefaultTypes(Writer writer,
			MolecularInterface mol, String[] dffTypes) throws ErrorMessage,
			IOException {
		// write header
		writer.write("#DFF:MSD\n");
		writer.write("#Model Structure Data File\n");

		if (mol instanceof MolecularModel) {
			MolecularModel molModel = (MolecularModel) mol;
			PBC pbco = molModel.getPBC();
			if (pbco != null) {
				double[] pbc = pbco.toArray();
				writer.write(String.format("PBC:  %12.6f %12.6f %12.6f "
						+ "%12.6f %12.6f %12.6f\n", pbc[0], pbc[1], pbc[2],
						pbc[3], pbc[4], pbc[5]));
			}
		}

		// write atom data
		int nAtom = mol.countAtoms();
		writer.write(Integer.toString(nAtom) + "\n");
		int nFormalCharge = 0;
		int totalCharge = 0;
		// Formal charges are tallied here so the optional section below knows its entry count and
		// total without a second scan.
		for (int i = 0; i < nAtom; i++) {
			Atom atomI = mol.getAtom(i);
			// The second column is the symbol plus the zero-based index, e.g. a carbon at index 0
			// becomes "C0"; the reader discards this token.
			writer.write(String.format("%6d %8s %3d %12s %8s %8.5f %12.4f "
					+ "%12.4f %12.4f", i + 1, atomI.symbol() + i, atomI
					.number(), atomI.getType(), dffTypes[i], atomI.partialCharge,
					atomI.x[0], atomI.x[1], atomI.x[2]));
			// molID, residue and groupID
			writer.write(String.format("%5d", atomI.molID));
			writer.write(String.format(" %5s", atomI.residue));
			writer.write(String.format(" %5d", atomI.groupID));

			writer.write("\n");
			if (atomI.formalCharge != 0) {
				nFormalCharge++;
				totalCharge += atomI.formalCharge;
			}
		}
		// write bond data
		int nBond = mol.countBonds();
		writer.write(Integer.toString(nBond) + "\n");
		for (int i = 0; i < nBond; i++) {
			Bond bondI = mol.getBond(i);
			// Atom positions are written 1-based, the numbering readBondList expects.
			writer.write(String.format("%6d %6d %6d\n", mol.indexOf(bondI.a1) + 1,
					mol.indexOf(bondI.a2) + 1, bondI.getOrder()));
		}

		// write Formal Charge if it is not empty
		if (nFormalCharge > 0) {
			// The total appears only in this header line; the reader detects the section by its
			// prefix and does not read the total.
			writer.write(String.format("#Formal Charge = %d\n",
					totalCharge));
			writer.write(String.format("%d\n", nFormalCharge));
			int iQ = 0;
			// iQ lets the loop stop at the last charged atom instead of scanning the rest.
			for (int i = 0; i < nAtom && iQ < nFormalCharge; i++) {
				Atom atomI = mol.getAtom(i);
				if (atomI.formalCharge != 0) {
					iQ++;
					writer.write(String.format("%6d %6d\n", i + 1,
							atomI.formalCharge));
				}
			}
		}

		// write subset information if it has
		if (mol instanceof MolecularModel
				&& ((MolecularModel) mol).hasSubset()) {
			MolecularModel molModel = (MolecularModel) mol;
			HashMap<String, List> subsetList = molModel.getSubsetList();
			// The reader takes the count from the tenth character onward, so this exact prefix
			// matters.
			writer.write("#Subset = ");
			int size = subsetList.size();
			writer.write(Integer.toString(size));
			writer.write("\n");
			// Subset order follows the HashMap's key iteration, so it need not match insertion
			// order.
			Object[] keys = subsetList.keySet().toArray();
			for (int i = 0; i < size; i++) {
				List subsetAtoms = subsetList.get(keys[i]);
				writer.write(String.valueOf(keys[i]));
				writer.write(" ");
				writer.write(String.valueOf(subsetAtoms.size()));
				writer.write("\n");
				for (int j = 0; j < subsetAtoms.size(); j++) {
					writer.write("$");
					writer.write(String.valueOf(j + 1));
					writer.write(": ");
					Vector atoms = (Vector) subsetAtoms.get(j);
					int time = 1;
					// time counts items on the current line: after 20 items a new indented line
					// starts, and every item except the last is followed by ", ". A wrapped line
					// therefore always ends in ", ", which tells the reader to continue; e.g. 25
					// items give a line of 20 and a line of 5.
					for (int k = 0; k < atoms.size(); k++) {
						if (time > 20) {
							writer.write("\n");
							writer.write("    ");
							if (k == (atoms.size() - 1)) {
								writer.write(
										String.valueOf(atoms.get(k)));
							} else {
								writer.write(
										String.valueOf(atoms.get(k))
												+ ", ");
							}
							time = 1;
						} else {
							if (k == (atoms.size() - 1)) {
								writer.write(
										String.valueOf(atoms.get(k)));
							} else {
								writer.write(
										String.valueOf(atoms.get(k))
												+ ", ");
							}
						}
						time++;
					}
					// for the end line
					writer.write("\n");
				}
			}
		}

		// write sort information if it has
		if (mol instanceof MolecularModel
				&& ((MolecularModel) mol).hasSortAtomBond()) {
			MolecularModel molModel = (MolecularModel) mol;
			List<Vector<Integer>> kindsOfMolList = molModel
					.getKindsOfMolList();
			// Uses the same 20-per-line wrapping as subsets, with a seven-space indent on
			// continuation lines.
			writer.write("#Molecule Kinds = ");
			writer.write(Integer.toString(kindsOfMolList.size()));
			writer.write("\n");
			for (int i = 0; i < kindsOfMolList.size(); i++) {
				writer.write("Mol_" + Integer.toString(i + 1) + ": ");
				Vector<Integer> vector = kindsOfMolList.get(i);
				int time = 1;
				for (int k = 0; k < vector.size(); k++) {
					if (time > 20) {
						writer.write("\n");
						writer.write("       ");
						if (k == (vector.size() - 1)) {
							writer.write(String.valueOf(vector.get(k)));
						} else {
							writer.write(vector.get(k)
									+ ", ");
						}
						time = 1;
					} else {
						if (k == (vector.size() - 1)) {
							writer.write(String.valueOf(vector.get(k)));
						} else {
							writer.write(vector.get(k)
									+ ", ");
						}
					}
					time++;
				}
				// for the end line
				writer.write("\n");
			}
		}

		writer.write("M  END\n");

	}

	public static String writeMolIntoString(MolecularInterface mol,
			String[] dffTypes) throws ErrorMessage, IOException {

		StringWriter writer = new StringWriter();
		writeMolWithDefaultTypes(writer, mol, dffTypes);
		writer.close();
		return writer.toString();

	}

	public static final DFFMsdWriter singleton = new DFFMsdWriter();

}
