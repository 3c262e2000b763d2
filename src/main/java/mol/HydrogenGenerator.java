/*
 * Builds a new molecule that holds every atom and bond of the input plus added hydrogen atoms,
 * each bonded to the atom it caps. Both entry points use MolecularAlgorithm.getOrderOfAtoms to
 * compare each atom's current bond order with its element's h_state. autoAdd runs the constructor,
 * which places hydrogens in small unit-length templates (one to four points) and turns them toward
 * existing neighbours with TransRotator. quickAdd only counts the missing hydrogens and puts them
 * all at the origin. getResult joins the collected hydrogens and bonds onto copies of the
 * molecule's atom and bond lists.
 */
package mol;

import java.util.ArrayList;

import tool.Geometry;
import tool.TransRotator;

class HydrogenGenerator {

    private MolecularInterface molecule;
    /**
     * Hydrogens and their bonds collected in creation order; the two lists grow in step, so
     * hbonds.get(k) links hatoms.get(k) to its parent atom.
     */
    private ArrayList<Atom> hatoms = new ArrayList<>();
    private ArrayList<Bond> hbonds = new ArrayList<>();

    private HydrogenGenerator(MolecularInterface m) {
        this.molecule = m;

        // calculate every degree
        int nAtom = this.molecule.countAtoms();
        int[] orders = MolecularAlgorithm.getOrderOfAtoms(molecule);

        for (int i = 0; i < nAtom; i++) {
            Atom a = this.molecule.getAtom(i);
            int nCorrectBondOrder = a.element().h_state;
            int nCurrentBondOrder = orders[i];
            int nBonds = this.molecule.degree(a);
            // nCurrentBondOrder - nDiff equals nBonds, so every cap method receives the neighbour
            // count, while the switch value is h_state minus the extra order from multiple bonds.
            // Example: h_state 4 with one double bond gives order 2, degree 1, nDiff 1, so the
            // switch value 3 calls capThreeAdd(a, 1), which adds two hydrogens.
            int nDiff = nCurrentBondOrder - nBonds;
            if (nCorrectBondOrder > nCurrentBondOrder) {
                switch (nCorrectBondOrder - nDiff) {
                    case 1:
                        this.capOneAdd(a, nCurrentBondOrder - nDiff);
                        break;
                    case 2:
                        this.capTwoAdd(a, nCurrentBondOrder - nDiff);
                        break;
                    case 3:
                        this.capThreeAdd(a, nCurrentBondOrder - nDiff);
                        break;
                    case 4:
                        this.capFourAdd(a, nCurrentBondOrder - nDiff);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Takes no neighbours into account: the hydrogen sits one unit along +y from the atom (phi 0
     * gives cos 1, sin 0), and nCurrent is ignored.
     */
    private void capOneAdd(Atom a0, int nCurrent) {
        double[] x = a0.x;
        Atom[] h = addOneH(x, 0.0, a0);
        // store atom and bond
        this.hatoms.add(h[0]);
        this.hbonds.add(new Bond(a0, h[0]));
    }

    /**
     * Unit vector pointing from r2 to r1; if the two points coincide the length is zero and the
     * division yields non-finite components.
     */
    private double[] getDirectionVector(double[] r1, double[] r2) {
        double[] out = new double[3];
        double len = Geometry.compuDistance(r1, r2);
        for (int i = 0; i < 3; i++) {
            out[i] = (r1[i] - r2[i]) / len;
        }
        return out;
    }

    private void capTwoAdd(Atom a0, int nCurrent) {
        // Templates for atoms that already have neighbours are built around the origin and then
        // moved by TransRotator; only the case with no neighbours builds directly at the atom's
        // own position.
        double[] x0 = new double[]{0.0, 0.0, 0.0};
        switch (nCurrent) {
            case 0: {
                x0 = a0.x;
                Atom[] h = addTwoH(x0, 35.0, a0);
                for (int i = 0; i < h.length; i++) {
                    this.hatoms.add(h[i]);
                    this.hbonds.add(new Bond(a0, h[i]));
                }
                break;
            }
            case 1: {
                // With one neighbour, a single hydrogen is built at 37.5 degrees and then placed
                // in a frame set by a0's position and the direction away from that neighbour.
                Atom[] h = addOneH(x0, 37.5, a0);
                Atom a1 = this.molecule.getNeighborAtom(a0, 0);
                // get direction vector
                double[] u = getDirectionVector(a0.x, a1.x);
                TransRotator tr = new TransRotator(a0.x, u);
                for (int i = 0; i < h.length; i++) {
                    h[i].x = tr.transToPoint(h[i].x);
                    // store atoms and bonds
                    this.hatoms.add(h[i]);
                    this.hbonds.add(new Bond(a0, h[i]));
                }
                break;
            }
            default:
                break;
        }
    }

    private void capThreeAdd(Atom a0, int nCurrent) {
        double[] x0 = new double[]{0.0, 0.0, 0.0};
        switch (nCurrent) {
            case 0: {
                x0 = a0.x;
                Atom[] h = addThreeH(x0, 0.0, a0);
                for (int i = 0; i < h.length; i++) {
                    this.hatoms.add(h[i]);
                    this.hbonds.add(new Bond(a0, h[i]));
                }
                break;
            }
            // Two hydrogens at 30 degrees, oriented along the direction away from the single
            // neighbour.
            case 1: {
                // two hydrogen
                Atom[] h = addTwoH(x0, 30.0, a0);
                // one neighbour
                Atom a1 = this.molecule.getNeighborAtom(a0, 0);
                // get direction vector
                double[] u = getDirectionVector(a0.x, a1.x);
                TransRotator tr = new TransRotator(a0.x, u);
                for (int i = 0; i < h.length; i++) {
                    h[i].x = tr.transToPoint(h[i].x);
                    // store atoms and bonds
                    this.hatoms.add(h[i]);
                    this.hbonds.add(new Bond(a0, h[i]));
                }
                break;
            }
            case 2: {
                // phi 90 puts the template point at (0, 0, 1) before it is transformed by a frame
                // built from the sum of the two neighbour directions and their cross product.
                Atom[] h = addOneH(x0, 90.0, a0);
                Atom a1 = this.molecule.getNeighborAtom(a0, 0);
                Atom a2 = this.molecule.getNeighborAtom(a0, 1);
                double[] u = getDirectionVector(a0.x, a1.x);
                double[] v = getDirectionVector(a0.x, a2.x);
                TransRotator tr = new TransRotator(a0.x, Geometry.vectorAdd(u, v),
                        Geometry.vectorXProduct(u, v));
                for (int i = 0; i < h.length; i++) {
                    h[i].x = tr.transToPoint(h[i].x);
                    // store atoms and bonds
                    this.hatoms.add(h[i]);
                    this.hbonds.add(new Bond(a0, h[i]));
                }
                break;
            }
            default:
                break;
        }
    }

    private void capFourAdd(Atom a0, int nCurrent) {
        double[] x0 = new double[]{0.0, 0.0, 0.0};

        Atom a1 = null;
        Atom a2 = null;
        Atom[] h;
        TransRotator tr;
        double[] u, v;

        switch (nCurrent) {
            case 0:
                x0 = a0.x;
                // Four points at 35.25 degrees: cos is about 0.817 and sin about 0.577, so each
                // lies one unit from the atom, two above it in the yz plane and two below it in
                // the xz plane.
                h = addFourH(x0, 35.25, a0);
                for (int i = 0; i < h.length; i++) {
                    this.hatoms.add(h[i]);
                    this.hbonds.add(new Bond(a0, h[i]));
                }
                break;
            case 1:
                // One neighbour: a three-point ring at 30 degrees turned along the direction away
                // from that neighbour.
                h = addThreeH(x0, 30.0, a0);
                a1 = this.molecule.getNeighborAtom(a0, 0);
                // get direction vector
                u = getDirectionVector(a0.x, a1.x);
                tr = new TransRotator(a0.x, u);
                for (int i = 0; i < h.length; i++) {
                    h[i].x = tr.transToPoint(h[i].x);
                    // store atoms and bonds
                    this.hatoms.add(h[i]);
                    this.hbonds.add(new Bond(a0, h[i]));
                }
                break;
            case 2:
                h = addTwoH(x0, 30.0, a0);
                a1 = this.molecule.getNeighborAtom(a0, 0);
                a2 = this.molecule.getNeighborAtom(a0, 1);

                u = getDirectionVector(a0.x, a1.x);
                v = getDirectionVector(a0.x, a2.x);

                tr = new TransRotator(a0.x, Geometry.vectorAdd(u, v),
                        Geometry.vectorXProduct(u, v));
                for (int i = 0; i < h.length; i++) {
                    h[i].x = tr.transToPoint(h[i].x);
                    // store atoms and bonds
                    this.hatoms.add(h[i]);
                    this.hbonds.add(new Bond(a0, h[i]));
                }
                break;
            case 3:
                h = addOneH(x0, 90.0, a0);

                a1 = this.molecule.getNeighborAtom(a0, 0);
                a2 = this.molecule.getNeighborAtom(a0, 1);

                u = getDirectionVector(a0.x, a1.x);
                v = getDirectionVector(a0.x, a2.x);

                // first two bonds
                u = Geometry.vectorAdd(u, v);
                // third one
                a2 = this.molecule.getNeighborAtom(a0, 2);
                v = getDirectionVector(a0.x, a2.x);

                u = Geometry.vectorAdd(u, v);
                u = Geometry.vectorNormalize(u);

                tr = new TransRotator(a0.x, u);
                for (int i = 0; i < h.length; i++) {
                    h[i].x = tr.transToPoint(h[i].x);
                    // store atoms and bonds
                    this.hatoms.add(h[i]);
                    this.hbonds.add(new Bond(a0, h[i]));
                }

                break;
            default:
                break;
        }

    }

    /**
     * Every point lies at unit distance from x0: offset (0, cos phi, sin phi), with phi given in
     * degrees.
     */
    private Atom[] addOneH(double[] x0, double phi, Atom a0) {
        Atom[] a = new Atom[1];
        phi = Math.toRadians(phi);
        double sPhi = Math.sin(phi);
        double cPhi = Math.cos(phi);

        a[0] = hydrogen(x0[0], x0[1] + cPhi, x0[2] + sPhi, a0);
        return a;
    }

    /**
     * Two points mirrored in y at (0, plus or minus cos phi, sin phi); at 30 degrees they are (0,
     * 0.866, 0.5) and (0, -0.866, 0.5).
     */
    private Atom[] addTwoH(double[] x0, double phi, Atom a0) {
        Atom[] a = new Atom[2];
        phi = Math.toRadians(phi);
        double sPhi = Math.sin(phi);
        double cPhi = Math.cos(phi);

        a[0] = hydrogen(x0[0], x0[1] + cPhi, x0[2] + sPhi, a0);
        a[1] = hydrogen(x0[0], x0[1] - cPhi, x0[2] + sPhi, a0);
        return a;
    }

    private Atom[] addThreeH(double[] x0, double phi, Atom a0) {
        Atom[] a = new Atom[3];
        phi = Math.toRadians(phi);
        double sPhi = Math.sin(phi);
        double cPhi = Math.cos(phi);
        // Cosine and sine of 60 degrees, which space the three points 120 degrees apart on a
        // circle of radius cos phi at height sin phi.
        double c60 = 0.5;
        double s60 = 0.866;

        a[0] = hydrogen(x0[0] + cPhi, x0[1], x0[2] + sPhi, a0);
        a[1] = hydrogen(x0[0] - cPhi * c60, x0[1] + cPhi * s60, x0[2] + sPhi, a0);
        a[2] = hydrogen(x0[0] - cPhi * c60, x0[1] - cPhi * s60, x0[2] + sPhi, a0);

        return a;
    }

    private Atom[] addFourH(double[] x0, double phi, Atom a0) {
        Atom[] a = new Atom[4];
        phi = Math.toRadians(phi);
        double sPhi = Math.sin(phi);
        double cPhi = Math.cos(phi);

        a[0] = hydrogen(x0[0], x0[1] + cPhi, x0[2] + sPhi, a0);
        a[1] = hydrogen(x0[0], x0[1] - cPhi, x0[2] + sPhi, a0);
        a[2] = hydrogen(x0[0] + cPhi, x0[1], x0[2] - sPhi, a0);
        a[3] = hydrogen(x0[0] - cPhi, x0[1], x0[2] - sPhi, a0);

        return a;
    }

    /**
     * The new atom takes its residue and groupID from the parent, and its type is "H" followed by
     * the parent's symbol, so a parent with symbol "O" gives "HO".
     */
    private static Atom hydrogen(double x, double y, double z, Atom a0) {
        Atom a = new Atom(1);
        a.x[0] = x;
        a.x[1] = y;
        a.x[2] = z;
        a.residue = a0.residue;
        a.groupID = a0.groupID;
        a.type = "H" + a0.symbol();

        return a;
    }

    public static StaticMolecule autoAdd(MolecularInterface molecule) {
        HydrogenGenerator gen = new HydrogenGenerator(molecule);
        return getResult(molecule, gen.hatoms, gen.hbonds);
    }

    /**
     * Puts all hydrogens at (0, 0, 0) and computes no positions. The count per atom is h_state
     * minus the current order; for example h_state 3 with one single bond gives 3 - 1 = 2
     * hydrogens, and zero or a negative difference adds none.
     */
    public static StaticMolecule quickAdd(MolecularInterface molecule) {
        ArrayList<Atom> hatoms = new ArrayList<>();
        ArrayList<Bond> hbonds = new ArrayList<>();

        // first, calculate the number of H to be added,
        // add them connect with molecule, and then add the bonds
        int nAtom = molecule.countAtoms();
        int[] orders = MolecularAlgorithm.getOrderOfAtoms(molecule);

        for (int i = 0; i < nAtom; i++) {
            Atom a = molecule.getAtom(i);
            int nCorrectBondOrder = a.element().h_state;
            int nCurrentBondOrder = orders[i];
            int nDiff = nCorrectBondOrder - nCurrentBondOrder;
            if (nDiff > 0) {
                for (int j = 0; j < nDiff; j++) {
                    Atom aH = hydrogen(0.0, 0.0, 0.0, a);
                    hatoms.add(aH);
                    hbonds.add(new Bond(a, aH));
                }
            }
        }
        return getResult(molecule, hatoms, hbonds);
    }

    /**
     * The molecule's atoms come first in their index order, followed by the hydrogens, so every
     * original atom keeps its index in the result; bonds follow the same order.
     */
    private static StaticMolecule getResult(MolecularInterface molecule,
            ArrayList<Atom> hatoms, ArrayList<Bond> hbonds) {
        ArrayList<Atom> a = new ArrayList<>();
        int nAtoms = molecule.countAtoms();
        for (int i = 0; i < nAtoms; i++) {
            a.add(molecule.getAtom(i));
        }
        a.addAll(hatoms);
        // then bond
        ArrayList<Bond> b = new ArrayList<>();
        int nBonds = molecule.countBonds();
        for (int i = 0; i < nBonds; i++) {
            b.add(molecule.getBond(i));
        }
        b.addAll(hbonds);

        return new StaticMolecule(a, b);

    }

}
