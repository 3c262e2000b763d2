package mol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import job.DirectForceFieldJob;

import mol.io.DFFMsdWriter;

import tool.ErrorMessage;

/**
 * Provide molecular algorithms for molecules
 * 
 */
public class MolecularAlgorithm {

    /// Step One, molecular search

    /**
     * Depth-first search
     *
     * @param mol1 molecule
     * @param visitor visitor
     * @param start start index
     */
    public static void dft(MolecularInterface mol1,
            MolecularVisitor visitor, int start) throws MolecularVisitor {
        // Fresh all-zero flags, so only atoms reachable from start are visited.
        int[] flags = setupFlags(mol1);
        dft(mol1, visitor, flags, start);
    }

    /**
     * Depth-first search
     *
     * @param mol1 molecule
     * @param visitor visitor
     * @param start start atom
     */
    public static void dft(MolecularInterface mol1,
            MolecularVisitor visitor, Atom start)
            throws MolecularVisitor {
        dft(mol1, visitor, mol1.indexOf(start));
    }

    /**
     * Depth-first search
     *
     * @param mol1 molecule
     * @param visitor visitor
     * @param flags flags
     * @param start start index
     */

    public static void dft(MolecularInterface mol1,
            MolecularVisitor visitor, int[] flags, int start)
            throws MolecularVisitor {

        // Flags: 0 unvisited, 1 entered, 2 finished. For each neighbour, find fires before
        // descending into an unvisited atom, and back fires for any already flagged one, including
        // the atom just come from. A visitor can stop the whole walk by throwing itself.
        int ii = start;
        Atom ai = mol1.getAtom(ii);
        visitor.start(mol1, ai);
        flags[ii] = MolecularVisitor.GRAY_FLAG;

        // visit neighbours
        int n = mol1.degree(ai);
        for (int j = 0; j < n; j++) {
            Atom aj = mol1.getNeighborAtom(ai, j);
            int jj = mol1.indexOf(aj);
            if (flags[jj] == MolecularVisitor.WHITE_FLAG) {
                visitor.find(mol1, aj, ai);
                dft(mol1, visitor, flags, jj);
            } else {
                visitor.back(mol1, aj, ai);
            }
        }

        flags[start] = MolecularVisitor.BLACK_FLAG;
        visitor.finish(mol1, ai);
    }

    /**
     * Depth-first search
     *
     * @param mol1 molecule
     * @param visitor visitor
     * @param flags flags
     * @param start start atom
     */
    public static void dft(MolecularInterface mol1,
            MolecularVisitor visitor, int[] flags, Atom start)
            throws MolecularVisitor {
        dft(mol1, visitor, flags, mol1.indexOf(start));
    }

    /**
     * Depth-first search
     *
     * @param mol1 molecule
     * @param visitor visitor
     * @param flags flags
     */
    public static void dft(MolecularInterface mol1,
            MolecularVisitor visitor, int[] flags) throws MolecularVisitor {
        // Every atom still at 0 becomes a new root, which covers disconnected parts. Atoms flagged
        // beforehand are skipped.
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == MolecularVisitor.WHITE_FLAG) {
                dft(mol1, visitor, flags, i);
            }
        }
    }

    /**
     * Depth-first search
     *
     * @param mol1 molecule
     * @param visitor visitor
     */
    public static void dft(MolecularInterface mol1,
            MolecularVisitor visitor)
            throws MolecularVisitor {
        int[] flags = setupFlags(mol1);
        dft(mol1, visitor, flags);

    }

    /**
     * Breadth-first search
     *
     * @param mol1 molecule
     * @param visitor v visitor
     * @param start start point
     */
    public static void bft(MolecularInterface mol1,
            MolecularVisitor visitor, int start)
            throws MolecularVisitor {
        int[] flags = setupFlags(mol1);
        bft(mol1, visitor, flags, start);
    }

    /**
     * Breadth-first search
     *
     * @param mol1 molecule
     * @param visitor v visitor
     * @param start start point
     */
    public static void bft(MolecularInterface mol1,
            MolecularVisitor visitor, Atom start)
            throws MolecularVisitor {
        bft(mol1, visitor, mol1.indexOf(start));
    }

    /**
     * Breadth-first search
     *
     * @param mol1 molecule
     * @param visitor v visitor
     * @param flags flag of the point
     * @param start start point
     */
    public static void bft(MolecularInterface mol1,
            MolecularVisitor visitor, int[] flags, int start)
            throws MolecularVisitor {
        // Atoms are flagged 1 when enqueued, so each enters the queue once and later sightings
        // report back.
        Queue<Integer> q = new LinkedList<>();
        q.offer(new Integer(start));
        Integer i = q.poll();

        while (i != null) {
            int ii = i.intValue();
            Atom ai = mol1.getAtom(ii);
            visitor.start(mol1, ai);
            flags[ii] = MolecularVisitor.GRAY_FLAG;
            int n = mol1.degree(ai);
            for (int j = 0; j < n; j++) {
                Atom aj = mol1.getNeighborAtom(ai, j);
                int jj = mol1.indexOf(aj);
                if (flags[jj] == MolecularVisitor.WHITE_FLAG) {
                    visitor.find(mol1, aj, ai);
                    q.offer(new Integer(jj));
                    // mark as queued so it is not enqueued twice
                    flags[jj] = MolecularVisitor.GRAY_FLAG;
                } else {
                    visitor.back(mol1, aj, ai);
                }
            }
            flags[start] = MolecularVisitor.BLACK_FLAG;
            visitor.finish(mol1, ai);
            i = q.poll();
        }
    }

    /**
     * Breadth-first search
     *
     * @param mol1 molecule
     * @param visitor v visitor
     * @param flags flags of the molecule
     * @param start start point
     */
    public static void bft(MolecularInterface mol1,
            MolecularVisitor visitor, int[] flags, Atom start)
            throws MolecularVisitor {
        bft(mol1, visitor, flags, mol1.indexOf(start));
    }

    /**
     * Breadth-first search
     *
     * @param mol1 molecule
     * @param visitor v visitor
     * @param flags flags of the molecule
     */
    public static void bft(MolecularInterface mol1,
            MolecularVisitor visitor, int[] flags) throws MolecularVisitor {
        // Every atom still at 0 starts a new search, which covers disconnected parts.
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == MolecularVisitor.WHITE_FLAG) {
                bft(mol1, visitor, flags, i);
            }
        }
    }

    /**
     * Breadth-first search
     *
     * @param mol1 molecule
     * @param visitor v visitor
     */
    public static void bft(MolecularInterface mol1,
            MolecularVisitor visitor)
            throws MolecularVisitor {
        int[] flags = setupFlags(mol1);
        bft(mol1, visitor, flags);
    }

    /**
     * Zero means unvisited for both traversals, with one slot per atom index.
     */
    public static int[] setupFlags(MolecularInterface mol1) {
        int[] flags = new int[mol1.countAtoms()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = MolecularVisitor.WHITE_FLAG;
        }
        return flags;
    }

    /**
     * Collects atoms in the order the traversal enters them.
     */
    private static class ConnectedPartFinder extends MolecularVisitor {

        private MolecularInterface mol;

        public ConnectedPartFinder(MolecularInterface mol1) {
            this.mol = mol1;
        }

        @Override
        public void start(MolecularInterface mol1, Atom v)
                throws MolecularVisitor {
            result.add(v);
        }

        public StaticMolecule getResult() {
            return new StaticMolecule(mol, result.iterator());
        }

        private ArrayList<Atom> result = new ArrayList<>();
    }

    /**
     * Get connected parts of a molecule
     *
     * @param mol1 molecule
     * @return the connected part list of molecule
     */
    public static ArrayList<StaticMolecule> getConnectedParts(
            MolecularInterface mol1) {
        // One flags array is shared across all roots, so every atom lands in exactly one part.
        // Parts come out ordered by their lowest atom index.
        int[] flags = setupFlags(mol1);
        // search for molecule parts
        ArrayList<StaticMolecule> result = new ArrayList<>();
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == MolecularVisitor.WHITE_FLAG) {
                ConnectedPartFinder v = new ConnectedPartFinder(mol1);
                try {
                    dft(mol1, v, flags, mol1.getAtom(i));
                } catch (MolecularVisitor vc) {

                }
                result.add(v.getResult());
            }
        } // end search
        return result;
    }

    /// Step Two, Molecular analysis
    /**
     * Get the bond orders of the atoms.
     *
     * @param g the graph
     * @return order of atoms
     */
    public static int[] getOrderOfAtoms(MolecularInterface g) {

        int nAtoms = g.countAtoms();
        int nBonds = g.countBonds();

        // set result
        int[] result = new int[nAtoms];

        // start fill result
        for (int i = 0; i < nBonds; i++) {
            Bond bond = g.getBond(i);
            // get atom index
            int i1 = g.indexOf(bond.a1);
            int i2 = g.indexOf(bond.a2);

            // get the bond order, doubled so aromatic bonds count 1.5
            int orders = 0;
            // Orders are doubled so an aromatic bond (-2) adds 3, i.e. 1.5. Unknown orders add 0
            // when assertions are off.
            switch (bond.getOrder()) {
                case Bond.PARTIAL_BOND:
                    orders += 3;
                    break;
                case Bond.SINGLE_BOND:
                    orders += 2;
                    break;
                case Bond.DOUBLE_BOND:
                    orders += 4;
                    break;
                case Bond.TRIPLE_BOND:
                    orders += 6;
                    break;
                default:
                    assert false;
                    break;
            }
            result[i1] += orders;
            result[i2] += orders;
        }

        // finally, divide 2 to get the correct order.
        for (int i = 0; i < result.length; i++) {
            // Integer division truncates. Two aromatic bonds give 6 → 3; one aromatic plus one
            // single gives 5 → 2.
            result[i] /= 2;
        }

        // assume each unit of formal charge counts as one order
        final int CHARGE_ORDER = 1;

        Element elementH = Element.getElement(1);
        for (int i = 0; i < nAtoms; i++) {
            Atom atom = g.getAtom(i);
            // Formal charge shifts the order by its size. Atoms with eleAff above hydrogen's lose
            // formalCharge, so a -1 charge raises the order by 1. All other atoms gain |charge|
            // whatever its sign.
            if (atom.formalCharge != 0) {
                if (atom.element().eleAff > elementH.eleAff) {
                    result[i] -= atom.formalCharge * CHARGE_ORDER;
                } else {
                    result[i] += Math.abs(atom.formalCharge) * CHARGE_ORDER;
                }
            }
        }
        return result;

    }

    /**
     * Count the number of hydrogen for each atom. A neutral atom will
     * negate the orders correctly.
     *
     * @param mol1 the molecule
     * @return the number of hydrogen for each atom, never negative
     */
    public static int[] countImplicitHydrogen(MolecularInterface mol1) {

        // CHARGE_ORDER is 1, so the multiply and divide leave h_state - order unchanged. A
        // negative result, as for an over-bonded atom, becomes 0.
        int[] orders = MolecularAlgorithm.getOrderOfAtoms(mol1);
        int[] result = new int[mol1.countAtoms()];

        // match each atoms
        for (int i = 0; i < orders.length; i++) {

            Atom atomI = mol1.getAtom(i);

            final int CHARGE_ORDER = 1;

            int nH = (atomI.element().h_state * CHARGE_ORDER - orders[i]) / CHARGE_ORDER;
            if (nH < 0) {
                nH = 0;
            }
            result[i] = nH;
        } // end for

        return result;
    }

    /**
     * Guess bond order for molecule.
     *
     * @param mol1 molecule
     * @return type of guess
     */
    public static int guessBondOrder(MolecularInterface mol1) {
        return GuessBond.guessBondOrder(mol1);
    }

    /// Step Three, Fragment Operation
    /**
     * Eliminate Hydrogen Atom
     *
     * @param mol1 molecule
     *
     * @return update molecule
     */
    public static MolecularInterface getHeavyAtoms(MolecularInterface mol1) {
        // Keeps every atom whose number is not 1, in original order.
        ArrayList<Atom> atoms = new ArrayList<>();
        int nAtoms = mol1.countAtoms();
        for (int i = 0; i < nAtoms; i++) {
            if (mol1.getAtom(i).number() != 1) {
                atoms.add(mol1.getAtom(i));
            }
        }
        return new StaticMolecule(mol1, atoms.iterator());
    }

    /// Step Four: Define Module
    /**
     * Get the index of the connected part each atom belongs to
     *
     * @param mol1 molecule
     */
    public static int[] getMoleculeID(MolecularInterface mol1) {
        // Value i is the position of the atom's part in getConnectedParts, 0-based. Every atom
        // belongs to one part, so every slot is written.
        ArrayList<StaticMolecule> mols = getConnectedParts(mol1);
        int[] result = new int[mol1.countAtoms()];
        for (int i = 0; i < mols.size(); i++) {
            StaticMolecule molI = mols.get(i);
            int nAtoms = molI.countAtoms();
            for (int j = 0; j < nAtoms; j++) {
                Atom atomJ = molI.getAtom(j);
                result[mol1.indexOf(atomJ)] = i;
            }
        }
        return result;

    }

    /**
     * Return the molecule type
     *
     * @param mol1 molecule
     * @return groups of consecutive identical molecules
     */
    public static ArrayList<ArrayList<StaticMolecule>> countMoleculeType(
            MolecularInterface mol1) {

        // Only adjacent parts are grouped, and each is compared with the group's first member.
        // Parts A, A, B, A give [[A, A], [B], [A]].
        ArrayList<ArrayList<StaticMolecule>> result
                = new ArrayList<>();

        ArrayList<StaticMolecule> mols = getConnectedParts(mol1);

        int i = 0;
        while (i < mols.size()) {
            ArrayList<StaticMolecule> type
                    = new ArrayList<>();
            type.add(mols.get(i));

            int j = i + 1;
            for (; j < mols.size(); j++) {
                StaticMolecule molJ = mols.get(j);
                if (!isSameMolecule(type.get(0), molJ)) {
                    break;
                } else {
                    type.add(molJ);
                }
            } // end for
            // bigger than i
            i = j;

            // add  to result
            result.add(type);
        }

        return result;
    }

    /**
     * Compares by position: atom i with atom i and bond i with bond i, allowing a bond's ends to
     * be swapped. The same molecule with its atoms listed in another order counts as different.
     */
    private static boolean isSameMolecule(MolecularInterface mol1, MolecularInterface mol2) {

        // the same atom
        int nAtoms = mol1.countAtoms();
        if (mol2.countAtoms() != nAtoms) {
            return false;
        }
        // same bonds
        int nBonds = mol1.countBonds();
        if (mol2.countBonds() != nBonds) {
            return false;
        }
        // atoms
        for (int i = 0; i < nAtoms; i++) {
            Atom a1 = mol1.getAtom(i);
            Atom a2 = mol2.getAtom(i);
            if (a1.number() != a2.number()) {
                return false;
            }
        } // end for
        for (int i = 0; i < nBonds; i++) {
            Bond b1 = mol1.getBond(i);
            Bond b2 = mol2.getBond(i);
            if (b1.getOrder() != b2.getOrder()) {
                return false;
            } else {

                int a11 = mol1.indexOf(b1.a1);
                int a12 = mol1.indexOf(b1.a2);
                int a21 = mol2.indexOf(b2.a1);
                int a22 = mol2.indexOf(b2.a2);
                // check direction
                if ((a11 != a21 || a12 != a22)
                        && (a11 != a22 || a21 != a12)) {
                    return false;
                }
            }
        }    // end for

        return true;
    }

    /////////// add h
    /**
     * Add hydrogen atoms to molecule
     *
     * @param mol1 the molecule
     * @param calcPosition calculate the positions of Hs
     * @return a new molecule
     */
    public static StaticMolecule addHydrogen(MolecularInterface mol1, boolean calcPosition) {
        // false puts every hydrogen at the origin.
        if (calcPosition) {
            return HydrogenGenerator.autoAdd(mol1);
        }
        return HydrogenGenerator.quickAdd(mol1);
    }

    /**
     * get the molecular id
     *
     * @param mol1 molecule
     * @return molecular id
     */
    public static int[] getMolID(MolecularInterface mol1)
            throws ErrorMessage, IOException {
        // Every atom gets the placeholder type "?" for the writer. The script parses the written
        // text and prints the ids, which come back as a bracketed list.
        int nAtoms = mol1.countAtoms();
        String[] types = new String[nAtoms];
        Arrays.fill(types, "?");

        // generate the scripts
        String scripts
                = """
                      #DFF: Assign Groups
                      mol = dffpy.parse_mol(\"\"\"
                  """ + DFFMsdWriter.writeMolIntoString(mol1, types)
                + "\"\"\", \"msd\")\n"
                + "    print dffpy.molid(mol)\n";

        // run jobs
        String result = (String) (new DirectForceFieldJob().run(scripts));

        // Output not starting with "[" raises ErrorMessage. The substring drops the first
        // character and the last two. Tokens beyond nAtoms are ignored, and a non-numeric token
        // throws NumberFormatException.
        if (result.startsWith("[")) {
            // parse the result
            result = result.substring(1, result.length() - 2);
            String[] tokens = result.split(",");
            assert tokens.length == nAtoms + 1;

            int[] ids = new int[nAtoms];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = Integer.parseInt(tokens[i].trim());
            }
            return ids;
        }
        throw new ErrorMessage("Failed To identify the molecular ids");
    }

    /**
     * get the molecular type id
     *
     * @param mol1 molecule
     * @return molecular type id
     */
    public static int[] getMolTypeID(MolecularInterface mol1)
            throws ErrorMessage, IOException {
        // Same exchange as getMolID but prints the type id of each atom; failure uses the same
        // message.
        int nAtoms = mol1.countAtoms();
        String[] types = new String[nAtoms];
        Arrays.fill(types, "?");

        // generate the scripts
        String scripts
                = """
                      #DFF: Assign Groups
                      mol = dffpy.parse_mol(\"\"\"
                  """ + DFFMsdWriter.writeMolIntoString(mol1, types)
                + "\"\"\", \"msd\")\n"
                + "    print dffpy.moltype(mol)\n";

        // run jobs
        String result = (String) (new DirectForceFieldJob().run(scripts));

        if (result.startsWith("[")) {
            // parse the result
            result = result.substring(1, result.length() - 2);
            String[] tokens = result.split(",");
            assert tokens.length == nAtoms + 1;

            int[] ids = new int[nAtoms];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = Integer.parseInt(tokens[i].trim());
            }
            return ids;
        }
        throw new ErrorMessage("Failed To identify the molecular ids");
    }

}
