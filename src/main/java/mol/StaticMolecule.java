/*
 * Holds a molecular graph, possibly with several disconnected parts, as an atom list and a bond
 * list, and builds per-atom adjacency arrays from them so neighbor and bond lookups by position
 * are direct. Every constructor first fills _atoms and _bonds from its source and then calls
 * _setup, which has to come last because it sizes the arrays from the lists. An atom is addressed
 * by its position in _atoms, found by a linear search, and an atom's i-th neighbor and i-th
 * bridging bond share the same slot. The class also gives a formula string, a total weight and a
 * helper that drops hydrogens.
 */
package mol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

// static molecular graph
// NOTE: multiple connected molecule is allowed.
public class StaticMolecule implements MolecularModel {

    /**
     * An empty molecule; _setup still runs so the adjacency arrays exist with zero rows.
     */
    public StaticMolecule() {
        _setup(_atoms, _bonds);
    }

    /**
     * Adds the source's own atom and bond objects in the source's order; pbc is taken only from a
     * MolecularModel and otherwise stays null.
     */
    public StaticMolecule(MolecularInterface mol) {
        // setup _atoms
        int nAtoms = mol.countAtoms();

        for (int i = 0; i < nAtoms; i++) {
            _atoms.add(mol.getAtom(i));
        }

        // setup _bonds
        int nBonds = mol.countBonds();
        for (int i = 0; i < nBonds; i++)
            _bonds.add(mol.getBond(i));

        if (mol instanceof MolecularModel) {
            pbc = ((MolecularModel) mol).getPBC();
        }
        _setup(_atoms, _bonds);
    }

    public StaticMolecule(Iterator<Atom> atoms, Iterator<Bond> bonds) {
        while (atoms.hasNext())
            _atoms.add(atoms.next());

        while (bonds.hasNext())
            _bonds.add(bonds.next());
        _setup(_atoms, _bonds);
    }

    public StaticMolecule(Collection<Atom> atoms, Collection<Bond> bonds) {
        _atoms.addAll(atoms);
        _bonds.addAll(bonds);
        _setup(_atoms, _bonds);
    }

    /**
     * Builds the induced subgraph: a parent bond is kept only if both its ends are among the given
     * atoms, so atoms {A,B} from a chain A-B-C keep A-B and drop B-C.
     */
    public StaticMolecule(MolecularInterface parent, Iterator<Atom> atoms) {
        while (atoms.hasNext())
            _atoms.add(atoms.next());

        int nBond = parent.countBonds();
        for (int i = 0; i < nBond; i++) {
            Bond b = parent.getBond(i);
            if ((_atoms.indexOf(b.getAtom(0)) != -1)
                    && (_atoms.indexOf(b.getAtom(1)) != -1))
                _bonds.add(b);
        }
        _setup(_atoms, _bonds);
    }

    /**
     * Atoms come from bond endpoints in first-seen order with repeats skipped, so an atom without
     * a bond never appears here.
     */
    public StaticMolecule(Iterator<Bond> bonds) {
        while (bonds.hasNext()) {
            Bond b = bonds.next();
            _bonds.add(b);
            if (_atoms.indexOf(b.getAtom(0)) == -1)
                _atoms.add(b.getAtom(0));
            if (_atoms.indexOf(b.getAtom(1)) == -1)
                _atoms.add(b.getAtom(1));
        }
        _setup(_atoms, _bonds);
    }

    public int indexOf(Atom atom) {
        return _atoms.indexOf(atom);
    }

    public int indexOf(Bond bond) {
        return _bonds.indexOf(bond);
    }

    public Atom getAtom(int i) {
        return _atoms.get(i);
    }

    public Atom getAtom(Bond bond, int i) {
        return bond.getAtom(i);
    }

    public Bond getBond(int i) {
        return _bonds.get(i);
    }

    /**
     * Scans atom1's neighbor row comparing references, and returns the bond in the matching slot
     * or null when the two are not bonded; atom1 must be in this molecule.
     */
    public Bond getBond(Atom atom1, Atom atom2) {
        int index = indexOf(atom1);
        int degree = _neighbors[index].length;
        for (int i = 0; i < degree; i++) {
            if (_neighbors[index][i] == atom2)
                return _bridges[index][i];
        }
        return null;
    }

    /**
     * The atom must belong to this molecule, since an index of -1 makes the array access throw.
     */
    public int degree(Atom a) {
        int index = indexOf(a);
        return _neighbors[index].length;
    }

    public int countAtoms() {
        return _atoms.size();
    }

    public int countBonds() {
        return _bonds.size();
    }

    // return neighbor atoms of current aCenter
    public Atom getNeighborAtom(Atom atom, int i) {
        // Valid i runs from 0 to degree-1, and getNeighborBond with the same i returns the bond to
        // this neighbor.
        int index = indexOf(atom);
        return _neighbors[index][i];
    }

    public Bond getNeighborBond(Atom aCenter, int i) {
        int index = indexOf(aCenter);
        return _bridges[index][i];
    }

    // initialize _neighbors and _bridges
    private void _setup(Collection<Atom> atoms, Collection<Bond> bonds) {
        // Two passes over the bonds: the first counts degrees so each row is allocated at its
        // exact size, the second fills the rows using the same counters as write cursors. A bond
        // with an endpoint outside the atom list is skipped in both passes so counts and fills
        // agree, but it stays in _bonds and countBonds.
        _neighbors = new Atom[atoms.size()][];
        _bridges = new Bond[atoms.size()][];

        int[] degrees = new int[atoms.size()];
        for (int i = 0; i < degrees.length; i++)
            degrees[i] = 0;

        // calculate neighbor numbers
        for (Iterator<Bond> it = bonds.iterator(); it.hasNext();) {
            // compute degree
            Bond b = it.next();
            int index1 = indexOf(b.getAtom(0));
            int index2 = indexOf(b.getAtom(1));

            if ((index1 != -1) && (index2 != -1)) {
                degrees[index1]++;
                degrees[index2]++;
            }
        }

        // allocate room
        for (int i = 0; i < _neighbors.length; i++) {
            _neighbors[i] = new Atom[degrees[i]];
            _bridges[i] = new Bond[degrees[i]];
            // Counters are reset here so the fill pass starts each row at slot 0.
            degrees[i] = 0;
        }

        // setup neighbor
        for (Iterator<Bond> it = bonds.iterator(); it.hasNext();) {
            Bond b = it.next();
            int index1 = indexOf(b.getAtom(0));
            int index2 = indexOf(b.getAtom(1));
            if ((index1 != -1) && (index2 != -1)) {
                _neighbors[index1][degrees[index1]] = b.getAtom(1);
                _neighbors[index2][degrees[index2]] = b.getAtom(0);
                // The same bond object sits in both endpoints' rows, so either atom reaches it
                // through getNeighborBond.
                _bridges[index1][degrees[index1]] = _bridges[index2][degrees[index2]] = b;
                degrees[index1]++;
                degrees[index2]++;
            }
        }
    }

    public String name = "";
    public PBC pbc = null;
    
    public HashMap<String, List> subsetList = null;
    
    public boolean hasSubset = false;
    public List<Vector<Integer>> kindsOfMolList = null;
    public boolean hasSortAtomBond = false;
    public boolean hasSubset() {
    	return hasSubset;
    }
    public HashMap<String, List> getSubsetList() {
    	return subsetList;
    }
    
    public boolean hasSortAtomBond() {
		return hasSortAtomBond;
    }
    
    public List<Vector<Integer>> getKindsOfMolList() {
    	return kindsOfMolList;
    }
    
    public String getName() {
    	return name;
    }

    public PBC getPBC() {
        return pbc;
    }

    public void setName(String label) {
        name = label;
    }

    // return the weights of a molecular graph.
    public double weights() {
        // Sums weight() over every atom, hydrogens included if present.
        double result = 0.0;
        for (int i = 0; i < countAtoms(); i++) {
            result += getAtom(i).weight();
        }
        return result;
    }

    // return the formula of a molecular graph.
    public String formula() {
        String result = "";

        // The TreeMap keeps symbols sorted, so after C and H the rest print alphabetically;
        // ethanol's nine atoms give C2H6O, and a count of 1 prints no digit. H comes first even
        // without carbon, so water gives H2O.
        TreeMap<String, Integer> table = new TreeMap<String, Integer>();
        for (int i = 0; i < countAtoms(); i++) {
            String symbol = getAtom(i).symbol();
            Integer count = table.get(symbol);
            if (count != null) {
                table.put(symbol, count.intValue() + 1);
            }
            else
                table.put(symbol, 1);
        }

        // output
        Integer nC = table.get("C");
        if (nC != null) {
            result += "C";
            if (nC.intValue() > 1)
                result += nC;
            table.remove("C");
        }

        Integer nH = table.get("H");
        if (nH != null) {
            result += "H";
            if (nH.intValue() > 1)
                result += nH;
            table.remove("H");
        }

        Iterator<String> it = table.keySet().iterator();
        while (it.hasNext()) {
            String symbol = it.next();
            result += symbol;
            Integer n = table.get(symbol);
            if (n.intValue() > 1)
                result += n;
        }
        return result;
    }

    /**
     * Drops atoms with atomic number 1 and every bond touching one, reading bond ends through the
     * a1 and a2 fields.
     */
    public static StaticMolecule getHeavyAtomMolecule(MolecularInterface mol) {
        ArrayList<Atom> atoms = new ArrayList<Atom>();
        int nAtoms = mol.countAtoms();
        for (int i = 0; i < nAtoms; i++) {
            Atom atom = mol.getAtom(i);
            if (atom.number() != 1)
                atoms.add(atom);
        }
        ArrayList<Bond> bonds = new ArrayList<Bond>();
        int nBonds = mol.countBonds();

        for (int i = 0; i < nBonds; i++) {
            Bond bond = mol.getBond(i);
            if (bond.a1.number() != 1 && bond.a2.number() != 1)
                bonds.add(bond);
        }
        return new StaticMolecule(atoms, bonds);
    }

    // neighboring atoms of each atom, the position is consistent with
    // _atoms.get(i)
    private Atom[][] _neighbors;

    /**
     * Parallel to _neighbors: _bridges[i][k] is the bond from atom i to _neighbors[i][k].
     */
    private Bond[][] _bridges;

    private ArrayList<Atom> _atoms = new ArrayList<Atom>();

    private ArrayList<Bond> _bonds = new ArrayList<Bond>();
}
