/*
 * Parses PDB text into a StaticMolecule: CRYST1 gives the cell, ATOM and HETATM lines give atoms
 * grouped by residue number, and CONECT lines add listed bonds. Bonds inside standard residues,
 * plus peptide or phosphate links to the previous residue, come from a template table that a
 * static ResidueDataManager loads once from a resource. A residue is linked when the next residue
 * starts, at TER, or at the end of input. Afterwards, atoms still without bonds (except water) get
 * guessed bonds, chains closed by TER may get a computed OXT, and hydrogens are added before the
 * cell is attached.
 */
package mol.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import mol.Atom;
import mol.Bond;
import mol.GuessBond;
import mol.MolecularAlgorithm;
import mol.MolecularModel;
import mol.PBC;
import mol.PeriodicTable;
import mol.StaticMolecule;

import res.ResourceManager;

import tool.ErrorMessage;
import tool.ShowMessage;
import tool.StringTool;

public class PDBReader extends BufferedMoleculeReader {

	@Override
	public MolecularModel read(BufferedReader buffer) throws ErrorMessage,
			IOException {

		String line = null;
		PBC pbc = null;
		ArrayList<Atom> atoms = new ArrayList<Atom>();
		ArrayList<Bond> bonds = new ArrayList<Bond>();

		// Maps the serial number in columns 7-11 to its atom so that CONECT records can find it.
		Hashtable<Integer, Atom> atomindex = new Hashtable<Integer, Atom>();

		// start/end atom indices of each group closed by TER
		ArrayList<Integer> terGroups = new ArrayList<Integer>();

		// head of a group
		Atom groupHead = null, lastGroupHead = null;
		// start atom ID of current group
		int startID = 0;

		try {
			while ((line = buffer.readLine()) != null) {
				// Only the last CRYST1 line seen is kept, and MODEL does not reset it.
				if (line.startsWith("CRYST1")) {
					pbc = readCryst1(line);
				} else if (line.startsWith("MODEL")) {

					// discard atoms, bonds in beginning
					startID = 0;
					// Each MODEL line starts over, so only the last model's atoms and bonds are
					// returned.
					atoms.clear();
					bonds.clear();
					atomindex.clear();
					terGroups.clear();
					groupHead = null;
					lastGroupHead = null;
				} else if (line.startsWith("ATOM")
						|| line.startsWith("HETATM")) {
					Atom a = readAtom(line);

					// A null groupHead marks the first atom of a chain (at the start, after MODEL
					// or after TER); lastGroupHead then becomes null, so the new residue is not
					// joined to anything before it.
					if (groupHead == null) {
						lastGroupHead = groupHead;
						groupHead = a;
						startID = atoms.size();
					} else if (a.groupID != groupHead.groupID) {
						// A change of residue number closes the previous residue with its own
						// predecessor's head; the heads then shift by one, so the new residue will
						// link back to the one just closed.
						linkBonds(atoms, bonds, startID, atoms.size(),
								lastGroupHead);
						lastGroupHead = groupHead;
						groupHead = a;
						startID = atoms.size();
					}

					atoms.add(a);
					// record id of atoms
					String tt = line.substring(6, 11).trim();
					// The serial must be an integer; a parse failure aborts the whole read.
					int id = Integer.parseInt(tt);
					atomindex.put(id, a);
					// lastGroupHead is only tested for null, so clearing it keeps the current
					// residue from being joined to the previous one.
					if (line.startsWith("HETATM")) {
						// HETATM doesn't form bond with residue atom
						lastGroupHead = null;
					}
				} else if (line.startsWith("TER")) {
					// The range [startID, atoms.size()) is stored as two entries for addTerOXT.
					terGroups.add(startID);
					terGroups.add(atoms.size());

					// make bonds between a group of atoms
					linkBonds(atoms, bonds, startID, atoms.size(), lastGroupHead);

					// Clearing both heads makes the next atom start a new chain, with no link
					// across the TER.
					lastGroupHead = null;
					groupHead = null;
				} else if (line.startsWith("CONECT")) {
					// The first field is the source serial and the rest are its partners; blank
					// fields are skipped.
					String tokens[] = StringTool.split(line.substring(6), 5);
					if (tokens.length > 1) {
						int ii = Integer.parseInt(tokens[0].trim());
						Atom atom1 = atomindex.get(ii);
						for (int j = 1; j < tokens.length; j++) {
							tokens[j] = tokens[j].trim();

							if (tokens[j].isEmpty())
								continue;

							int jj = Integer.parseInt(tokens[j]);
							// Only the pair with the lower serial first makes a bond, so mirrored
							// records (1 lists 2, and 2 lists 1) give one bond, not two.
							if (ii < jj) {
								Atom atom2 = atomindex.get(jj);
								Bond bond = new Bond(atom1, atom2);
								bonds.add(bond);
							}
						}
					}
				}
			}// end read file

			// Links the residue still open when no TER followed it.
			if (groupHead != null) {
				linkBonds(atoms, bonds, startID, atoms.size(), lastGroupHead);
			}

			// linkHATOM runs before addTerOXT, so a generated OXT is never passed to bond
			// guessing.
			linkHATOM(atoms, bonds);
			addTerOXT(atoms, bonds,terGroups);

			StaticMolecule mol = new StaticMolecule(atoms, bonds);
			// pbc is set on whatever addHydrogen returns, since that result replaces mol.
			mol = MolecularAlgorithm.addHydrogen(mol, true);
			mol.pbc = pbc;
			return mol;
		} catch (Exception error) {
			// Every exception, including an ErrorMessage from the helpers, a bad number or a short
			// line, is replaced by one that names the line being read.
			throw new ErrorMessage("Error at " + line);
		}
	}

	public static PBC readCryst1(String line) {
		// Skips the six-character record name; parsePBC takes the six numbers that follow and
		// ignores the space group.
		return parsePBC(line.substring(6));
	}

	/**
	 * Reads fixed columns: name 13-16, residue 18-20, residue number 23-26, and x, y, z in 31-38,
	 * 39-46 and 47-54.
	 */
	public static Atom readAtom(String line) throws ErrorMessage {

		String symbol = getElementSymbol(line);

		Atom a = new Atom(symbol);

		String type = line.substring(12, 16).trim();
		type = StringTool.split(type)[0];
		a.setType(type);

		String residue = line.substring(17, 20).trim();
		residue = StringTool.split(residue)[0];
		a.residue = residue;

		// The residue number becomes groupID, which read compares to decide where one residue
		// ends.
		a.groupID = Integer.parseInt(line.substring(22, 26).trim());

		a.x[0] = Double.parseDouble(line.substring(30, 38).trim());
		a.x[1] = Double.parseDouble(line.substring(38, 46).trim());
		a.x[2] = Double.parseDouble(line.substring(46, 54).trim());

        // Columns 79-80 hold the charge as a digit and its sign, such as "1+" or "2-"; a blank or
        // "0" leaves it unset.
        if(line.length()>=80){
    		String charge = line.substring(78,80).trim();
    		if(charge.length()>0&&!charge.equals("0")){
    			// Example: "2-" loses its sign to give q = 2, then the trailing '-' makes the
    			// charge -2.
    			int q = Integer.parseInt(charge.replaceAll("[+-]", ""));
    			a.formalCharge = charge.endsWith("-") ? -q : q;
    		}
        }

		return a;
	}

	private static String getElementSymbol(String line) throws ErrorMessage {
		// col 77-78 give atom symbol
		String symbol = null;
		// Lines reaching column 78 use columns 77-78 and skip the hydrogen-name checks below, so
		// "HG" there becomes "Hg".
		if (line.length() >= 78) {
			symbol = line.substring(76, 78).trim();
		} else {
			// Columns 13-14 hold the element, so " CA " is carbon and "CA  " calcium.
			symbol = line.substring(12, 14).trim();

			if (symbol.length() > 2) {
				symbol = symbol.substring(0, 2).trim();
			}

			// Hydrogen names such as "HG12" read as "HG" in columns 13-14, so these four
			// two-letter values are mapped to hydrogen.
			if (symbol.endsWith("HG"))
				return "H";
			if (symbol.endsWith("HD"))
				return "H";
			if (symbol.endsWith("HE"))
				return "H";
			if (symbol.endsWith("HH"))
				return "H";
		}

		// Two-letter symbols are normalised: a digit in second place is dropped ("H1" to "H"), and
		// an uppercase second letter is lowered ("CL" to "Cl").
		if (symbol.length() == 2) {
			char c = symbol.charAt(1);
			if (Character.isDigit(c)) {
				symbol = symbol.substring(0, 1);
			} else if (Character.isUpperCase(c)) {
				symbol = "" + symbol.charAt(0) + Character.toLowerCase(c);
			}
		}

		// A symbol the periodic table does not know fails the atom, and with it the whole read.
		if (PeriodicTable.getInstance().getElement(symbol) == null) {
			throw new ErrorMessage("Cannot get the element symbol at " + line);
		}

		return symbol;
	}

	private static void linkBonds(ArrayList<Atom> atoms, ArrayList<Bond> bonds,
			int startI, int finishI, Atom lastGroupHead) throws ErrorMessage {

		// A residue is judged by its first atom; one the template lacks gets no bonds here and is
		// left to linkHATOM.
		String res = atoms.get(startI).residue;
		if (!manager.isStandardResidue(res))
			return;

		for (int i = startI; i < finishI; i++) {
			Atom atomI = atoms.get(i);
			// Hydrogens are bonded by name; the result is ignored, so an unmatched hydrogen stays
			// unbonded until linkHATOM.
			if (atomI.number() == 1) {
				linkHydrogen(atoms, atomI, bonds, startI, finishI);
				continue;
			}

			// OXT bonds to the first atom named C in the same residue; a residue with OXT but no C
			// fails.
			if (atomI.type.equals("OXT")) {
				int j;
				for (j = startI; j < finishI; j++) {
					Atom atomJ = atoms.get(j);
					if (atomJ.type.equals("C")) {
						Bond bond = new Bond(atomI, atomJ);
						bonds.add(bond);
						break;
					}
				}

				if (j == finishI)
					throw new ErrorMessage(
							"Can not find atom C in Terminal residue!");

				continue;
			}

			// A non-null lastGroupHead means the previous residue sits just before startI; the
			// scan walks back through it and fails if it leaves that residue without finding C.
			if (lastGroupHead != null && atomI.type.equals("N")) {
				// peptide bond with C takes a priority
				Atom lastAtom = atoms.get(startI - 1);
				int j = startI - 1;
				while (true) {
					Atom atomJ = atoms.get(j);
					if (atomJ.groupID != lastAtom.groupID) {
						throw new ErrorMessage(
								"Can not find peptide bond between Res "
										+ atomJ.groupID + " and "
										+ atomI.groupID);
					}

					if (atomJ.type.equals("C")) {
						Bond bond = new Bond(atomI, atomJ);
						bonds.add(bond);
						break;
					}
					j--;
				}
				// N's own template bonds follow below.
			}

			// The same backward scan for nucleic acids, bonding P to the previous residue's O3'.
			if (lastGroupHead != null && atomI.type.equals("P")) {
				// bond with O3' of the previous residue takes a priority
				Atom lastAtom = atoms.get(startI - 1);
				int j = startI - 1;
				while (true) {
					Atom atomJ = atoms.get(j);
					if (atomJ.groupID != lastAtom.groupID) {
						throw new ErrorMessage(
								"Can not find P bond between Res "
										+ atomJ.groupID + " and "
										+ atomI.groupID);
					}

					if (atomJ.type.equals("O3'")) {
						Bond bond = new Bond(atomI, atomJ);
						bonds.add(bond);
						break;
					}
					j--;
				}
			}

			// Template entries are "neighbor/order" strings; each is found by name in this
			// residue, an order of "=" makes a double bond, and a neighbor not present in the
			// residue raises an error.
			String neighbors[] = manager.getNeighbors(atomI);
			if (neighbors != null) {
				for (int j = 0; j < neighbors.length; j++) {
					int k = startI;
					// find the index of neighbors[j]
					k = startI;
					while (k < finishI) {
						Atom atomK = atoms.get(k);
						// Matching on type + "/" lets "C/1" match atom C but not CA.
						if (!neighbors[j].startsWith(atomK.type + "/")) {
							k++;
							continue;
						}

						assert (atomI != atomK);

						Bond bond = new Bond(atomI, atomK);
						if (neighbors[j].endsWith("=")) {
							bond.order = Bond.DOUBLE_BOND;
						}
						bonds.add(bond);
						break;
					}

					if (k == finishI)
						throw new ErrorMessage("Can not find atom "
								+ neighbors[j]);
				}
			}

		}
	}

	private static boolean linkHydrogen(ArrayList<Atom> atoms, Atom h,
			ArrayList<Bond> bonds, int startI, int finishI) {

		assert (h.number() == 1);

		// pos is the name after its leading H, so "HB2" gives "B2".
		String pos = h.type.substring(1);

		// A plain or numbered name ("H", "H1") bonds to the first N in the residue.
		if (pos.isEmpty() || Character.isDigit(pos.charAt(0))) {
			for (int i = startI; i < finishI; i++) {
				Atom atomI = atoms.get(i);
				if (atomI.type.equals("N")) {
					Bond bond = new Bond(atomI, h);
					bonds.add(bond);
					return true;
				}
			}
			return false;
		}

		for (int i = startI; i < finishI; i++) {
			Atom atomI = atoms.get(i);
			if (atomI == h)
				continue;

			String posI = atomI.type.substring(1);
			if (posI.isEmpty())
				continue;

			// Bonds to the first other atom whose name, minus its first letter, is a prefix of
			// pos: "HB2" matches "CB" through "B", and one-letter names such as N or C are
			// skipped.
			if (pos.startsWith(atomI.type.substring(1))) {
				Bond bond = new Bond(atomI, h);
				bonds.add(bond);
				return true;
			}
		}

		return false;
	}

	/**
	 * Template lines give an atom, a bond order and a neighbor; each is stored under the key
	 * "residue/atom" as "neighbor/order", and the '$' residue names make up the standard set.
	 */
	private static class ResidueDataManager {
		public ResidueDataManager(String name) {
			// This local map collects one residue's lines; this.bonds is the field that holds the
			// finished table.
			Hashtable<String, ArrayList<String>> bonds = new Hashtable<String, ArrayList<String>>();

			try {
				BufferedReader reader = ResourceManager.getInstance()
						.openBuffer(name);
				String line = null;

				String residue = null;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("#"))
						continue;
					if (line.isEmpty())
						continue;

					// A '$' line flushes the residue collected so far and starts a new one, so the
					// last residue's entries are kept only if another '$' line follows them.
					if (line.startsWith("$")) {
						for (Iterator<String> it = bonds.keySet().iterator(); it
								.hasNext();) {
							String type = it.next();

							ArrayList<String> list = bonds.get(type);

							String neighbors[] = list.toArray(new String[0]);
							this.bonds.put(residue + "/" + type, neighbors);
						}

						residue = line.substring(1).trim();
						residues.add(residue);
						bonds.clear();
					} else {
						String tokens[] = StringTool.split(line);
						if (tokens.length != 3)
							continue;

						ArrayList<String> neighbors = bonds.get(tokens[0]);
						if (neighbors == null) {
							neighbors = new ArrayList<String>();
							bonds.put(tokens[0], neighbors);
						}

						// Example: under $ALA, the line "C = O" stores "O/=" under the key
						// "ALA/C".
						neighbors.add(tokens[2] + "/" + tokens[1]);
					}
				}

			} catch (Exception error) {
				// A load failure is reported and the table keeps what was read, so residues after
				// the failure count as non-standard.
				ShowMessage.error(error);
			}
		}

		public String[] getNeighbors(String residue, String type) {
			String neighbors[] = bonds.get(residue + "/" + type);
			return neighbors;
		}

		public String[] getNeighbors(Atom atom) {
			return getNeighbors(atom.residue, atom.type);
		}

		public boolean isStandardResidue(String res) {
			return residues.contains(res);
		}

		private Hashtable<String, String[]> bonds = new Hashtable<String, String[]>();
		private HashSet<String> residues = new HashSet<String>();
	}

	/**
	 * A temporary molecule gives each atom's degree; atoms with no bonds, other than water (HOH),
	 * are passed to GuessBond, and its bonds are appended.
	 */
	private void linkHATOM(ArrayList<Atom> atoms, ArrayList<Bond> bonds) {

		StaticMolecule mol = new StaticMolecule(atoms, bonds);

		ArrayList<Atom> hatoms = new ArrayList<Atom>();
		for (int i = 0; i < mol.countAtoms(); i++) {
			Atom atomI = mol.getAtom(i);
			if (mol.degree(atomI) == 0 && !atomI.residue.equals("HOH")) {
				hatoms.add(atomI);
			}
		}

		ArrayList<Bond> hbonds = GuessBond.guessBondLink(hatoms);
		bonds.addAll(hbonds);
	}
	
	private void addTerOXT(ArrayList<Atom> atoms,ArrayList<Bond> bonds,ArrayList<Integer> terGroups){
		for(int i=0;i<terGroups.size();i+=2){
			int j1 = terGroups.get(i);
			// Each pair of entries is a [start, end) range recorded at a TER line.
			int j2 = terGroups.get(i+1);
			
			Atom c = null,ca = null,o = null;
			for(int j=j1;j<j2;j++){
				Atom a = atoms.get(j);
				// A chain that already has OXT is skipped; otherwise the last C, CA and O in the
				// range are used.
				if(a.type.equals("OXT")){
					c = null;
					break;
				}else if(a.type.equals("C")){
					c = a;
				}else if(a.type.equals("CA")){
					ca = a;
				}else if(a.type.equals("O")){
					o = a;
				}
			}
			
			if(c==null||ca==null||o==null) continue;
			
			Atom oxt = new Atom(8);
			oxt.type = "OXT";
			oxt.groupID = c.groupID;
			oxt.residue = c.residue;
			// OXT = C + 2(C - CA) + 2(C - O), pointing away from CA and O; with C at the origin,
			// CA at (1,0,0) and O at (0,1,0), it lands at (-2,-2,0).
			oxt.x[0] = 5*c.x[0]-2*ca.x[0]-2*o.x[0];
			oxt.x[1] = 5*c.x[1]-2*ca.x[1]-2*o.x[1];
			oxt.x[2] = 5*c.x[2]-2*ca.x[2]-2*o.x[2];
			
			atoms.add(oxt);
			bonds.add(new Bond(c,oxt));
		}
	}

	/**
	 * Loaded once when the class initialises and shared by every reader.
	 */
	private static ResidueDataManager manager = new ResidueDataManager(
			"/mol/io/Residue.txt");

	/**
	 * read keeps all parsing state in locals, so this one instance can be reused for each file.
	 */
	public static PDBReader singleton = new PDBReader();
}
