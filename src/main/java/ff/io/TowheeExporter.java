/*
 * Writes a molecular model and its force field as the three text files a Towhee run reads: a main
 * input built from a template, a force field file and a coordinate file. write picks the file by
 * index i, in the same order as the paths from getOutputFileNames. The input and coordinate
 * writers both group molecules with MolecularAlgorithm.countMoleculeType, so the per-type molecule
 * blocks and the coordinate order agree. The force field writer picks bond, angle, torsion and
 * improper term codes from the force field's type name. All energies are converted from kcal to
 * Kelvin with one shared factor.
 */
package ff.io;

import ff.ForceField;
import ff.ForceFieldItem;
import ff.ForceFieldManager;
import ff.TypingHybird;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import mol.Atom;
import mol.Element;
import mol.MolecularAlgorithm;
import mol.MolecularModel;
import mol.StaticMolecule;

import res.ResourceManager;

import tool.ErrorMessage;
import tool.ShowMessage;
import tool.StringTool;

public class TowheeExporter extends Exporter {
	
	/**
	 * Input template text; exportTOWHEEInput inserts values after its keywords and fills its
	 * placeholders, and never changes this field.
	 */
	private String template;

	/**
	 * Loads the bundled template resource; on an IOException it falls back to an empty template
	 * instead of failing construction.
	 */
	public TowheeExporter() {
		super();
		try {
			this.template = ResourceManager.getInstance().readText("/ff/io/TOWHEE.Energy");
		} catch (IOException error) {
			this.template = "";
		}
	}

	/**
	 * Uses the given text as the template instead of the bundled resource.
	 */
	public TowheeExporter(String template) {
		super();
		this.template = template;
	}

	@Override
	public ErrorMessage[] check(MolecularModel mol, ForceField ff, String name) {
		return null;
	}

	/**
	 * Returns one path per output file, all under a directory named by name; the position in this
	 * array is the i that write expects. Example: name "run" gives "run/towhee_input",
	 * "run/towhee_ff" and "run/towhee_coords".
	 */
	@Override
	public String[] getOutputFileNames(MolecularModel mol, ForceField ff,
			String name) {
		String[] names = { "towhee_input", "towhee_ff", "towhee_coords" };
		String[] files = new String[names.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = name + "/" + names[i];
		}
		return files;
	}

	/**
	 * Writes output file number i, matching getOutputFileNames. Closing the BufferedWriter also
	 * closes the OutputStreamWriter and the caller's stream, so the stream cannot be reused
	 * afterwards.
	 */
	@Override
	public void write(OutputStream stream, MolecularModel mol, ForceField ff,
			String name, int i) throws IOException, ErrorMessage {
		OutputStreamWriter writer = new OutputStreamWriter(stream);
		BufferedWriter buffer = new BufferedWriter(writer);
		switch (i) {
		case 0:
			exportTOWHEEInput(buffer, mol, ff, name);
			break;
		case 1: {
			// The atom type to bond pattern map is built from the model first, because the nonbond
			// blocks look up each type's pattern in it.
			Hashtable<String, String> hybrid = mapAtomType2Hybrid(mol);
			dumpTowheeFF(buffer, mol, ff, hybrid);
			break;
		}
		case 2:
			dumpTowheeCoord(buffer, mol);
			break;
		default:
			assert false;
		}
		buffer.close();
		writer.close();
	}

	/**
	 * Runs the shared exporter test with the command line arguments and shows any error. It exits
	 * with status 0 in every case.
	 */
	public static void main(String[] args) {
		try {
			testExporter(args, new TowheeExporter());
		} catch (ErrorMessage error) {
			ShowMessage.error(error);
		} catch (IOException error) {
			ShowMessage.error(error);
		}
		System.exit(0);
	}

	/**
	 * Each line holds x, y, z, the atom type and the partial charge. The atoms are listed molecule
	 * by molecule, in the order of the molecule types, each in the order of its units.
	 */
	private static void dumpTowheeCoord(BufferedWriter writer, MolecularModel mol)
			throws IOException {
		// Atoms are collected in molecule-type order, the same grouping exportTOWHEEInput uses for
		// its molecule blocks, so each coordinate line matches its unit there.
		ArrayList<Atom> atoms = new ArrayList<Atom>();
		for (ArrayList<StaticMolecule> type : MolecularAlgorithm.countMoleculeType(mol))
			for (StaticMolecule molecule : type)
				for (int i = 0; i < molecule.countAtoms(); i++)
					atoms.add(molecule.getAtom(i));
		// The loop bound is the model's total atom count, so the grouped list must hold every atom
		// of the model.
		final int nAtoms = mol.countAtoms();
		for (int i = 0; i < nAtoms; i++) {
			Atom atomI = atoms.get(i);
			writer.write(String.format("%16.6f%16.6f%16.6f %6s %16.6f\n",
					atomI.x[0], atomI.x[1], atomI.x[2], atomI.getType(),
					atomI.partialCharge));
		}
	}

	/**
	 * Maps each atom type name to the hybrid label of an atom of that type. getTypes must return
	 * one label per atom in model order. When several atoms share a type, the last atom's label is
	 * kept, since Hashtable.put overwrites.
	 */
	private static Hashtable<String, String> mapAtomType2Hybrid(
			MolecularModel mol) {
		String[] hybrids = TypingHybird.singleton.getTypes(mol);
		Hashtable<String, String> result = new Hashtable<String, String>();
		for (int i = 0; i < hybrids.length; i++) {
			result.put(mol.getAtom(i).type, hybrids[i]);
		}
		return result;
	}

	/**
	 * Writes the version header, then the nonbond, bond, angle, torsion and improper sections
	 * chosen by the force field's type name. For an unsupported name the ErrorMessage is thrown
	 * after the header has already been written to the buffer.
	 */
	private static void dumpTowheeFF(BufferedWriter writer, MolecularModel mol,
			ForceField ff, Hashtable<String, String> type2hybrid)
			throws IOException, ErrorMessage {
		writer.write("towhee_ff Version\n 9\n");
		// TEAM uses 12-6 nonbonds with BDQUA bonds, ADQUA angles, TBCOS torsions and OHARM
		// impropers; CFF and AMBER swap in their own term codes below.
		if (ff.getType().getName().equals("TEAM")) {
			dumpN12_6(writer, ff, type2hybrid);
			dumpBond(writer, ff, ForceFieldManager.FF_BDQUA);
			dumpAngle(writer, ff, ForceFieldManager.FF_ADQUA);
			dumpTorsion(writer, ff, ForceFieldManager.FF_TBCOS);
			dumpOOPA(writer, ff, ForceFieldManager.FF_OHARM);
		} else if (ff.getType().getName().equals("CFF")) {
			dumpN_9_6(writer, ff, type2hybrid);
			dumpBond(writer, ff, ForceFieldManager.FF_BQUAR);
			dumpAngle(writer, ff, ForceFieldManager.FF_AQUAR);
			dumpTorsion(writer, ff, ForceFieldManager.FF_TCS3M);
			dumpOOPA(writer, ff, ForceFieldManager.FF_OHARM);
		} else if (ff.getType().getName().equals("AMBER")) {
			dumpN12_6(writer, ff, type2hybrid);
			dumpBond(writer, ff, ForceFieldManager.FF_BHARM);
			dumpAngle(writer, ff, ForceFieldManager.FF_AHARM);
			dumpTorsion(writer, ff, ForceFieldManager.FF_TCOSP);
			dumpOOPA(writer, ff, ForceFieldManager.FF_IBCOS);
		} else {
			throw new ErrorMessage(ff.getType().getName()
					+ " Force Field is not supported now!");
		}
		writer.write("\n");
	}

	/**
	 * Writes one atom type block per 12-6 nonbond item, numbered from 1. The four coefficients are
	 * sigma, epsilon in Kelvin, then the 1-4 sigma and the 1-4 epsilon scaled by scale14VDW.
	 * Example: r0 4.0 and epsilon 0.1 kcal with scale 0.5 give 3.5636, 50.3217, 3.5636 and
	 * 25.1608.
	 */
	private static void dumpN12_6(BufferedWriter writer, ForceField ff,
			Hashtable<String, String> type2hybrid) throws IOException {
		writer.write("Number of Nonbonded Types\n "
				+ Integer.toString(ff.count(ForceFieldManager.FF_N12_6)) + "\n"
				+ "Potential Type\n" + "Lennard-Jones                 \n"
				+ "Classical Mixrule\n"
				+ "Lorentz-Berthelot             \n");
		int n = 0;
		int[] range = ff.range(ForceFieldManager.FF_N12_6);
		// The != test needs range[0] not above range[1].
		for (int i = range[0]; i != range[1]; i++) {
			ForceFieldItem item = ff.get(i);
			// The matching atom type item supplies the mass in ks[1] and the element number in
			// ks[0].
			int typeIndex = ff.indexOf(ForceFieldManager.FF_ATYPE,
					item.atoms[0]);
			assert (typeIndex != -1);
			ForceFieldItem atype = ff.get(typeIndex);

			writer.write("Atom Type Number\n " + Integer.toString(++n) + "\n"
					+ "Nonbond Coefficients\n");
			writer.write(String.format(" %10.4f\n %10.4f\n %10.4f\n %10.4f\n",
					item.ks[0].value * R0_TO_SIGMA, item.ks[1].value
							* kcalToKelvin, item.ks[0].value * R0_TO_SIGMA,
					item.ks[1].value * kcalToKelvin* ff.getType().getScale14VDW()));
			writer.write(String.format("Mass\n %10.4f\n", atype.ks[1].value));
			// The element number is stored as a double and truncated to int for the lookup.
			Element e = Element.getElement((int) atype.ks[0].value);
			writer.write(String.format("Element\n%-2s\n", e.symbol));
			// The map only holds types present in the model, so force field types the model does
			// not use get the "???" pattern.
			if (type2hybrid.get(item.atoms[0]) != null) {
				writer.write(String.format("Bond Pattern\n%-5s\n",
						type2hybrid.get(item.atoms[0])));
			} else {
				writer.write("Bond Pattern\n???  \n");
			}
			writer.write("Base Charge \n  0\n");
			writer.write(String.format("Force Field Name\n%-10s\n", ff.getType()
					.getName()));
			// The same type name is written for all four name slots.
			writer.write(String.format("Atom Names\n%-10s\n%-10s\n%-10s\n%-10s\n",
					item.atoms[0], item.atoms[0], item.atoms[0], item.atoms[0]));
		}
	}

	/**
	 * Same layout as dumpN12_6 but for 9-6 items with the sixth power mixing rule. Here the bond
	 * pattern and force field name are right-aligned (%5s, %10s), while dumpN12_6 left-aligns
	 * them.
	 */
	private static void dumpN_9_6(BufferedWriter writer, ForceField ff,
			Hashtable<String, String> type2hybrid) throws IOException {
		writer.write("Number of Nonbonded Types\n "
				+ Integer.toString(ff.count(ForceFieldManager.FF_N_9_6)) + "\n"
				+ "Potential Type\n" + "9-6                           \n"
				+ "Classical Mixrule\n"
				+ "Sixth Power                   \n");
		int n = 0;
		int[] range = ff.range(ForceFieldManager.FF_N_9_6);
		for (int i = range[0]; i != range[1]; i++) {
			ForceFieldItem item = ff.get(i);
			int typeIndex = ff.indexOf(ForceFieldManager.FF_ATYPE,
					item.atoms[0]);
			assert (typeIndex != -1);
			ForceFieldItem atype = ff.get(typeIndex);

			writer.write("Atom Type Number\n " + Integer.toString(++n) + "\n"
					+ "Nonbond Coefficients\n");
			writer.write(String.format(" %10.4f\n %10.4f\n %10.4f\n %10.4f\n",
					item.ks[0].value * R0_TO_SIGMA, item.ks[1].value
							* kcalToKelvin, item.ks[0].value * R0_TO_SIGMA,
					item.ks[1].value * kcalToKelvin* ff.getType().getScale14VDW()));
			writer.write(String.format("Mass\n %10.4f\n", atype.ks[1].value));
			Element e = Element.getElement((int) atype.ks[0].value);
			writer.write(String.format("Element\n%-2s\n", e.symbol));
			if (type2hybrid.get(item.atoms[0]) != null) {
				writer.write(String.format("Bond Pattern\n%5s\n",
						type2hybrid.get(item.atoms[0])));
			} else {
				writer.write("Bond Pattern\n???  \n");
			}
			writer.write("Base Charge \n  0\n");
			writer
					.write(String.format("Force Field Name\n%10s\n", ff
							.getType().getName()));
			writer.write(String.format("Atom Names\n%-10s\n%-10s\n%-10s\n%-10s\n",
					item.atoms[0], item.atoms[0], item.atoms[0], item.atoms[0]));
		}
	}

	/**
	 * Writes one block per bond item of the given term. Style 2 is used for harmonic bonds and 6
	 * for the others, and type numbers count from 1 relative to the start of the term's range.
	 */
	private static void dumpBond(BufferedWriter writer, ForceField ff, int term)
			throws IOException {
		writer.write("Number of Bonded Terms\n "
				+ Integer.toString(ff.count(term)) + "\n");
		int[] range = ff.range(term);
		String style;
		if (term == ForceFieldManager.FF_BHARM) {
			style = "  2\n";
		} else {
			style = "  6\n";
		}
		final int iStartBond = range[0];
		for (int i = iStartBond; i < range[1]; i++) {
			writer.write("Bond Type Number\n "
					+ Integer.toString(i - iStartBond + 1) + "\n"
					+ "Bond Style\n" + style + "Bond Coefficients\n");
			ForceFieldItem item = ff.get(i);
			// BDQUA derives the higher-order constants from the single force constant as k, -2k
			// and 7k/3. Example: k 100 kcal gives 50321.6600, -100643.3200 and 117417.2067, after
			// r0.
			if (term == ForceFieldManager.FF_BDQUA) {
				writer.write(String.format("%10.4f\n%10.4f\n%10.4f\n%10.4f\n",
						item.ks[0].value, item.ks[1].value * kcalToKelvin,
						-2 * item.ks[1].value * kcalToKelvin,
						7 * item.ks[1].value * kcalToKelvin / 3.0));
			} else if (term == ForceFieldManager.FF_BQUAR) {
				writer.write(String.format("%10.4f\n%10.4f\n%10.4f\n%10.4f\n",
						item.ks[0].value, item.ks[1].value * kcalToKelvin,
						item.ks[2].value * kcalToKelvin, item.ks[3].value
								* kcalToKelvin));
			} else if (term == ForceFieldManager.FF_BHARM) {
				writer.write(String.format("%10.4f\n%10.4f\n", item.ks[0].value,
						item.ks[1].value * kcalToKelvin));
			} else {
				assert (false);
			}
			writer.write("Force Field Name\n" + ff.getType().getName() + "\n"
					+ "Number of Atoms with Same Parameters  \n" + " 1\n");
			dumpAtomNames(writer, item);
		}
	}

	/**
	 * Writes one block per angle item. Harmonic angles get style 1; the others get style 4 and
	 * carry bond-angle and bond-bond cross term blocks between the style and the coefficients.
	 */
	private static void dumpAngle(BufferedWriter writer, ForceField ff, int term)
			throws IOException {
		writer.write("Number of Angle Terms\n "
				+ Integer.toString(ff.count(term)) + "\n");
		int[] range = ff.range(term);
		String style;
		if (term == ForceFieldManager.FF_AHARM) {
			style = "  1\n";
		} else {
			style = "  4\n";
		}
		final int iStartAngle = range[0];
		for (int i = iStartAngle; i < range[1]; i++) {
			ForceFieldItem item = ff.get(i);
			writer.write("Angle Type Number\n "
					+ Integer.toString(i - iStartAngle + 1) + "\n"
					+ "Angle Style\n" + style);
			if (term != ForceFieldManager.FF_AHARM) {
				dumpBondAngle(writer, ff, item);
				dumpBondBond(writer, ff, item);
			}
			writer.write("Angle Coefficients\n");
			if (term == ForceFieldManager.FF_ADQUA) {
				// ADQUA derives cubic and quartic factors from theta0 with kk =
				// 1/(theta0*(180-theta0)), c = 2*(180-2*theta0)/3*kk and d = -kk/2. They stay 0
				// when theta0 is within EPSILON of 0 or 180, where kk would divide by zero.
				// Example: theta0 120 gives kk 1/7200, c about -0.005556 and d about -0.0000694,
				// each then multiplied by k in Kelvin.
				double c = 0;
				double d = 0;
				if (Math.abs(item.ks[0].value) > EPSILON
						&& Math.abs(180 - item.ks[0].value) > EPSILON) {
					double kk = 1 / item.ks[0].value / (180 - item.ks[0].value);
					c = 2 * (180 - 2 * item.ks[0].value) / 3 * kk;
					d = -0.5 * kk;
				}
				writer.write(String.format(" %10.4f\n %10.4f\n %10.4f\n %10.4f\n",
						item.ks[0].value, item.ks[1].value * kcalToKelvin,
						item.ks[1].value * kcalToKelvin * c,
						item.ks[1].value * kcalToKelvin * d));
			} else if (term == ForceFieldManager.FF_AQUAR) {
				writer.write(String.format(" %10.4f\n %10.4f\n %10.4f\n %10.4f\n",
						item.ks[0].value, item.ks[1].value * kcalToKelvin,
						item.ks[2].value * kcalToKelvin, item.ks[3].value
								* kcalToKelvin));
			} else if (term == ForceFieldManager.FF_AHARM) {
				writer.write(String.format(" %10.4f\n %10.4f\n",
						item.ks[0].value, item.ks[1].value * kcalToKelvin));
			} else {
				assert (false);
			}
			writer.write("Force Field Name\n" + ff.getType().getName() + "\n"
					+ "Number of Atoms with Same Parameters  \n" + " 1\n");
			dumpAtomNames(writer, item);
		}
	}

	/**
	 * If the force field has any bond-angle cross terms, writes the two outer atom names and two
	 * coefficients. The first is looked up with the atoms in item order and the second with them
	 * reversed, so both orders must exist. Otherwise it writes only the F flag.
	 */
	private static void dumpBondAngle(BufferedWriter writer, ForceField ff,
			ForceFieldItem item) throws IOException {
		if (ff.count(ForceFieldManager.FF_C_B_A) > 0) {
			writer.write("Bond-Angle Logical\n T\nBond-Angle Strings\n");
			writer.write(String.format(" %10s\n %10s\n", item.atoms[0],
					item.atoms[2]));
			writer.write("Bond-Angle Coeffecients\n");
			int index1 = ff.indexOf(ForceFieldManager.FF_C_B_A, item.atoms[0],
					item.atoms[1], item.atoms[2]);
			assert (index1 != -1);
			writer.write(String.format(" %10.4f\n", ff.get(index1).ks[0].value
					* kcalToKelvin));
			int index2 = ff.indexOf(ForceFieldManager.FF_C_B_A, item.atoms[2],
					item.atoms[1], item.atoms[0]);
			assert (index2 != -1);
			writer.write(String.format(" %10.4f\n", ff.get(index2).ks[0].value
					* kcalToKelvin));
		} else {
			writer.write("Bond-Angle Logical\n F\n");
		}
	}

	/**
	 * Writes the bond-bond flag and, when the force field has such terms, the single coefficient
	 * looked up with the angle's atoms in item order.
	 */
	private static void dumpBondBond(BufferedWriter writer, ForceField ff,
			ForceFieldItem item) throws IOException {
		if (ff.count(ForceFieldManager.FF_C_B_B) > 0) {
			writer.write("Bond-Bond Logical\n T\nBond-Bond Coeffecients\n");
			int i = ff.indexOf(ForceFieldManager.FF_C_B_B, item.atoms[0],
					item.atoms[1], item.atoms[2]);
			assert (i != -1);
			writer.write(String.format(" %10.4f\n", ff.get(i).ks[0].value
					* kcalToKelvin));
		} else {
			writer.write("Bond-Bond Logical\n F\n");
		}
	}

	/**
	 * Every torsion is written with style 2 and the 1-4 nonbond flag on, with the 1-4 Coulomb
	 * scale from the force field type. %f prints six decimals, so 0.5 becomes 0.500000.
	 */
	private static void dumpTorsion(BufferedWriter writer, ForceField ff, int term)
			throws IOException {
		writer.write("Number of Torsion Terms\n "
				+ Integer.toString(ff.count(term)) + "\n");
		int n = 0;
		int[] range = ff.range(term);
		for (int i = range[0]; i != range[1]; i++) {
			writer.write("Torsion Type Number\n " + Integer.toString(++n) + "\n"
					+ "Torsion Style\n" + " 2\n"
					+ "One-Four Nonbond Logical\n" + " T\n"
					+ "One-Four Coulombic Scaling\n"
					+ String.format("  %f\n", ff.getType().getScale14Coulomb()));
			dumpTorsionCoeff(writer, ff.get(i));
			writer.write("Force Field Name\n" + ff.getType().getName() + "\n"
					+ "Number of Atoms with Same Parameters  \n" + " 1\n");
			dumpAtomNames(writer, ff.get(i));
		}
	}

	/**
	 * Reduces a torsion to three cosine coefficients indexed by multiplicity 1 to 3, each written
	 * in Kelvin. Unset entries stay 0. TCS3M uses its first three constants directly, TBCOS reads
	 * (multiplicity, value) pairs and TCOSP reads triples with the value second and the
	 * multiplicity third. Example: TBCOS ks [1, 0.5, 3, 0.2] gives 251.6083, 0.0000 and 100.6433.
	 */
	private static void dumpTorsionCoeff(BufferedWriter writer, ForceFieldItem item)
			throws IOException {
		writer.write("Torsion Coefficients\n");
		double[] v = { 0.0, 0.0, 0.0 };
		if (item.term == ForceFieldManager.FF_TCS3M) {
			for (int i = 0; i < v.length; i++) {
				v[i] = item.ks[i].value;
			}
		} else if (item.term == ForceFieldManager.FF_TBCOS) {
			for (int i = 0; i < item.ks.length; i += 2) {
				switch ((int) item.ks[i].value) {
				// Multiplicity 0 adds nothing. A repeated multiplicity overwrites the earlier
				// value.
				case 0:
					break;
				case 1:
					v[0] = item.ks[i + 1].value;
					break;
				case 2:
					v[1] = item.ks[i + 1].value;
					break;
				case 3:
					v[2] = item.ks[i + 1].value;
					break;
				default:
					assert (false);
				}
			}
		} else if (item.term == ForceFieldManager.FF_TCOSP) {
			for (int i = 0; i < item.ks.length; i += 3) {
				switch ((int) item.ks[i + 2].value) {
				case 0:
					break;
				case 1:
					v[0] = item.ks[i + 1].value;
					break;
				case 2:
					v[1] = item.ks[i + 1].value;
					break;
				case 3:
					v[2] = item.ks[i + 1].value;
					break;
				default:
					assert (false);
				}
			}
		} else {
			assert (false);
		}
		for (int i = 0; i < v.length; i++) {
			writer.write(String.format(" %10.4f\n", v[i] * kcalToKelvin));
		}
	}

	/**
	 * Writes all of the item's atom names on one line, in item order, each padded to 11 columns.
	 */
	private static void dumpAtomNames(BufferedWriter writer, ForceFieldItem item)
			throws IOException {
		writer.write("Atom Names\n");
		for (int i = 0; i < item.atoms.length; i++) {
			writer.write(String.format("%-11s", item.atoms[i]));
		}
		writer.write("\n");
	}

	/**
	 * OHARM writes the force constant in Kelvin followed by ks[0] unconverted. IBCOS reads (?,
	 * value, multiplicity) triples into three Kelvin coefficients, as TCOSP torsions do. Any other
	 * term writes no coefficients.
	 */
	private static void dumpOOPACoeff(BufferedWriter writer, ForceFieldItem item)
			throws IOException {
		if (item.term == ForceFieldManager.FF_OHARM) {
			writer.write(String.format("Improper Coefficients\n %10.4f\n %10.4f\n",
					item.ks[1].value * kcalToKelvin, item.ks[0].value));
		} else if (item.term == ForceFieldManager.FF_IBCOS) {
			double[] v = { 0.0, 0.0, 0.0 };
			for (int i = 0; i < item.ks.length; i += 3) {
				switch ((int) item.ks[i + 2].value) {
				case 0:
					break;
				case 1:
					v[0] = item.ks[i + 1].value;
					break;
				case 2:
					v[1] = item.ks[i + 1].value;
					break;
				case 3:
					v[2] = item.ks[i + 1].value;
					break;
				default:
					assert (false);
				}
			}
			writer.write(String.format(
					"Improper Coefficients\n %10.4f\n %10.4f\n %10.4f\n",
					v[0] * kcalToKelvin, v[1] * kcalToKelvin, v[2] * kcalToKelvin));
		}
	}

	/**
	 * Writes one improper block per item of the term. The form and style pair is 1 and 2 for IBCOS
	 * and 2 and 1 otherwise. The trailing zero counts for angle-angle, one-five and bond increment
	 * terms end the force field sections.
	 */
	private static void dumpOOPA(BufferedWriter writer, ForceField ff, int term)
			throws IOException {
		writer.write("Number of Improper Terms\n "
				+ Integer.toString(ff.count(term)) + "\n");
		int n = 0;
		int[] range = ff.range(term);
		String style;
		if (term == ForceFieldManager.FF_IBCOS) {
			style = "Improper Form\n 1\nImproper Style\n 2\n";
		} else {
			style = "Improper Form\n 2\nImproper Style\n 1\n";
		}
		for (int i = range[0]; i < range[1]; i++) {
			writer.write("Improper Type Number\n " + Integer.toString(++n) + "\n"
					+ style);
			dumpOOPACoeff(writer, ff.get(i));
			writer.write("Force Field Name\n" + ff.getType().getName() + "\n"
					+ "Number of Atoms with Same Parameters\n" + " 1\n");
			dumpOOPANames(writer, ff.get(i));
		}
		writer.write("Number of Angle-Angle Terms\n 0\n"
				+ "Number One-Five Types\n 0\n" + "Number of Bond Increments\n 0\n");
	}

	/**
	 * Writes the improper's atoms reordered: indices 1, 0, 2, 3 for OCOSH and OHARM, and 2, 0, 1,
	 * 3 for IBCOS. Other terms get only the header line.
	 */
	private static void dumpOOPANames(BufferedWriter writer, ForceFieldItem item)
			throws IOException {
		writer.write("Atom Names\n");
		if (item.term == ForceFieldManager.FF_OCOSH || item.term == ForceFieldManager.FF_OHARM) {
			writer.write(String.format("%-11s", item.atoms[1]));
			writer.write(String.format("%-11s", item.atoms[0]));
			writer.write(String.format("%-11s", item.atoms[2]));
			writer.write(String.format("%-11s\n", item.atoms[3]));
		} else if (item.term == ForceFieldManager.FF_IBCOS) {
			writer.write(String.format("%-11s", item.atoms[2]));
			writer.write(String.format("%-11s", item.atoms[0]));
			writer.write(String.format("%-11s", item.atoms[1]));
			writer.write(String.format("%-11s\n", item.atoms[3]));
		}
	}

	/**
	 * Fills the template and appends one molecule block per type. With periodic boundaries each
	 * box edge is at least 20 (an edge of 15 becomes 20.000000) on a 10x10x10 initial grid.
	 * Without them the box is 90 on each side on a 1x1x1 grid. Values are inserted by replacing a
	 * keyword with itself plus the new lines.
	 */
	private void exportTOWHEEInput(BufferedWriter writer, MolecularModel mol,
			ForceField ff, String name) throws IOException, ErrorMessage {
		String input = template;
		if (mol.getPBC() != null) {
			double[] pbc = mol.getPBC().toArray();
			double x = Math.max(20, pbc[0]);
			double y = Math.max(20, pbc[1]);
			double z = Math.max(20, pbc[2]);
			input = StringTool.replace(input, "inix iniy iniz",
					"inix iniy iniz" + "\n10    10    10");
			input = StringTool.replace(input, "hmatrix",
					"hmatrix" + "\n" + String.format("%f", x) + "d0 0.0d0 0.0d0\n"
							+ "0.0d0 " + String.format("%f", y) + "d0 0.0d0\n"
							+ "0.0d0 0.0d0 " + String.format("%f", z) + "d0");
		} else {
			input = StringTool.replace(input, "inix iniy iniz", "inix iniy iniz" + "\n"
					+ "1    1    1");
			input = StringTool.replace(input, "hmatrix",
					"hmatrix" + "\n" + "90.0d0 0.0d0 0.0d0\n" + "0.0d0 90.0d0 0.0d0\n"
							+ "0.0d0 0.0d0 90.0d0");
		}
		// Each inner list is one molecule type, holding all molecules of that type.
		ArrayList<ArrayList<StaticMolecule>> types = MolecularAlgorithm
				.countMoleculeType(mol);
		input = StringTool.replace(input, "nmolty", "nmolty" + "\n"
				+ Integer.toString(types.size()));
		String atomCounts = "";
		String atomCountLines = "";
		String chemPotentials = "";
		String styles = "";
		String lattices = "";
		// Builds space-separated per-type lists. The count for each type is the number of
		// molecules in its group, a zero chemical potential, and 'coords' and 'none' as the style
		// and lattice.
		for (int i = 0; i < types.size(); i++) {
			atomCounts += Integer.toString(types.get(i).size()) + " ";
			atomCountLines += Integer.toString(types.get(i).size()) + "\n";
			chemPotentials += " 0";
			styles += "'coords' ";
			lattices += "'none' ";
		}
		// Both nmolectyp and initmol receive the same molecule counts. Example: two types with 10
		// and 5 molecules give "10 5".
		input = StringTool.replace(input, "nmolectyp", "nmolectyp\n" + atomCounts.trim()
				);
		input = StringTool.replace(input, "initmol", "initmol\n" + atomCounts.trim()
				);
		input = StringTool.replace(input, "chempotperstep", "chempotperstep\n"
				+ chemPotentials.trim());
		input = StringTool.replace(input, "initstyle", "initstyle\n" + styles.trim()
				);
		input = StringTool.replace(input, "initlattice", "initlattice\n"
				+ lattices.trim());
		// Expands the template's duptype tags once per molecule type, so per-type columns match
		// nmolty.
		input = makedup(input, types.size());
		// The potential and mixing rule here come from the force field type's nonbond term, not
		// from the type name used in dumpTowheeFF.
		int nonbond = ff.getType().getNonbondTerm();
		if (nonbond == ForceFieldManager.FF_N12_6) {
			input = StringTool.replace(input, "%classical_potential%",
					"'Lennard-Jones'      ");
			input = StringTool.replace(input, "%classical_mixrule%", "'Lorentz-Berthelot'");
		} else if (nonbond == ForceFieldManager.FF_N_9_6) {
			input = StringTool.replace(input, "%classical_potential%", "'9-6'       ");
			input = StringTool.replace(input, "%classical_mixrule%", "'Sixth Power'");
		} else {
			throw new ErrorMessage("Unknown Nobnond type");
		}
		writer.write(input);
		// The first molecule of each group represents its type. nunit and nmaxcbmc are both set to
		// its atom count, and blocks are named name-1, name-2 and so on.
		for (int i = 0; i < types.size(); i++) {
			writer.write("inpstyle TEAM "
					+ name + "-" + Integer.toString(i + 1) + "\n" + "2\n" + "nunit\n"
					+ types.get(i).get(0).countAtoms() + "\n" + "nmaxcbmc\n"
					+ types.get(i).get(0).countAtoms() + "\n" + "lpdbnames\n" + "F\n"
					+ "forcefield\n" + "'" + ff.getType().getName() + "'\n");
			dumpTowheeMol(writer, types.get(i).get(0), ff);
		}
	}

	/**
	 * Writes each atom as a unit: the 1-based index, the quoted type and the charge with a d0
	 * suffix, padded to 26 columns. Then come the neighbor count with 1-based neighbor indices,
	 * and an improper entry only for atoms with exactly three neighbors. Example: the third atom,
	 * of type c with charge -0.1, gives "3    'c'    -0.10000000d0".
	 */
	private static void dumpTowheeMol(BufferedWriter writer, MolecularModel mol,
			ForceField ff) throws IOException {
		writer.write("charge_assignment\n'manual'\n");
		final int nAtoms = mol.countAtoms();
		for (int i = 0; i < nAtoms; i++) {
			Atom atomI = mol.getAtom(i);
			writer.write("unit ntype qqatom         \n");
			String s = String.format("%-5d%-7s%.8fd0", (i + 1), "'" + atomI.type
					+ "'", atomI.partialCharge);
			s = String.format("%-26s\n", s);
			writer.write(s);
			final int degree = mol.degree(atomI);
			writer.write("vibration                 \n" + mol.degree(atomI)
					+ "                         \n");
			if (degree > 0) {
				s = "";
				for (int j = 0; j < degree; j++) {
					// indexOf gives the neighbor's 0-based position, so 1 is added to match the
					// 1-based unit numbers.
					int indexJ = mol.indexOf(mol.getNeighborAtom(atomI, j));
					s += Integer.toString(indexJ + 1) + ' ';
				}
				s = String.format("%-26s\n", s);
				writer.write(s);
			}
			writer.write("improper torsion          \n");
			if (degree == 3) {
				dumpOOPAAtoms(writer, mol, i, ff);
			} else {
				writer.write("0                         \n");
			}
		}
	}

	/**
	 * Writes one improper for a three-neighbor atom. The array starts as [neighbor 0, center,
	 * neighbor 1, neighbor 2]: the neighbors are first stored at 1 to 3, then the first one moves
	 * to 0 and the center takes 1. After the OHARM function's sort, positions 0, 2 and 3 are
	 * written 1-based, followed by 0. Example before the sort: center 4 with neighbors 1, 5 and 6
	 * gives [1, 4, 5, 6].
	 */
	private static void dumpOOPAAtoms(BufferedWriter writer, MolecularModel mol,
			int i, ForceField ff) throws IOException {
		writer.write("1                         \n");
		Atom center = mol.getAtom(i);
		assert (mol.degree(center) == 3);
		int degree = 3;
		int[] atoms = new int[degree + 1];
		for (int j = 0; j < degree; j++) {
			Atom atomJ = mol.getNeighborAtom(center, j);
			atoms[j + 1] = mol.indexOf(atomJ);
		}
		atoms[0] = atoms[1];
		atoms[1] = i;
		ForceFieldManager.getInstance().getFunction(ForceFieldManager.FF_OHARM)
				.sort(mol, atoms, 0);
		String s;
		s = Integer.toString(atoms[0] + 1) + ' ';
		s += Integer.toString(atoms[2] + 1) + ' ';
		s += Integer.toString(atoms[3] + 1) + ' ';
		s += "0";
		s = String.format("%-26s\n", s);
		writer.write(s);
	}

	/**
	 * Replaces every "{% duptype X %}" tag with X repeated n times, separated by spaces. Example:
	 * "{% duptype 'coords' %}" with n 3 becomes "'coords' 'coords' 'coords'", and n 0 removes the
	 * tag. The search restarts from the start of the text after each replacement.
	 */
	public static String makedup(String v, int n) {
		int index;
		int closeIndex;
		index = v.indexOf("{% duptype ");
		while (index > -1) {
			closeIndex = v.indexOf("%}", index);
			String sub = v.substring(index, closeIndex + 2);
			// Offset 10 starts at the space after "duptype", and trim removes it together with any
			// padding before "%}".
			String tag = sub.substring(10, sub.length() - 2).trim();
			String rep = "";
			for (int i = 0; i < n; i++) {
				rep += tag + " ";
			}
			rep = rep.trim();
			v = StringTool.replace(v, sub, rep);
			index = v.indexOf("{% duptype ");
		}
		return v;
	}

	/**
	 * Tolerance in degrees for the ADQUA angle guard near 0 and 180.
	 */
	private final static double EPSILON = 1e-5;
	/**
	 * Converts energies in kcal/mol to Kelvin, which is 4184 J divided by the gas constant.
	 */
	private final static double kcalToKelvin = 503.2166;
	/**
	 * Equals 2^(-1/6), about 0.8909, turning a minimum-energy distance r0 into sigma, since r0 =
	 * 2^(1/6) sigma.
	 */
	private final static double R0_TO_SIGMA = 1 / Math.pow(2.0, 1.0 / 6.0);

}
