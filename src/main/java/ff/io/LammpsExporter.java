/*
 * Exports a molecular model and its force field as a pair of LAMMPS files: an input script built
 * by filling placeholders in a text template, and a data file with counts, box, masses, atoms,
 * topology and coefficient sections. The caller gets both file names from getOutputFileNames and
 * calls write once per index. Index 0 produces the script and index 1 produces the data file. Most
 * choices, such as styles, parameter layouts and which cross-term sections appear, follow from the
 * force field type's term codes and from item counts. Type numbers come from positions inside each
 * term's block: an item's index minus the block's start, plus one.
 */
package ff.io;

import ff.ForceField;
import ff.ForceFieldFunction;
import ff.ForceFieldItem;
import ff.ForceFieldManager;
import ff.ForceFieldType;
import ff.FunctionFork1;
import ff.FunctionFork2;
import ff.InnerCoordFunction;
import ff.InnerCoordManager;
import ff.MissingForceFieldItem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import mol.Atom;
import mol.MolecularModel;

import tool.ErrorMessage;
import tool.ShowMessage;

public class LammpsExporter extends Exporter {
	/**
	 * Script template whose %name% placeholders (dataname, boundary, the style names,
	 * special_bonds and datafile) are replaced in writeInputFile. A style with no match is
	 * disabled by matching the whole line including its exact spacing, so a custom template must
	 * keep that spacing.
	 */
	static final String defaultTemplate
		= "#Lammps Input for %dataname%, Generate by DorreTo\n\n"
		+ "units          real\n"
		+ "atom_style     full\n"
		+ "boundary       %boundary%\n\n"
		+ "pair_style     %pair_style%\n"
		+ "pair_modify    %pair_modify%\n"
		+ "dielectric     1.0\n"
		+ "special_bonds  %special_bonds%\n"
		+ "bond_style     %bond_style%\n"
		+ "angle_style    %angle_style%\n"
		+ "dihedral_style %dihedral_style%\n"
		+ "improper_style %improper_style%\n\n"
		+ "read_data      %datafile%\n\n"
		+ "timestep       1\n"
		+ "fix            1 all nvt 298.15 298.15 10.0\n"
		+ "velocity       all create 298.15 1166140691 mom yes rot yes dist gaussian\n"
		+ "dump           1 all atom 1000 %dataname%.dump\n"
		+ "dump_modify    1 scale no image yes\n"
		+ "dump           2 all custom 1000 %dataname%.veldump vx vy vz\n"
		+ "thermo_style   multi\n"
		+ "thermo         100\n"
		+ "run            10000\n"
		+ "write_restart  %dataname%.rst\n";
	/**
	 * Template used by writeInputFile for this instance. It is either defaultTemplate or one
	 * passed to the constructor.
	 */
	private String template;
	
	/////////
	public LammpsExporter() {
		template = defaultTemplate;
	}
	
	/**
	 * A custom template is used as given. Placeholders it lacks are skipped, and any placeholder
	 * it adds beyond those in defaultTemplate stays in the output unchanged.
	 */
	public LammpsExporter(String template) {
		this.template = template;
	}
	
	/////////
	public String[] getOutputFileNames(MolecularModel mol,
			ForceField forceField, String name) {
		// Order matters: write treats index 0 as the ".in" script and index 1 as the ".data" file,
		// so this array and write must stay aligned.
		String[] names = new String[2];
		names[0] = name + ".in";
		names[1] = name + ".data";
		return names;
	};
	
	/**
	 * Any index other than 0 or 1 writes nothing. Each branch closes its BufferedWriter, and
	 * closing it also closes the stream passed in.
	 */
	public void write(OutputStream stream, MolecularModel mol,
			ForceField forceField, String name, int fileIndex)
			throws IOException, ErrorMessage {
		if (fileIndex == 0)
			writeInputFile(stream, mol, forceField,	name, template);
		else if (fileIndex == 1)
			writeDataFile(stream, mol, forceField, name);
	}

	/**
	 * Returns null when checkCoverage finds every needed item. Otherwise it returns a one-element
	 * array holding the MissingForceFieldItem it threw.
	 */
	public ErrorMessage[] check(MolecularModel mol, ForceField forceField,
			String name) {
		try {
			forceField.checkCoverage(mol);
			return null;
		} catch (MissingForceFieldItem error) {
			return new ErrorMessage[] { error };
		}
	}
	
	/////////
	private static void writeInputFile(OutputStream stream,
			MolecularModel mol, ForceField forceField, String datafile,
			String template) throws IOException {
		// Each step below is a regex replaceAll on the working copy. In a replacement, '$' and
		// backslash have special meaning, so a datafile name is copied literally only when it
		// contains neither.
		String result = template;
		result = result.replaceAll("%dataname%", datafile);
		// Non-periodic systems keep a fixed 10.0 cutoff. The periodic branch replaces it.
		double cutoff = 10.0;

		// boundary and cutoff condition
		if (mol.getPBC() != null) {
			double[] pbc = mol.getPBC().toArray();
			// The cutoff stays below half the shortest box edge. For example, box edges 30, 40 and
			// 50 give 30 / 2.1 = 14.2857.
			cutoff = Math.min(pbc[0], Math.min(pbc[1], pbc[2])) / 2.1;
			result = result.replaceAll("%boundary%", "p p p");
		} else {
			result = result.replaceAll("%boundary%", "s s s");
		}
		// Each block below chooses a style from a term code or the type name. When none matches,
		// the style line is prefixed with '#' instead. When the nonbond term matches neither case,
		// %pair_style% and %pair_modify% are left untouched.
		ForceFieldType type = forceField.getType();
		
		// pair style
		if (type.getNonbondTerm() == ForceFieldManager.FF_N12_6) {
			// format pads to twelve characters, so the same cutoff value is appended twice with
			// leading spaces. For example, a cutoff of 10.0 gives "lj/cut/coul/cut     10.0000
			// 10.0000".
			result = result.replaceAll("%pair_style%",
				"lj/cut/coul/cut"
					+ format(cutoff) + format(cutoff));
			result = result.replaceAll("%pair_modify%", "mix arithmetic");
		} else if (type.getNonbondTerm() == ForceFieldManager.FF_N_9_6) {
			result = result.replaceAll("%pair_style%",
				"lj/class2/coul/cut"
					+ format(cutoff) + format(cutoff));
			result = result.replaceAll("%pair_modify%", "mix arithmetic");
		}
		
		// special_bonds
		if (forceField.getType().getName().equals("AMBER"))
			result = result.replaceAll("%special_bonds%", "amber");
		else if (forceField.getType().getName().equals("CFF"))
			result = result.replaceAll("%special_bonds%", "0.0 0.0 1.0");
		else if (forceField.getType().getName().equals("TEAM")
				|| forceField.getType().getName().equals("OPLS"))
			result = result.replaceAll("%special_bonds%", "0.0 0.0 0.5");
		else result = result.replaceAll("special_bonds  %special_bonds%",
				"#special_bonds  %special_bonds%");
		
		// bond style
		if (type.getBondTerm() == ForceFieldManager.FF_BHARM)
			result = result.replaceAll("%bond_style%", "harmonic");
		else if (type.getBondTerm() == ForceFieldManager.FF_BDQUA
				|| type.getBondTerm() == ForceFieldManager.FF_BQUAR)
			result = result.replaceAll("%bond_style%", "class2");
		else result = result.replaceAll("bond_style     %bond_style%",
				"#bond_style     %bond_style%");
		
		// angle style
		if (type.getAngleTerm() == ForceFieldManager.FF_AHARM)
			result = result.replaceAll("%angle_style%", "harmonic");
		else if (type.getAngleTerm() == ForceFieldManager.FF_ADQUA
				|| type.getAngleTerm() == ForceFieldManager.FF_AQUAR)
			result = result.replaceAll("%angle_style%", "class2");
		else result = result.replaceAll("angle_style    %angle_style%",
				"#angle_style    %angle_style%");
		
		// torsion style
		if (type.getTorsionTerm() == ForceFieldManager.FF_TBCOS
				|| type.getTorsionTerm() == ForceFieldManager.FF_TCS3M
				|| type.getTorsionTerm() == ForceFieldManager.FF_TCS3M)
			result = result.replaceAll("%dihedral_style%", "class2");
		else if (type.getTorsionTerm() == ForceFieldManager.FF_TCOSP)
			result = result.replaceAll("%dihedral_style%", "opls");
		else result = result.replaceAll("dihedral_style %dihedral_style%",
				"#dihedral_style %dihedral_style%");

		// improper style
		if (type.getOOPATerm() == ForceFieldManager.FF_IBCOS
				&& forceField.count(ForceFieldManager.FF_IBCOS) > 0)
			result = result.replaceAll("%improper_style%", "cvff");
		else if (forceField.count(ForceFieldManager.FF_OHARM) > 0
				&& forceField.count(ForceFieldManager.FF_OHARM) > 0)
			result = result.replaceAll("%improper_style%", "class2");
		else result = result.replaceAll("improper_style %improper_style%",
				"#improper_style none%");
		
		// The data file name is the base name plus ".data", the same as names[1] from
		// getOutputFileNames.
		result = result.replaceAll("%datafile%", datafile + ".data");
		// Closing the writer flushes the result and also closes the caller's stream.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				stream));
		writer.write(result);
		writer.close();		
	}

	private static void writeDataFile(OutputStream stream,
			MolecularModel mol, ForceField forceField, String datafile)
			throws IOException, ErrorMessage {
		// One writer carries every section in a fixed order: header counts, type counts, box,
		// Masses, Atoms, topology, Pair Coeffs, then parameter sections.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				stream));
		// Per-term item counts. Bond, angle, dihedral and improper type counts are sums of the
		// alternative terms, because only the force field's chosen term is expected to hold items.
		int nBHARMs = forceField.count(ForceFieldManager.FF_BHARM);
		int nBDQUAs = forceField.count(ForceFieldManager.FF_BDQUA);
		int nBQUARs = forceField.count(ForceFieldManager.FF_BQUAR);
		int nAHARMs = forceField.count(ForceFieldManager.FF_AHARM);
		int nADQUAs = forceField.count(ForceFieldManager.FF_ADQUA);
		int nTBCOSs = forceField.count(ForceFieldManager.FF_TBCOS);
		int nTCOSPs = forceField.count(ForceFieldManager.FF_TCOSP);
		int nOHARMs = forceField.count(ForceFieldManager.FF_OHARM);
		int nIBCOSs = forceField.count(ForceFieldManager.FF_IBCOS);
		int nAQUARs = forceField.count(ForceFieldManager.FF_AQUAR);
		int nTCS3Ms = forceField.count(ForceFieldManager.FF_TCS3M);
		int nAtomType = forceField.count(ForceFieldManager.FF_ATYPE);
		int nC_B_B = forceField.count(ForceFieldManager.FF_C_B_B);
		int nC_B_A = forceField.count(ForceFieldManager.FF_C_B_A);
		int nC_B_T = forceField.count(ForceFieldManager.FF_C_B_T);
		int nC_BBT = forceField.count(ForceFieldManager.FF_C_BBT);
		int nC_A_T = forceField.count(ForceFieldManager.FF_C_A_T);
		int nC_AAT = forceField.count(ForceFieldManager.FF_C_AAT);
		int nCBB14 = forceField.count(ForceFieldManager.FF_CBB14);
		// Type numbering in the topology and coefficient sections assumes these sums equal the
		// item count of the term the type actually uses.
		int nBondType = nBHARMs + nBDQUAs + nBQUARs;
		int nAngleType = nAHARMs + nADQUAs + nAQUARs;
		int nTorsionType = nTBCOSs + nTCOSPs + nTCS3Ms;
		int nImproperType = nOHARMs + nIBCOSs;

		// The header comment line is needed because a LAMMPS data file treats its first line as a
		// title and skips it.
		writer.write("# DorreTo generated LAMMPS data file \n\n");

		// write atoms counts
		InnerCoordFunction func = InnerCoordManager.getInstance()
			.getFunction(InnerCoordManager.IC_ATOM);
		// setup returns the atom list, and its length is the atom count.
		int[] atoms = func.setup(mol);
		writer.write(atoms.length + " atoms\n");
		// write bond counts
		func = InnerCoordManager.getInstance().getFunction(
			InnerCoordManager.IC_BOND);
		// Topology arrays are flat tuples: two indices per bond, three per angle and four per
		// dihedral or improper. That is why each count is a length divided by the tuple size.
		int[] bonds = func.setup(mol);
		writer.write(bonds.length / 2 + " bonds\n");
		// write angle counts
		func = InnerCoordManager.getInstance().getFunction(
			InnerCoordManager.IC_ANGLE);
		int[] angles = func.setup(mol);
		writer.write(angles.length / 3 + " angles\n");
		// write torsion counts
		func = InnerCoordManager.getInstance().getFunction(
			InnerCoordManager.IC_TORSION);
		int[] torsions = func.setup(mol);
		writer.write(torsions.length / 4 + " dihedrals\n");
		// write improper counts
		int term = forceField.getType().getOOPATerm();
		int[] impropers = new int[0]; // impropers = (num) * 4; none when the type has no fork term
		// The out-of-plane term's function class decides which fork list to build. For any other
		// class, impropers stays empty, so 0 impropers are reported and no Impropers section is
		// written.
		ForceFieldFunction ffFunc = ForceFieldManager.getInstance().getFunction(
			term);
		if (ffFunc instanceof FunctionFork2) {
			func = InnerCoordManager.getInstance().getFunction(
				InnerCoordManager.IC_FORK2);
			impropers = func.setup(mol);
		} else if (ffFunc instanceof FunctionFork1) {
			func = InnerCoordManager.getInstance().getFunction(
				InnerCoordManager.IC_FORK1);
			impropers = func.setup(mol);
		}
		// Four indices per improper. For example, an array of length 12 reports 3 impropers.
		writer.write(impropers.length / 4 + " impropers\n\n");

		// write atom types
		writer.write(nAtomType + "  atom types\n");
		// write bond types
		writer.write(nBondType + "  bond types\n");
		// write angle types
		writer.write(nAngleType + "  angle types\n");
		// write torsion types
		writer.write(nTorsionType + "  dihedral types\n");
		// write improper types
		writer.write(nImproperType + "  improper types\n\n");

		// write box size
		if (mol.getPBC() != null) {
			// For periodic systems the box starts at the lowest atom coordinate and extends by the
			// cell length. For example, a minimum x of -3.0 and a cell length of 20.0 give xlo
			// -3.0000 and xhi 17.0000.
			double[] pbc = mol.getPBC().toArray();
			double[] min = findMinCoord(mol);
			writer.write(format(min[0])
				+ "  " + format(pbc[0] + min[0])
				+ "   xlo xhi\n");
			writer.write(format(min[1])
				+ "  " + format(pbc[1] + min[1])
				+ "   ylo yhi\n");
			writer.write(format(min[2])
				+ "  " + format(pbc[2] + min[2])
				+ "   zlo zhi\n");
		} else {
			// For non-periodic systems the box is the atoms' bounding box.
			double[] min = findMinCoord(mol);
			double[] max = findMaxCoord(mol);
			writer.write(format(min[0])
				+ "  " + format(max[0]) + "   xlo xhi\n");
			writer.write(format(min[1])
				+ "  " + format(max[1]) + "   ylo yhi\n");
			writer.write(format(min[2])
				+ "  " + format(max[2]) + "   zlo zhi\n");
		}

		// The topology writers turn absolute force field indices into 1-based type numbers within
		// each term's block, so their output lines up with the parameter sections written later.
		writeMasses(nAtomType, forceField, writer);
		writeAtoms(mol, atoms, forceField, writer);
		writeBonds(mol, bonds, forceField, writer);
		writeAngles(mol, angles, forceField, writer);
		writeDihedrals(mol, torsions, forceField, writer);
		writeImpropers(mol, impropers, forceField, writer);
		// Bond and angle parameter layouts depend on the term. A term matched by neither branch
		// writes no coefficient section.
		writeNBCoeff(forceField, writer);

		// write bond parameters
		int bondterm = forceField.getType().getBondTerm();
		// A harmonic term uses the two-value layout. Both quartic variants use the four-value
		// class2 layout.
		if (bondterm == ForceFieldManager.FF_BHARM)
			writeBondPara(nBondType, forceField, writer);
		else if (bondterm == ForceFieldManager.FF_BDQUA
				|| bondterm == ForceFieldManager.FF_BQUAR)
			writeBondPara2(nBondType, forceField, writer);

		// write angle parameters
		int angleterm = forceField.getType().getAngleTerm();
		if (angleterm == ForceFieldManager.FF_AHARM)
			writeAnglePara1(nAngleType, forceField, writer);
		else if (angleterm == ForceFieldManager.FF_AQUAR) {
			// Cross-term sections are written after Angle Coeffs and only when items of that kind
			// exist. Each has one row per angle type.
			writeAnglePara2(nAngleType, forceField, writer);
			if (nC_B_B > 0)
				writeC_B_BPara(forceField, writer, angleterm);
			if (nC_B_A > 0)
				writeC_B_APara(forceField, writer, angleterm);
		} else if (angleterm == ForceFieldManager.FF_ADQUA) {
			// This branch writes three derived values after the two stored parameters. Cross-term
			// handling is the same as in the quartic branch.
			writeAnglePara3(nAngleType, forceField, writer);
			if (nC_B_B > 0)
				writeC_B_BPara(forceField, writer, angleterm);
			if (nC_B_A > 0)
				writeC_B_APara(forceField, writer, angleterm);
		}
		// write torsion parameters
		int torsionterm = forceField.getType().getTorsionTerm();
		if (torsionterm == ForceFieldManager.FF_TBCOS)
			writeTorsionPara1(nTorsionType, forceField, writer);
		else if (torsionterm == ForceFieldManager.FF_TCOSP)
			writeTorsionPara2(nTorsionType, forceField, writer);
		else if (torsionterm == ForceFieldManager.FF_TCS3M) {
			// Only this dihedral term brings the five torsion cross-term sections, each one
			// guarded by its own item count.
			writeTorsionPara3(nTorsionType, forceField, writer);
			if (nC_B_T > 0)
				writeC_B_TPara(forceField, writer, torsionterm);
			if (nC_BBT > 0)
				writeC_BBTPara(forceField, writer, torsionterm);
			if (nC_A_T > 0)
				writeC_A_TPara(forceField, writer, torsionterm);
			if (nC_AAT > 0)
				writeC_AATPara(forceField, writer, torsionterm);
			if (nCBB14 > 0)
				writeCBB14Para(forceField, writer, torsionterm);
		}
		// write improper parameters
		int improperterm = forceField.getType().getOOPATerm();
		// With no improper types, no Improper Coeffs section is written, whatever the term.
		if (nImproperType > 0) {
			if (improperterm == ForceFieldManager.FF_OHARM) {
				writeImproPara(nImproperType, forceField, writer);
				// AngleAngle Coeffs accompany only the harmonic out-of-plane term.
				if (forceField.count(ForceFieldManager.FF_C_A_A) != 0)
					writeC_A_APara(forceField, writer);
			} else if (improperterm == ForceFieldManager.FF_IBCOS)
				writeImproPara2(nImproperType, forceField, writer);
		}
		// Closing the writer also closes the caller's stream.
		writer.close();
	}
	
	///////////////////////////////////////////////////////////////////////
	// write routines
	
	// find minimun coordinates
	public static double[] findMinCoord(MolecularModel mol) {
		// Requires at least one atom, because atom 0 seeds the minimum. Each axis is tracked
		// independently, so the result need not be one atom's position.
		int nAtoms = mol.countAtoms();
		double[] min = new double[] { mol.getAtom(0).x[0], mol.getAtom(0).x[1],
				mol.getAtom(0).x[2] };
		for (int i = 1; i < nAtoms; i++) {
			if (mol.getAtom(i).x[0] < min[0])
				min[0] = mol.getAtom(i).x[0];
			if (mol.getAtom(i).x[1] < min[1])
				min[1] = mol.getAtom(i).x[1];
			if (mol.getAtom(i).x[2] < min[2])
				min[2] = mol.getAtom(i).x[2];
		}
		return min;
	}

	// find maximum coordinates
	public static double[] findMaxCoord(MolecularModel mol) {
		// Same scheme as findMinCoord, with greater-than comparisons. It also needs at least one
		// atom.
		int nAtoms = mol.countAtoms();
		double[] max = new double[] { mol.getAtom(0).x[0], mol.getAtom(0).x[1],
				mol.getAtom(0).x[2] };
		for (int i = 1; i < nAtoms; i++) {
			if (mol.getAtom(i).x[0] > max[0])
				max[0] = mol.getAtom(i).x[0];
			if (mol.getAtom(i).x[1] > max[1])
				max[1] = mol.getAtom(i).x[1];
			if (mol.getAtom(i).x[2] > max[2])
				max[2] = mol.getAtom(i).x[2];
		}
		return max;
	}

	// write masses
	private static void writeMasses(int nAtomType, ForceField forceField,
			BufferedWriter writer) throws IOException {
		// Masses rows are numbered from 1 in the same order as the atom-type block, matching the
		// type numbers used in Atoms.
		writer.write("\nMasses\n\n");
		int[] range = forceField.range(ForceFieldManager.FF_ATYPE);
		// For each type, the second parameter is written as the mass and the type's first atom
		// label is appended as a trailing comment.
		for (int i = 0; i < nAtomType; i++)
			writer.write(format(i + 1)
				+ format(forceField.get(i + range[0]).ks[1].value)
				+ "   #   "
				+ forceField.get(i + range[0]).atoms[0]
				+ "\n");
	}

	// write atoms
	private static void writeAtoms(MolecularModel mol, int[] atoms,
			ForceField forceField, BufferedWriter writer) throws IOException,
			ErrorMessage {
		// The header is written before the empty check, so an empty model throws after "Atoms" has
		// reached the writer.
		writer.write("\nAtoms\n\n");
		int[] range = forceField.range(ForceFieldManager.FF_ATYPE);
		if (mol.countAtoms() == 0)
			throw new ErrorMessage("There is no atom.");
		// Row i is filled from mol.getAtom(i), so the array from setup must list atoms in model
		// order.
		for (int i = 0; i < atoms.length; i++) {
			Atom atom = mol.getAtom(i);
			// indexOf gives an absolute item index. Subtracting range[0] - 1 turns it into a
			// 1-based type number. For example, with a start of 5, index 7 becomes type 3.
			int indexOfType = forceField.indexOf(ForceFieldManager.FF_ATYPE, atom
					.getType());
			indexOfType -= (range[0] - 1);
			// Each row holds id, molecule id, type, charge and x, y, z. The trailing comment joins
			// the element symbol and the 1-based id, for example "C12".
			writer.write(format(i + 1)
				+ format(atom.molID) + format(indexOfType)
				+ format(atom.partialCharge) + format(atom.x[0])
				+ format(atom.x[1]) + format(atom.x[2])
				+ "\t#     " + atom.symbol()
				+ Integer.toString(i + 1) + "\n");
		}
	}

	// write bonds
	private static void writeBonds(MolecularModel mol, int[] bonds,
			ForceField forceField, BufferedWriter writer) throws IOException {
		// This checks the model's bond count, not the bonds array. An empty model returns before
		// the header, so no empty section appears.
		if (mol.countBonds() == 0)
			return;
		// Subtracting one less than the block start makes the first bond type 1, matching the
		// numbering in Bond Coeffs.
		int bondStart = forceField.range(forceField.getType().getBondTerm())[0] - 1;
		writer.write("\nBonds\n\n");
		// Atom indices from setup are 0-based and are written with +1, because LAMMPS ids start at
		// 1.
		for (int i = 0; i < bonds.length / 2; i++) {
			int index = forceField.indexOf(forceField.getType().getBondTerm(),
				mol.getAtom(bonds[i * 2]).getType(), mol.getAtom(
					bonds[(i * 2) + 1]).getType());
			index -= bondStart;
			writer.write(format(i + 1)
				+ format(index) + format(bonds[i * 2] + 1)
				+ format(bonds[(i * 2) + 1] + 1) + "\n");
		}

	}

	// write angles
	private static void writeAngles(MolecularModel mol, int[] angles,
			ForceField forceField, BufferedWriter writer) throws IOException {
		// An empty angle list skips the whole section, header included.
		if (angles.length == 0)
			return;
		writer.write("\nAngles\n\n");
		int angleStart = forceField.range(forceField.getType().getAngleTerm())[0] - 1;
		// The term's function is used only to sort each triple before the lookup.
		ForceFieldFunction fffunc = ForceFieldManager.getInstance().getFunction(
			forceField.getType().getAngleTerm());
		for (int i = 0; i < angles.length / 3; i++) {
			// sort runs before the lookup and before the indices are written, so any reordering it
			// makes to the triple at this offset shows up in both.
			fffunc.sort(mol, angles, i * 3);
			int index = forceField.indexOf(forceField.getType().getAngleTerm(),
				mol.getAtom(angles[i * 3]).getType(), mol.getAtom(
					angles[(i * 3) + 1]).getType(), mol.getAtom(
					angles[(i * 3) + 2]).getType());
			// Converts the absolute index to a 1-based angle type, as for bonds.
			index -= angleStart;
			writer.write(format(i + 1)
				+ format(index)
				+ format(angles[i * 3] + 1)
				+ format(angles[(i * 3) + 1] + 1)
				+ format(angles[(i * 3) + 2] + 1)
				+ "\n");
		}
	}

	// write dihedrals
	private static void writeDihedrals(MolecularModel mol, int[] torsions,
			ForceField forceField, BufferedWriter writer) throws IOException {
		// Same pattern as writeAngles, with four indices per dihedral and the torsion term's
		// block.
		if (torsions.length == 0)
			return;
		writer.write("\nDihedrals\n\n");
		int torsStart = forceField.range(forceField.getType().getTorsionTerm())[0] - 1;
		ForceFieldFunction fffunc = ForceFieldManager.getInstance().getFunction(
			forceField.getType().getTorsionTerm());
		for (int i = 0; i < torsions.length / 4; i++) {
			// Sorting each quadruple before the lookup matches it to the atom order the lookup
			// expects.
			fffunc.sort(mol, torsions, i * 4);
			int index = forceField.indexOf(forceField.getType()
				.getTorsionTerm(), mol.getAtom(torsions[i * 4]).getType(), mol
				.getAtom(torsions[(i * 4) + 1]).getType(), mol.getAtom(
				torsions[(i * 4) + 2]).getType(), mol.getAtom(
				torsions[(i * 4) + 3]).getType());
			index -= torsStart;
			writer.write(format(i + 1)
				+ format(index)
				+ format(torsions[i * 4] + 1)
				+ format(torsions[(i * 4) + 1] + 1)
				+ format(torsions[(i * 4) + 2] + 1)
				+ format(torsions[(i * 4) + 3] + 1)
				+ "\n");
		}
	}

	// write impropers
	private static void writeImpropers(MolecularModel mol, int[] impropers,
			ForceField forceField, BufferedWriter writer) throws IOException {
		// Empty when the out-of-plane term has no fork list, which happens when write found
		// neither fork function.
		if (impropers.length == 0)
			return;
		writer.write("\nImpropers\n\n");
		// Types are numbered within the out-of-plane term's block. This must agree with the
		// Improper Coeffs rows, which use the same start.
		int imprStart = forceField.range(forceField.getType().getOOPATerm())[0] - 1;
		ForceFieldFunction fffunc = ForceFieldManager.getInstance().getFunction(
			forceField.getType().getOOPATerm());
		for (int i = 0; i < impropers.length / 4; i++) {
			// Each quadruple is sorted before its type lookup, as in the dihedral section.
			fffunc.sort(mol, impropers, i * 4);
			int index = forceField.indexOf(forceField.getType().getOOPATerm(), mol
				.getAtom(impropers[i * 4]).getType(), mol.getAtom(
				impropers[(i * 4) + 1]).getType(), mol.getAtom(
				impropers[(i * 4) + 2]).getType(), mol.getAtom(
				impropers[(i * 4) + 3]).getType());
			index -= imprStart;
			writer.write(format(i + 1)
				+ format(index)
				+ format(impropers[i * 4] + 1)
				+ format(impropers[(i * 4) + 1] + 1)
				+ format(impropers[(i * 4) + 2] + 1)
				+ format(impropers[(i * 4) + 3] + 1)
				+ "\n");
		}
	}

	// write nonbond coeffs
	private static void writeNBCoeff(ForceField forceField, BufferedWriter writer)
			throws IOException {
		// One Pair Coeffs row is written per atom type. The nonbond block is assumed to hold one
		// item per atom type, in the same order.
		int nAtomType = forceField.count(ForceFieldManager.FF_ATYPE);
		if (nAtomType == 0) return;

		writer.write("\nPair Coeffs\n\n");
		// Unlike the topology writers, this start is used as is, because rows are read at start +
		// i with i counted from 0.
		int nnonbondStart = forceField.range(forceField.getType().getNonbondTerm())[0];
		for (int i = 0; i < nAtomType; i++) {
			// 2^(-1/6) is about 0.8909, the ratio of a 12-6 potential's zero crossing to its
			// minimum. For example, ks[0] = 4.0 is written as 3.5636.
			double factor = Math.pow(2.0, -1.0 / 6.0);
			ForceFieldItem item = forceField.get(i + nnonbondStart);
			// The second parameter is written first, followed by the scaled first parameter.
			writer.write(format(i + 1)
				+ format(item.ks[1].value)
				+ format(item.ks[0].value * factor)
				+ "\n");
		}
	}

	// write bond coeffs in kcal/mol A^2
	private static void writeBondPara(int nBondType, ForceField forceField,
			BufferedWriter writer) throws IOException {
		// Rows follow the bond term's block order. Stored parameters are written second first,
		// then first.
		writer.write("\nBond Coeffs\n\n");
		int nbondStart = forceField.range(forceField.getType().getBondTerm())[0];
		for (int i = 0; i < nBondType; i++) {
			ForceFieldItem item = forceField.get(i + nbondStart);
			writer.write(format(i + 1));
			writer.write(format(item.ks[1].value));
			writer.write(format(item.ks[0].value));
			writer.write("\n");
		}
	}

	// write bond coeffs in kcal/mol A^2
	private static void writeBondPara2(int nBondType, ForceField forceField,
			BufferedWriter writer) throws IOException {
		// Writes ks[0], ks[1] and then two values derived from ks[1]. For example, ks[1] = 300
		// gives 300, -600 and 700.
		writer.write("\nBond Coeffs\n\n");
		int nbondStart = forceField.range(forceField.getType().getBondTerm())[0];
		for (int i = 0; i < nBondType; i++) {
			ForceFieldItem item = forceField.get(i + nbondStart);
			writer.write(format(i + 1));
			writer.write(format(item.ks[0].value));
			writer.write(format(item.ks[1].value));
			// The third and fourth coefficients are always fixed multiples of the second (-2 and
			// 7/3). Any stored higher-order values are not read.
			writer.write(format(item.ks[1].value * (-2.0)));
			writer.write(format(item.ks[1].value * (7.0 / 3.0)));
			writer.write("\n");
		}
	}

	// write angle parameters
	private static void writeAnglePara1(int nAngleType, ForceField forceField,
			BufferedWriter writer) throws IOException {
		// Same swapped two-value layout as writeBondPara, over the angle block.
		writer.write("\nAngle Coeffs\n\n");
		int nangleStart = forceField.range(forceField.getType().getAngleTerm())[0];
		for (int i = 0; i < nAngleType; i++) {
			ForceFieldItem item = forceField.get(i + nangleStart);
			writer.write(format(i + 1));
			writer.write(format(item.ks[1].value));
			writer.write(format(item.ks[0].value));
			writer.write("\n");
		}

	}

	// write angle coeffs: Theta_0, K2
	private static void writeAnglePara2(int nAngleType, ForceField forceField,
			BufferedWriter writer) throws IOException {
		// Every stored parameter is written in stored order, so a row's width follows each item's
		// ks length.
		writer.write("\nAngle Coeffs\n\n");
		int nangleStart = forceField.range(forceField.getType().getAngleTerm())[0];
		for (int i = 0; i < nAngleType; i++) {
			ForceFieldItem item = forceField.get(i + nangleStart);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	// write angle coeffs: M, N1, N2
	private static void writeC_B_BPara(ForceField forceField,
			BufferedWriter writer, int term) throws IOException {
		// K = M(r1 - r1_0)(r2 - r2_0)
		int nC_B_Bs = forceField.count(term);
		// The loop runs over angle-term items, not BondBond items, so each row number equals its
		// angle type number. Each angle type must have a BondBond item with the same atoms.
		writer.write("\nBondBond Coeffs\n\n");
		int nC_B_BStart = forceField.range(term)[0];
		for (int i = 0; i < nC_B_Bs; i++) {
			ForceFieldItem item = forceField.get(i + nC_B_BStart);
			// The cross-term is looked up by the angle item's atom list, so its parameters land in
			// that angle type's row.
			int index = forceField.indexOf(ForceFieldManager.FF_C_B_B,
				item.atoms);
			item = forceField.get(index);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	// write angle coeffs: M, N1, N2
	private static void writeC_B_APara(ForceField forceField,
			BufferedWriter writer, int term) throws IOException {
		// K = M1(alpha - alpha0)(r1 - r1_0) + M2(alpha - alpha0)(r2 - r2_0)
		// As for BondBond, one row per angle type, with the cross term fetched by its atoms.
		int nC_B_As = forceField.count(term);
		// One row per angle type. Each row combines the cross-term for the atoms in forward order
		// with the one for the reversed order.
		writer.write("\nBondAngle Coeffs\n\n");
		int nC_B_AStart = forceField.range(term)[0];
		for (int i = 0; i < nC_B_As; i++) {
			ForceFieldItem item1 = forceField.get(i + nC_B_AStart);
			int index = forceField.indexOf(ForceFieldManager.FF_C_B_A,
				item1.atoms);
			item1 = forceField.get(index);
			// The reversed lookup gets the parameters from the other end of the angle. For angle
			// type A-B-C, item1 is A-B-C and item2 is C-B-A.
			index = forceField.indexOf(ForceFieldManager.FF_C_B_A,
				item1.atoms[2], item1.atoms[1], item1.atoms[0]);
			ForceFieldItem item2 = forceField.get(index);
			// Columns are interleaved: item1 ks[0], item2 ks[0], item1 ks[1], item2 ks[1].
			writer.write(format(i + 1));
			writer.write(format(item1.ks[0].value));
			writer.write(format(item2.ks[0].value));
			writer.write(format(item1.ks[1].value));
			writer.write(format(item2.ks[1].value));
			writer.write("\n");
		}
	}

	// write angle coeffs: k, T0, Ka
	private static void writeAnglePara3(int nAngleType, ForceField forceField,
			BufferedWriter writer) throws IOException {
		// Writes the two stored values, then two coefficients derived from the first value as an
		// angle in degrees, each scaled by the second value.
		writer.write("\nAngle Coeffs\n\n");
		int nangleStart = forceField.range(forceField.getType().getAngleTerm())[0];
		for (int i = 0; i < nAngleType; i++) {
			ForceFieldItem item = forceField.get(i + nangleStart);
			writer.write(format(i + 1));
			writer.write(format(item.ks[0].value));
			writer.write(format(item.ks[1].value));
			// Both formulas divide by theta and by (pi - theta). At 0 or 180 degrees one divisor
			// would be zero, so zeros are written there.
			if (item.ks[0].value == 0.0 || item.ks[0].value == 180.0) {
				writer.write(format(0.0));
				writer.write(format(0.0));
			} else {
				// For example, 90 degrees gives theta 1.5707963, so c is 0 and d is -1/4.9348 =
				// -0.2026. A second value of 100 then gives 0.0000 and -20.2642.
				double pi = 3.1415926;
				double theta = item.ks[0].value * pi / 180.0;
				double c = 2.0 * (pi - 2 * theta) / 3.0 / theta
					/ (pi - theta);
				double d = -1.0 / (2.0 * theta * (pi - theta));
				writer.write(format(item.ks[1].value * c));
				writer.write(format(item.ks[1].value * d));
			}
			writer.write("\n");
		}
	}

	// write torsion paramaters: K1, K2,...
	private static void writeTorsionPara1(int nTorsionType, ForceField forceField,
			BufferedWriter writer) throws IOException {
		// Every stored torsion parameter is written in stored order, one row per torsion type.
		writer.write("\nDihedral Coeffs\n\n");
		int ntorsStart = forceField.range(forceField.getType().getTorsionTerm())[0];
		for (int i = 0; i < nTorsionType; i++) {
			ForceFieldItem item = forceField.get(i + ntorsStart);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	// write torsion paramaters: V1,V2,V3,V4
	private static void writeTorsionPara2(int nTorsionType, ForceField forceField,
			BufferedWriter writer) throws IOException, ErrorMessage {
		// Converts (K, phase, multiplicity) triples into four fixed coefficients. The phase entry
		// is not read. The item's ks length is expected to be a multiple of three.
		writer.write("\nDihedral Coeffs\n\n");
		int ntorsStart = forceField.range(forceField.getType().getTorsionTerm())[0];
		for (int i = 0; i < nTorsionType; i++) {
			ForceFieldItem item = forceField.get(i + ntorsStart);
			// Multiplicities absent from the item stay 0 in the output.
			double v1 = 0;
			double v2 = 0;
			double v3 = 0;
			double v4 = 0;
			// K1, Phi1, n1, K2, Phi, n2, ...
			for (int j = 0; j < item.ks.length; j += 3) {
				// The cast truncates, so 2.9 counts as 2. Multiplicity 0 is ignored. Values 1 to 4
				// store 2K in that slot, and a later triple with the same multiplicity overwrites
				// an earlier one. For example, (1.2, 0, 1) and (0.5, 180, 3) give 2.4, 0, 1.0, 0.
				switch ((int) item.ks[j + 2].value) {
				case 0:
					break;
				case 1:
					v1 = item.ks[j].value * 2;
					break;
				case 2:
					v2 = item.ks[j].value * 2;
					break;
				case 3:
					v3 = item.ks[j].value * 2;
					break;
				case 4:
					v4 = item.ks[j].value * 2;
					break;
				// Negative multiplicities and any above 4 abort the export with an ErrorMessage
				// naming the item.
				default:
					throw new ErrorMessage("Item " + item
						+ " was not supported by LAMMPS");
				}
			}
			writer.write(format(i + 1)
				+ format(v1) + format(v2) + format(v3)
				+ format(v4) + "\n");
		}
	}

	// write torsion paramaters: K1, K2, K3
	private static void writeTorsionPara3(int nTorsionType, ForceField forceField,
			BufferedWriter writer) throws IOException {
		// Stored parameters are written verbatim, one row per torsion type.
		writer.write("\nDihedral Coeffs\n\n");
		int ntorsStart = forceField.range(forceField.getType().getTorsionTerm())[0];
		for (int i = 0; i < nTorsionType; i++) {
			ForceFieldItem item = forceField.get(i + ntorsStart);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	// write M, R1, R2
	private static void writeC_B_TPara(ForceField forceField,
			BufferedWriter writer, int torsionterm) throws IOException {
		// Like the angle cross-terms, rows follow the torsion term's items, so each row number is
		// that torsion type's number. Each torsion type must have a matching cross-term item.
		writer.write("\nMiddleBondTorsion Coeffs\n\n");
		int nFF_C_B_Ts = forceField.count(torsionterm);
		int nC_B_TStart = forceField.range(torsionterm)[0];
		for (int i = 0; i < nFF_C_B_Ts; i++) {
			ForceFieldItem item = forceField.get(i + nC_B_TStart);
			// The cross-term is found through the torsion item's atom list.
			int index = forceField.indexOf(ForceFieldManager.FF_C_B_T,
				item.atoms);
			item = forceField.get(index);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	// write M, R1, R3
	private static void writeC_BBTPara(ForceField forceField,
			BufferedWriter writer, int torsionterm) throws IOException {
		// Same per-torsion-type lookup as MiddleBondTorsion, using the end-bond cross-term items.
		writer.write("\nEndBondTorsion Coeffs\n\n");
		int nFF_C_BBTs = forceField.count(torsionterm);
		int nC_BBTStart = forceField.range(torsionterm)[0];
		for (int i = 0; i < nFF_C_BBTs; i++) {
			ForceFieldItem item = forceField.get(i + nC_BBTStart);
			int index = forceField.indexOf(ForceFieldManager.FF_C_BBT,
				item.atoms);
			item = forceField.get(index);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	// write M, R2, R3
	private static void writeC_A_TPara(ForceField forceField,
			BufferedWriter writer, int torsionterm) throws IOException {
		// Same per-torsion-type lookup, using the angle-torsion cross-term items.
		writer.write("\nAngleTorsion Coeffs\n\n");
		int nC_A_Ts = forceField.count(torsionterm);
		int nC_A_TStart = forceField.range(torsionterm)[0];
		for (int i = 0; i < nC_A_Ts; i++) {
			ForceFieldItem item = forceField.get(i + nC_A_TStart);
			int index = forceField.indexOf(ForceFieldManager.FF_C_A_T,
				item.atoms);
			item = forceField.get(index);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	// write M, R2, R4
	private static void writeC_AATPara(ForceField forceField,
			BufferedWriter writer, int torsionterm) throws IOException {
		// Same per-torsion-type lookup, using the angle-angle-torsion cross-term items.
		writer.write("\nAngleAngleTorsion Coeffs\n\n");
		int nFF_C_AATs = forceField.count(torsionterm);
		int nC_AATStart = forceField.range(torsionterm)[0];
		for (int i = 0; i < nFF_C_AATs; i++) {
			ForceFieldItem item = forceField.get(i + nC_AATStart);
			int index = forceField.indexOf(ForceFieldManager.FF_C_AAT,
				item.atoms);
			item = forceField.get(index);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	// write M, R1, R4
	private static void writeCBB14Para(ForceField forceField,
			BufferedWriter writer, int torsionterm) throws IOException {
		// Same per-torsion-type lookup, using the 1-4 bond-bond cross-term items.
		writer.write("\nBondBond13 Coeffs\n\n");
		int nFF_CBB14s = forceField.count(torsionterm);
		int nCBB14Start = forceField.range(torsionterm)[0];
		for (int i = 0; i < nFF_CBB14s; i++) {
			ForceFieldItem item = forceField.get(i + nCBB14Start);
			int index = forceField.indexOf(ForceFieldManager.FF_CBB14,
				item.atoms);
			item = forceField.get(index);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	/**
	 * Class2：
	 * E = K(aph - aph0)2
	 * Fink类：
	 * E = k * (1 + d * cos (n * phi))
	 * d = +1 / -1
	 * n = [0...6]
	 */
	// write improper force field paramaters: K, Aph0
	private static void writeImproPara(int nImproperType,
			ForceField forceField, BufferedWriter writer) throws IOException {
		// Rows follow the out-of-plane term's block order, with ks[0] and ks[1] in stored order.
		writer.write("\nImproper Coeffs\n\n");
		int nimprStart = forceField.range(forceField.getType().getOOPATerm())[0];
		for (int i = 0; i < nImproperType; i++) {
			ForceFieldItem item = forceField.get(i + nimprStart);
			writer.write(format(i + 1));
			writer.write(format(item.ks[0].value));
			writer.write(format(item.ks[1].value));
			writer.write("\n");
		}
	}

	// write impro force field paramaters: M, N1, N2
	private static void writeC_A_APara(ForceField forceField,
			BufferedWriter writer) throws IOException {
		// Unlike the other cross-term writers, rows follow the angle-angle items' own block order,
		// without a lookup by improper type.
		writer.write("\nAngleAngle Coeffs\n\n");
		int nFF_C_A_As = forceField.count(ForceFieldManager.FF_C_A_A);
		int nC_A_AStart = forceField.range(ForceFieldManager.FF_C_A_A)[0];
		// Row numbers match improper types only if this block is in the same order as the improper
		// block.
		for (int i = 0; i < nFF_C_A_As; i++) {
			ForceFieldItem item = forceField.get(i + nC_A_AStart);
			writer.write(format(i + 1));
			for (int j = 0; j < item.ks.length; j++)
				writer.write(format(item.ks[j].value));
			writer.write("\n");
		}
	}

	// write impro force field paramaters: K, Ad, n
	private static void writeImproPara2(int nImproperType,
			ForceField forceField, BufferedWriter writer) throws IOException {
		// Writes the second parameter, the cosine of the first (taken in degrees), and the third.
		// For example, 180 gives -1.0000 and 0 gives 1.0000, the sign the cvff style expects.
		writer.write("\nImproper Coeffs\n\n");
		int nimprStart = forceField.range(forceField.getType().getOOPATerm())[0];
		for (int i = 0; i < nImproperType; i++) {
			ForceFieldItem item = forceField.get(i + nimprStart);
			writer.write(format(i + 1)
				+ format(item.ks[1].value)
				+ format(Math.cos(item.ks[0].value * 3.1415926 / 180.0))
				+ format(item.ks[2].value)
				+ "\n");
		}
	}

	///////////////////////////////////////////////////////////////////////

	private static String format(double v) {
		// Fixed width of twelve with four decimals. Because of the leading padding, concatenated
		// fields need no extra separator. For example, 1.5 becomes "      1.5000".
		return String.format("%12.4f", v);
	}

	private static String format(int v) {
		// Integers are right-aligned in eight columns. For example, 3 becomes "       3".
		return String.format("%1$8d", v);
	}
	
	/**
	 * Runs the shared exporter test driver on the command-line arguments and shows any error it
	 * throws.
	 */
	public static void main(String[] args) {
		try {
			Exporter.testExporter(args, new LammpsExporter());			
		} catch (ErrorMessage error) {
			ShowMessage.error(error);
		} catch (IOException error) {
			ShowMessage.error(error);
		}
		// Exits with status 0 even when an error was shown.
		System.exit(0);
	}

	/**
	 * Shared instance using defaultTemplate.
	 */
	public final static LammpsExporter singleton = new LammpsExporter();
}
