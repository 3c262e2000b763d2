/*
 * Infers bonds for a list of positioned atoms, then raises bond orders until each atom's valence
 * is met. guessBond links atoms lying closer than their summed covalent radii plus 0.2, wraps
 * atoms and bonds in a StaticMolecule and runs guessBondOrder on it. Bond orders are handled
 * doubled, so a partial bond is the whole number 3. Three per-atom arrays, indexed like the
 * molecule's atoms, track the order sum, the remaining need up to h_state and the remaining room
 * up to maxBondOrder. Forced raises come first; a single guessed raise is made only when nothing
 * is forced.
 */
package mol;

import java.util.ArrayList;

/**
 * guess Bond
 */
public class GuessBond {

    /**
     * guess bond by atom's distance from atom list
     *
     * @param atoms atom's list
     * @return bond list
     */
    public static ArrayList<Bond> guessBondLink(ArrayList<Atom> atoms) {
        int nAtoms = atoms.size();
        ArrayList<Bond> result = new ArrayList<>();
        for (int i = 0; i < nAtoms; ++i) {
            Atom aI = atoms.get(i);
            Element eI = aI.element();
            for (int j = i + 1; j < nAtoms; ++j) {
                Atom aJ = atoms.get(j);
                Element eJ = aJ.element();
                // Example: covRad 0.77 on both atoms gives rr = 1.74, so atoms 1.54 apart are
                // bonded and 1.80 apart are not.
                double rr = eI.covRad + eJ.covRad + 0.2;
                double dx = Math.abs(aI.x[0] - aJ.x[0]);
                double dy = Math.abs(aI.x[1] - aJ.x[1]);
                double dz = Math.abs(aI.x[2] - aJ.x[2]);
                // The per-axis test skips far pairs before the square root and never rejects a
                // pair that the full distance test would accept.
                if (dx < rr && dy < rr && dz < rr) {
                    double rd = Math.sqrt(dx*dx + dy*dy + dz*dz);
                    if (rd < rr) {
                        // Pairs are visited once with i < j, so there are no duplicate or self
                        // bonds; each new bond is single.
                        result.add(new Bond(aI, aJ));
                    }
                }
            }
        }
        return result;
    }

    public static int guessBondOrder(MolecularInterface mol) {
        int[] order = MolecularAlgorithm.getOrderOfAtoms(mol);
        for (int i = 0; i < order.length; ++i) {
            // Doubled so atom sums share the scale of the doubled bond orders set below.
            order[i] *= 2;
        }
        int nBonds = mol.countBonds();
        // work with doubled bond orders; the partial bond counts as 1.5
        for (int i = 0; i < nBonds; ++i) {
            Bond b = mol.getBond(i);
            switch (b.getOrder()) {
                case Bond.PARTIAL_BOND:
                    b.setOrder(3);
                    break;
                case Bond.SINGLE_BOND:
                    b.setOrder(2);
                    break;
                case Bond.DOUBLE_BOND:
                    b.setOrder(4);
                    break;
                case Bond.TRIPLE_BOND:
                    b.setOrder(6);
                    break;
                default:
                    assert (false);
            }
        }
        int[] unsat = getUnsatisfiedArray(mol, order);
        int[] possible = getPossibleArray(mol, order);
        int result = 0;
        // result counts bonds raised; the loop stops when a guess raises nothing.
        while (true) {
            int n = makeBondOrder(mol, order, unsat, possible);
            if (n == 0) {
                if (guessBondOrder(mol, order, unsat, possible)) {
                    ++result;
                } else {
                    break;
                }
            } else {
                result += n;
            }
        }
        // guessBondType turns a would-be 5 into 4, so raised bonds still land on 2, 3, 4 or 6 and
        // map back here.
        for (int i = 0; i < nBonds; ++i) {
            Bond b = mol.getBond(i);
            switch (b.getOrder()) {
                case 2:
                    b.setOrder(Bond.SINGLE_BOND);
                    break;
                case 3:
                    b.setOrder(Bond.PARTIAL_BOND);
                    break;
                case 4:
                    b.setOrder(Bond.DOUBLE_BOND);
                    break;
                case 6:
                    b.setOrder(Bond.TRIPLE_BOND);
                    break;
                default:
                    assert (false);
            }
        }
        return result;
    }

    private static int[] getUnsatisfiedArray(MolecularInterface mol, int[] orderSums) {
        int[] result = new int[mol.countAtoms()];
        for (int i = 0; i < orderSums.length; ++i) {
            // Example: h_state 4 with a doubled sum of 6, three single bonds, leaves a need of 2,
            // one single-to-double step; any surplus clamps to 0.
            int n = mol.getAtom(i).element().h_state * 2 - orderSums[i];
            result[i] = n < 0 ? 0 : n;
        }
        return result;
    }

    private static int[] getPossibleArray(MolecularInterface mol, int[] orderSums) {
        int[] result = new int[mol.countAtoms()];
        for (int i = 0; i < orderSums.length; ++i) {
            int n = mol.getAtom(i).element().maxBondOrder * 2 - orderSums[i];
            result[i] = n < 0 ? 0 : n;
        }
        return result;
    }

    /**
     * Callers pass either the need or the room array, so this finds neighbours still needing order
     * or still able to take it.
     */
    private static ArrayList<Integer> getUnsatisfiedNeighbor(MolecularInterface mol, int[] unsatisfied, Atom vAtom) {
        ArrayList<Integer> result = new ArrayList<>();
        int iend = mol.degree(vAtom);
        for (int i = 0; i != iend; ++i) {
            Atom n = mol.getNeighborAtom(vAtom, i);
            int iN = mol.indexOf(n);
            if (unsatisfied[iN] > 0) {
                result.add(iN);
            }
        }
        return result;
    }

    private static int guessBondType(int unsat1, int possible1, int unsat2, int possible2) {
        int maxUnsat = Math.max(unsat1, unsat2);
        int minPossible = Math.min(possible1, possible2);
        // Aims to meet the needier end without exceeding either end's room or a triple. Example:
        // needs 2 and 0, rooms 4 and 2 give min(2, 2, 6) = 2.
        int result = Math.min(Math.min(maxUnsat, minPossible), 6);
        return result < 0 ? 0 : result;
    }

    private static boolean guessBondType(MolecularInterface mol, Bond bond, int[] order, int[] unsat, int[] possible) {
        int iHead = mol.indexOf(bond.a1);
        int iTail = mol.indexOf(bond.a2);
        int delta = guessBondType(unsat[iHead], possible[iHead], unsat[iTail], possible[iTail]);
        int result = bond.getOrder() + delta;
        if (result > 6) {
            delta = 6 - bond.getOrder();
            result = 6;
        } else if (result == 5) {
            delta = 4 - bond.getOrder();
            result = 4;
        }
        bond.setOrder(result);
        order[iHead] += delta;
        order[iTail] += delta;
        // Both ends lose the same delta, so the less needy end's need can go negative; later
        // checks only test for positive values.
        unsat[iHead] -= delta;
        unsat[iTail] -= delta;
        possible[iHead] -= delta;
        possible[iTail] -= delta;
        if (delta > 0) {
            return true;
        } else {
            return false;
        }
    }

    private static int makeBondOrder(MolecularInterface mol, int[] order, int[] unsat, int[] possible) {
        int result = 0;
        for (int i = 0; i < unsat.length; ++i) {
            if (unsat[i] > 0) {
                // Filtering by room: if only one neighbour can still take more order, that bond is
                // the only way to meet this atom's need.
                ArrayList<Integer> neighbor = getUnsatisfiedNeighbor(mol, possible, mol.getAtom(i));
                if (neighbor.size() == 1) {
                    if (guessBondType(mol, mol.getBond(mol.getAtom(i), mol.getAtom(neighbor.get(0))), order, unsat, possible)) {
                        ++result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * At most one bond is raised per call. The first pass takes an atom with exactly one needy
     * neighbour, or none needy but one with room; the second pass takes the first needy neighbour
     * of any needy atom, again falling back to room.
     */
    private static boolean guessBondOrder(MolecularInterface mol, int[] order, int[] unsat, int[] possible) {
        for (int i = 0; i < unsat.length; ++i) {
            if (unsat[i] > 0) {
                ArrayList<Integer> neighbor = getUnsatisfiedNeighbor(mol, unsat, mol.getAtom(i));
                if (neighbor.size() == 1) {
                    return guessBondType(mol, mol.getBond(mol.getAtom(i), mol.getAtom(neighbor.get(0))), order, unsat, possible);
                } else if (neighbor.size() == 0) {
                    neighbor = getUnsatisfiedNeighbor(mol, possible, mol.getAtom(i));
                    if (neighbor.size() > 0) {
                        return guessBondType(mol, mol.getBond(mol.getAtom(i), mol.getAtom(neighbor.get(0))), order, unsat, possible);
                    }
                }
            }
        }
        for (int i = 0; i < unsat.length; ++i) {
            if (unsat[i] > 0) {
                ArrayList<Integer> neighbor = getUnsatisfiedNeighbor(mol, unsat, mol.getAtom(i));
                if (neighbor.size() > 0) {
                    return guessBondType(mol, mol.getBond(mol.getAtom(i), mol.getAtom(neighbor.get(0))), order, unsat, possible);
                } else if (neighbor.size() == 0) {
                    neighbor = getUnsatisfiedNeighbor(mol, possible, mol.getAtom(i));
                    if (neighbor.size() > 0) {
                        return guessBondType(mol, mol.getBond(mol.getAtom(i), mol.getAtom(neighbor.get(0))), order, unsat, possible);
                    }
                }
            }
        }
        // Reached when no needy atom has a neighbour with need or room.
        return false;
    }

    /**
     * guess bond by atom's distance and get molecular
     *
     * @param atoms atom's list
     * @return molecular
     */
    public static StaticMolecule guessBond(ArrayList<Atom> atoms) {
        ArrayList<Bond> bonds = GuessBond.guessBondLink(atoms);
        StaticMolecule mol = new StaticMolecule(atoms, bonds);
        GuessBond.guessBondOrder(mol);
        return mol;
    }
}
