/*
 * Derives a text atom type for each atom of a molecule. It first asks an external force-field job
 * for the types and uses that answer if it has one type per atom. Otherwise it builds each type
 * locally. Ring ranks of the bonds and aromatic ring flags are computed once per molecule and
 * shared with the label helpers. Each type is the element symbol, an optional parenthesised charge
 * and ring label, and a sorted neighbour list.
 */
package ff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import job.DirectForceFieldJob;

import mol.Atom;
import mol.Bond;
import mol.MolecularInterface;
import mol.RingFinder;
import mol.StaticMolecule;
import mol.io.DFFMsdWriter;

import tool.StringTool;

public class TypingStructure extends TypingEngine {

  /**
   * Builds the ring part of a type by tallying the atom's bonds whose rank lies in 3..9, keyed by
   * rank. It returns "" when no bond qualifies. Each tally is halved, rounding up, because a ring
   * through the atom uses two of its bonds. For example, two rank-6 bonds give (2+1)/2 = 1, so the
   * label is "R6", or "A6" if the atom is aromatic. Three rank-6 bonds give 2, so the label is
   * "R66".
   */
  private String getRingLabel(MolecularInterface mol1, Atom atom,
      int[] ranks, boolean isArom) {
    boolean hasRing = false;
    int[] rings = new int[10];
    int degree = mol1.degree(atom);
    for (int i = 0; i < degree; ++i) {
      int bondIndex = mol1.indexOf(mol1.getNeighborBond(atom, i));
      if (3 <= ranks[bondIndex] && ranks[bondIndex] < 10) {
        ++rings[ranks[bondIndex]];
        hasRing = true;
      }
    }
    if (!hasRing) {
      return "";
    }        
    String result = isArom ? "A" : "R";
    for (int i = 3; i < rings.length; ++i) {
      int n = (rings[i] + 1) / 2;
      for (int j = 0; j < n; ++j) {
        result += Integer.toString(i);
      }
    }
    return result;
  }
  
  /**
   * Counts neighbours by a key of bond symbol plus element symbol. Aromatic bonds use the
   * partial-bond symbol and single bonds get no prefix. The TreeMap keeps keys sorted, so the
   * string does not depend on neighbour order. Counts above 1 are appended: neighbours C, H, C
   * give "C2H".
   */
  private String getNeighborList(MolecularInterface mol1,
      Atom a, boolean[] aromForBond) {
    TreeMap<String, Integer> map = new TreeMap<>();
    int degree = mol1.degree(a);
    for (int i = 0; i < degree; ++i) {
      Atom atomI = mol1.getNeighborAtom(a, i);
      Bond bondI = mol1.getNeighborBond(a, i);
      String symbol;
      if (aromForBond[mol1.indexOf(bondI)]) {
        symbol = Bond.getBondSymbol(Bond.PARTIAL_BOND) + atomI.symbol();
      } else if (bondI.getOrder() == Bond.SINGLE_BOND) {
        symbol = atomI.symbol();
      } else {
        symbol = bondI.getBondSymbol() + atomI.symbol();
      }
      
      if (map.get(symbol) == null) {
        map.put(symbol, new Integer(1));
      } else {
        map.put(symbol, new Integer(map.get(symbol) + 1));
      }
    }
    
    String result = "";
    Iterator<String> i = map.keySet().iterator();
    while (i.hasNext()) {
      String symbol = i.next();
      result += symbol;
      if (map.get(symbol) > 1) {
        result += Integer.toString(map.get(symbol));
      }
    }    
    return result;
  }
  
  /**
   * Holds one entry per atom: "" for neutral atoms, "+2" style for positive charges, "-1" style
   * for negative ones.
   */
  private String[] getChargeLabel(MolecularInterface mol1) {
    int nAtoms = mol1.countAtoms();
    String[] result = new String[nAtoms];
    for (int i = 0; i < nAtoms; ++i) {
      Atom atomI = mol1.getAtom(i);
      if (atomI.formalCharge == 0) {
        result[i] = "";
      } else if (atomI.formalCharge > 0) {
        result[i] = "+" + Integer.toString(atomI.formalCharge);
      } else {
        result[i] = Integer.toString(atomI.formalCharge);
      }
    }
    return result;
  }
  
  @Override
  public String[] getTypes(MolecularInterface mol1) {    
    // A result from the external job is accepted only when its length equals the atom count;
    // otherwise the local typing below runs.
    String[] result = getTypeByExternalProgram(mol1);
    if (result != null && result.length == mol1.countAtoms()) {
      return result;
    }
    
    int nAtoms = mol1.countAtoms();
    int nBonds = mol1.countBonds();
    // Bond ranks are computed once here and passed to getRingLabel for every atom.
    int[] bondRanks = RingFinder.getRingRankOfBonds(mol1, 10);

    ArrayList<StaticMolecule> arom = RingFinder.getAromaticRings(mol1);
    boolean[] aromflagsForAtom = new boolean[nAtoms];
    boolean[] aromflagsForBond = new boolean[nBonds];
    for (int i = 0; i < aromflagsForAtom.length; ++i) {
      aromflagsForAtom[i] = false;
    }
    for (int i = 0; i < aromflagsForBond.length; ++i) {
      aromflagsForBond[i] = false;
    }
    // An atom or bond in any aromatic ring gets its flag set, so a flag is true if the item
    // belongs to at least one such ring.
    Iterator<StaticMolecule> i = arom.iterator();
    while (i.hasNext()) {
      StaticMolecule molI = i.next();
      for (int j = 0; j < molI.countAtoms(); ++j) {
        aromflagsForAtom[mol1.indexOf(molI.getAtom(j))] = true;
      }
      for (int j = 0; j < molI.countBonds(); ++j) {
        aromflagsForBond[mol1.indexOf(molI.getBond(j))] = true;
      }
    }

    String[] charges = getChargeLabel(mol1);
    result = new String[nAtoms];    
    for (int i1 = 0; i1 < nAtoms; ++i1) {
      Atom atom = mol1.getAtom(i1);
      String type = atom.symbol();
      String ring = getRingLabel(mol1, atom,
          bondRanks, aromflagsForAtom[i1]);
      String neighbors = getNeighborList(mol1, atom,
          aromflagsForBond);
      
      // Parentheses are added only when there is a charge or ring label. A charged ring atom would
      // give something like "N(+1R5)" followed by its neighbours.
      if (!charges[i1].isEmpty() || !ring.isEmpty()) {
        type += "(";
        type += charges[i1];
        type += ring;
        type += ")";
      }
      type += neighbors;
      result[i1] = type;
    }
    return result;
  }
  
  /**
   * Returns null on any exception or when the job prints fewer tokens than there are atoms. The
   * caller then falls back to local typing.
   */
  private String[] getTypeByExternalProgram(MolecularInterface mol1) {
    try {
      int nAtoms = mol1.countAtoms();
      String[] types = new String[nAtoms];
      for (int i = 0; i < nAtoms; ++i) {
        // Every atom is written with the placeholder type "?" because the script only needs the
        // structure.
        types[i] = "?";
      }
      
      // Builds a script that parses the molecule from embedded MSD text and prints one type per
      // line, which the job runs as input.
      String input = "";
      input += "    #DFF: Typing Structure\n";
      
      input += "    mol = dffpy.parse_mol(\"\"\"\n";
      input += DFFMsdWriter.writeMolIntoString(mol1, types);
      input += "\"\"\", \"msd\")\n";
      
      input += "    types = dffpy.get_struct_types(mol)\n";
      input += "    for i in types:\n";
      input += "        print i\n";
    
      String output = (String)(new DirectForceFieldJob()).run(input);
      String[] result = StringTool.split(output);
      
      // Only the first nAtoms tokens are kept; any further output is dropped.
      if (result.length >= nAtoms) {
        String[] result2 = new String[nAtoms];
        for (int i = 0; i < nAtoms; ++i) {
          result2[i] = result[i];
        }
        return result2;
      } else {
        return null;
      }      
    } catch (Exception error) {
      return null;
    }
  }
  
  /**
   * A shared instance; the class keeps no per-call fields.
   */
  final static public TypingStructure singleton = new TypingStructure();
}
