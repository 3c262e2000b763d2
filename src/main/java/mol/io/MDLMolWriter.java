/*
 * Writes a molecule as MDL mol text, the inverse of MDLMolReader. Output is a name line, a fixed
 * program line, a blank line and the counts line, then one fixed-width line per atom and per bond,
 * then "M  END".
 */
package mol.io;

import java.io.IOException;
import java.io.Writer;

import mol.Atom;
import mol.Bond;
import mol.MolecularInterface;
import mol.StaticMolecule;

import tool.ErrorMessage;

/**
 * The writer for MDL's mol file format.
 */
public class MDLMolWriter extends MoleculeWriter {

  @Override
  public void write(Writer writer, MolecularInterface mol)
      throws ErrorMessage, IOException {
    // first check the size
    int nAtom = mol.countAtoms();
    int nBond = mol.countBonds();
    // Counts are written in three-character fields, so more than 999 atoms or bonds are refused.
    if (nAtom <= 999 && nBond <= 999) {
      // Only a StaticMolecule supplies a name; otherwise the first line is left empty.
      if (mol instanceof StaticMolecule) {
        writer.write(((StaticMolecule) mol).name);
      }
      writer.write("\n" + "    Tiny Mol\n" + "\n");
      writer.write(String.format("%3d%3d\n", nAtom, nBond));
      for (int i = 0; i < nAtom; i++) {
        Atom a = mol.getAtom(i);

		int charge = a.formalCharge;
		// Inverse of the reader's code mapping: +1 becomes 3, -1 becomes 5, and zero stays 0.
		if (charge != 0) {
		  charge = 4 - a.formalCharge;
		}
		writer.write(String.format(
		    "%10.4f%10.4f%10.4f %-3s 0%3d  0  0  0  0  0  0  0  0  0  0\n",
		    a.x[0], a.x[1], a.x[2], a.symbol(), charge));
      }
      for (int i = 0; i < nBond; i++) {
		Bond b = mol.getBond(i);
		int a1 = mol.indexOf(b.getAtom(0));
		int a2 = mol.indexOf(b.getAtom(1));
		int order = 0;
		switch (b.order) {
		case Bond.SINGLE_BOND:
		  order = 1;
		  break;
		case Bond.DOUBLE_BOND:
		  order = 2;
		  break;
		case Bond.TRIPLE_BOND:
		  order = 3;
		  break;
		case Bond.PARTIAL_BOND:
		  order = 4;
		  break;
		}
		writer.write(String.format("%3d%3d%3d  0  0  0  0\n",
		    a1 + 1, a2 + 1, order));
      }
      writer.write("M  END\n");
    } else
      throw new ErrorMessage("The Molecule is too big to write into "
		+ "mol file!");

  }

  public static final MDLMolWriter singleton = new MDLMolWriter();

}
