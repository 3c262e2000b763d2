/*
 * Parses the DFF MSD text layout written by DFFMsdWriter into a StaticMolecule. read walks the
 * sections in a fixed order: optional PBC lines and the atom count, atom lines, the bond count and
 * bond lines, then optional formal-charge, subset and molecule-kind sections. Each optional
 * section is detected from the one lookahead line left in line by the section before it.
 * readBondList and readFormalCharge each decode one line against the already-built atom list, so
 * atoms must be read first.
 */
package mol.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import mol.Atom;
import mol.Bond;
import mol.MolecularModel;
import mol.PBC;
import mol.StaticMolecule;

import tool.ErrorMessage;

public class DFFMsdReader extends BufferedMoleculeReader {
	@Override
	public MolecularModel read(BufferedReader reader) throws ErrorMessage,
			IOException {

		String line;

		// read File Head
		int nAtom = 0;
		PBC pbcStruct = null;
		// for subset
		boolean hasSubset = false;
		HashMap<String, List> subsetList = null;
		// for sort atom and bond
		boolean hasSortAtomBond = false;
		List<Vector<Integer>> kindsOfMolList = null;

		// Header lines are skipped until the first line that parses wholly as an integer, which
		// becomes the atom count; any "PBC:" line seen before it is decoded from the text after
		// its prefix.
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("PBC:")) {
				pbcStruct = parsePBC(line.substring(4));
				continue;
			}
			try {
				nAtom = Integer.parseInt(line.trim());
				break;
			} catch (NumberFormatException whatever) {
			}
		}
		// Reaching the end without a count and reading a count of 0 both leave nAtom at 0 and
		// reject the input.
		if (nAtom == 0) {
			throw new ErrorMessage(
					"This is not a valid MSD file or it contains no Molecule Message!");
		}

		// read atom data
		try {

			ArrayList<Atom> atomList = new ArrayList<Atom>();
			// Each atom line holds twelve whitespace tokens: index, symbol, atomic number, type,
			// DFF type, partial charge, x, y, z, molecule ID, residue and group ID; index, symbol
			// and DFF type are consumed but discarded.
			for (int i = 0; i < nAtom; i++) {
				line = reader.readLine();
				StringTokenizer token = new StringTokenizer(line);
				Integer.parseInt(token.nextToken()); // index
				token.nextToken(); // symbol
				int an = Integer.parseInt(token.nextToken());
				String aType = token.nextToken();

				token.nextToken(); // DFF Types
				double q = Double.parseDouble(token.nextToken());
				double x = Double.parseDouble(token.nextToken());
				double y = Double.parseDouble(token.nextToken());
				double z = Double.parseDouble(token.nextToken());

				// molecule ID, residue and group ID
				int molID = Integer.parseInt(token.nextToken());
				String residue = token.nextToken();
				int groupID = Integer.parseInt(token.nextToken());

				// also set these properties
				Atom a = new Atom(an);
				a.x[0] = x;
				a.x[1] = y;
				a.x[2] = z;
				a.partialCharge = q;
				a.setType(aType);
				a.groupID = groupID;
				a.residue = residue;
				a.molID = molID;
				// add to molecule
				atomList.add(a);

			}

			// read bond data
			ArrayList<Bond> bondList = new ArrayList<Bond>();
			int nBond = 0;

			while ((line = reader.readLine()) != null) {
				try {
					nBond = Integer.parseInt(line.trim());
					break;
				} catch (NumberFormatException e) {
				}
			}
			for (int i = 0; i < nBond; i++) {
				line = reader.readLine();
				bondList.add(readBondList(line, atomList));
			}

			// read optional Formal Charge data
			line = reader.readLine();
			// This line is the lookahead for the optional sections below; a section that matches
			// reads one line past its own end so the next check sees the following header.
			if (line != null
					&& line.startsWith("#Formal Charge")) {
				line = reader.readLine();
				if (line == null)
					throw new ErrorMessage("This is an Error near #Formal Charge");
				int nFormalCharge = Integer.parseInt(line.trim());

				for (int i = 0; i < nFormalCharge; i++) {
					line = reader.readLine();
					readFormalCharge(line, atomList);
				}
				line = reader.readLine();
			}

			// read optional subset data
			if (line != null
					&& line.startsWith("#Subset")) {
				hasSubset = true;
				subsetList = new HashMap<String, List>();
				// The writer emits "#Subset = N", and that prefix is ten characters, so
				// substring(10) leaves just N.
				int nSubset = Integer.parseInt(line.substring(10));
				line = reader.readLine();
				for (int i = 0; i < nSubset; i++) {
					// A subset header is "name count": the name is everything before the last
					// space, and the count is ignored because entries are read while lines start
					// with "$".
					String name = line.substring(0, line.lastIndexOf(" "));
					line = reader.readLine();
					List subsetAtomList = new ArrayList();
					while (line != null && line.startsWith("$")) {
						Vector as = new Vector();
						String[] atomsLine = line.split(":");
						String atomsNum = atomsLine[1];
						// A line ending in ", " continues on the next line, e.g. "$1: 3, 5, " then
						// "    7" yields the strings "3", "5", "7"; subset entries stay strings.
						while (atomsNum.endsWith(", ")) {
							String[] atomsTemp = atomsNum.split(", ");
							for (int j = 0; j < atomsTemp.length; j++) {
								as.add(atomsTemp[j].trim());
							}
							line = reader.readLine();
							atomsNum = line;
						}
						String[] atomsNumber = atomsNum.split(", ");
						for (int j = 0; j < atomsNumber.length; j++) {
							as.add(atomsNumber[j].trim());
						}
						subsetAtomList.add(as);
						line = reader.readLine();
					}
					subsetList.put(name, subsetAtomList);
				}
			}

			// read optional sort data
			if (line != null
					&& line.startsWith("#Molecule Kinds")) {
				hasSortAtomBond = true;
				kindsOfMolList = new ArrayList<Vector<Integer>>();
				line = reader.readLine();
				// Same continuation rule as subsets, but entries are parsed to Integer and the
				// count after "#Molecule Kinds = " is not read.
				while (line != null
						&& line.startsWith("Mol_")) {
					Vector<Integer> molVector = new Vector<Integer>();
					String[] molsLine = line.split(":");
					String mols = molsLine[1];
					while (mols.endsWith(", ")) {
						String[] molsTemp = mols.split(", ");
						for (int j = 0; j < molsTemp.length; j++) {
							molVector.add(Integer.parseInt(molsTemp[j].trim()));
						}
						line = reader.readLine();
						mols = line;
					}
					String[] molsId = mols.split(", ");
					for (int j = 0; j < molsId.length; j++) {
						molVector.add(Integer.parseInt(molsId[j].trim()));
					}
					kindsOfMolList.add(molVector);
					line = reader.readLine();
				}
			}

			// Now constructs the molecule.
			StaticMolecule mol = new StaticMolecule(atomList, bondList);
			mol.pbc = pbcStruct;
			mol.hasSubset = hasSubset;
			mol.subsetList = subsetList;
			mol.hasSortAtomBond = hasSortAtomBond;
			mol.kindsOfMolList = kindsOfMolList;
			return mol;

		} catch (NumberFormatException | NoSuchElementException | NullPointerException exception) {
			throw new ErrorMessage("This is an Error near "
					+ line);
		}

	}

	/**
	 * Tokens are two 1-based atom indices and a bond order; an order matching none of the four
	 * Bond constants falls back to single.
	 */
	private Bond readBondList(String line, ArrayList<Atom> atoms)
			throws ErrorMessage {
		StringTokenizer token = new StringTokenizer(line);
		try {
			int index1 = Integer.parseInt(token.nextToken().trim());
			int index2 = Integer.parseInt(token.nextToken().trim());
			int bondOrder = Integer.parseInt(token.nextToken().trim());

			switch (bondOrder) {
			case Bond.SINGLE_BOND:
				bondOrder = Bond.SINGLE_BOND;
				break;
			case Bond.DOUBLE_BOND:
				bondOrder = Bond.DOUBLE_BOND;
				break;
			case Bond.TRIPLE_BOND:
				bondOrder = Bond.TRIPLE_BOND;
				break;
			case Bond.PARTIAL_BOND:
				bondOrder = Bond.PARTIAL_BOND;
				break;
			default:
				bondOrder = Bond.SINGLE_BOND;
				break;
			}

			Atom at1 = atoms.get(index1 - 1);
			Atom at2 = atoms.get(index2 - 1);

			return new Bond(at1, at2, bondOrder);

		} catch (NoSuchElementException error) {
			throw new ErrorMessage("This is an Error near "
					+ line);
		} catch (NumberFormatException exception) {
			throw new ErrorMessage("This is an Error near "
					+ line);
		}

	}

	/**
	 * Expects "index charge" with a 1-based atom index; lines with any other token count are
	 * ignored.
	 */
	private void readFormalCharge(String line, ArrayList<Atom> atoms) {
		StringTokenizer token = new StringTokenizer(line);
		int nToken = token.countTokens();
		if (nToken == 2) {
			int iAtom = Integer.parseInt(token.nextToken()) - 1;
			int nFC = Integer.parseInt(token.nextToken());
			Atom atom = atoms.get(iAtom);
			atom.formalCharge = nFC;
		}
	}

	public static final DFFMsdReader singleton = new DFFMsdReader();

}
