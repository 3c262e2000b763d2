package mol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

// A simple SMILES string generator based on DFT & DLS search
public class SmilesMaker {
    // maximum rounds of score propagation used to break ties
    public final int MAX_ITERATOR = 10;

    public SmilesMaker(MolecularInterface mol) {
        // make sure the molecule is hydrogen-removed, simplify mol graph
        heavymol = StaticMolecule.getHeavyAtomMolecule(mol);
        // If every atom is a hydrogen, the full graph is used; nH in setupLabels is then 0 for
        // each atom.
        if (heavymol.countAtoms() == 0) // if mol-graph only has H-atoms.
            heavymol = mol;

        // The full molecule is passed so hydrogens dropped from heavymol can still be counted.
        setupLabels(mol);
        rings = 0;
        seq = 0;
    }

    // get SMILES representation from molecular graph.
    // this function assuming no chemical loops, e.g., C1-C2, C1~C2
    public final String getSMILES() {
        setupScores();

        int nAtoms = scores.length;

        // an atom is being visited if its flag = 1, finished if its flag = 2
        flags = MolecularAlgorithm.setupFlags(heavymol);

        // sequence
        sequence = new int[nAtoms];
        sources = new int[nAtoms];
        // -1 means no parent yet. The start atom is its own source.
        for( int i = 0; i < sources.length; i ++) sources[i] = -1;

        ArrayList<Integer> all = new ArrayList<Integer>();
        for( int i = 0; i < nAtoms; i ++ )
            all.add(i);

        // The lowest-scoring atom starts the walk; ties are broken by score propagation.
        int start = getMinScoreAtom(all);        
        sources[start] = start;
        // make sure it is extended from start to ...
        return dftCreateSMILES(start, flags);
    }

    // atom label = element label + charges + Hydrogen
    private void setupLabels( MolecularInterface molAll )
    {
        int nAtoms = heavymol.countAtoms();
        labels = new String[nAtoms];

        int[] implicitHydrogen = MolecularAlgorithm.countImplicitHydrogen(heavymol);

        for (int i = 0; i < nAtoms; i++) {
            Atom aI = heavymol.getAtom(i);
            String label = aI.symbol();
            if (aI.formalCharge > 0) {
                label += "+";
                if (aI.formalCharge > 1)
                    label += Integer.toString(aI.formalCharge);
            }
            else if (aI.formalCharge < 0) {
                label += "-";
                if (aI.formalCharge < -1)
                    label += Integer.toString(-aI.formalCharge);
            }

            // nH counts hydrogen neighbors in the full graph, because heavymol holds no hydrogens.
            // Brackets are used when a charge is present or when explicit H exceeds the implicit
            // count.
            if( (molAll.degree(aI)-heavymol.degree(aI)) > implicitHydrogen[i] || 
                    aI.formalCharge != 0)
            {
                int nH = molAll.degree(aI)-heavymol.degree(aI);
                label = "[" + label;

                // The hydrogens stand between the symbol and the charge, as in [NH4+].
                int at = 1 + aI.symbol().length();
                if(nH > 0){
                    label = label.substring(0, at) + "H" + (nH > 1 ? Integer.toString(nH) : "") + label.substring(at);
                }
                label = label + "]";
            }
            labels[i] = label;
        }

        // set up lower case
        ArrayList<StaticMolecule> aroms = RingFinder.getAromaticRings(molAll);

        for( int i = 0; i < aroms.size(); i ++)
        {
            MolecularInterface molI = aroms.get(i);
            int nAtomsI = molI.countAtoms();
            for( int j = 0; j < nAtomsI; j ++ )
            {
                Atom atomJ = molI.getAtom(j);
                // Every aromatic ring atom must also be in heavymol; otherwise indexOf returns -1
                // and the array access throws.
                int indexJ = heavymol.indexOf(atomJ);
                labels[indexJ] = labels[indexJ].replace(atomJ.symbol(), atomJ.symbol().toLowerCase());
            }
        }               
    }

    // directly used by getSMILES()
    private int[] flags;

    private void setupScores() {
        int nAtoms = heavymol.countAtoms(); 
        scores = new int[nAtoms];


        // degree(4bit), bondorders(4bit), element(7bit), charge(4bit), isLower(1bit)
        // total 20bit 
        for( int i = 0; i < nAtoms; i ++ ){
            Atom aI = heavymol.getAtom(i);
            int d = heavymol.degree(aI);

            int score = d > 15 ? 15 : d;

            int orders = 0;
            for( int j = 0; j < d; j ++)
            {
                Bond bJ = heavymol.getNeighborBond(aI, j);

                // Weights are twice the bond order, so aromatic (1.5) stays an integer: single 2,
                // aromatic 3, double 4, triple 6.
                switch(bJ.getOrder()) {
                case Bond.SINGLE_BOND:
                    orders += 2; break; 

                case Bond.PARTIAL_BOND:
                    orders += 3; 
                    break;

                case Bond.DOUBLE_BOND:
                    orders += 4; 
                    break;

                case Bond.TRIPLE_BOND:
                    orders += 6; 
                    break; 
                default: 
                    assert false; break;
                }
            }

            // More than 15 bond-order units count as 15.
            score = (orders > 15 ? 15 : orders) + (score << 4);

            score = (aI.number() > 120 ? 120 : aI.number()) + (score << 7);

            // Storing 8 minus the charge keeps charges -7..+8 within 4 non-negative bits; a higher
            // charge gives a lower score.
            score = (8 - aI.formalCharge) + (score << 4);
            // The last bit is 0 for a bracketed label and 1 otherwise. Worked example, carbon with
            // two single bonds and no charge: 4+(2<<4)=36, 6+(36<<7)=4614, 8+(4614<<4)=73832,
            // 1+(73832<<1)=147665.
            score = (labels[i].charAt(0) == '[' ? 0 : 1) + (score << 1);

            scores[i] = score;
        }

    }

    // score array for singular atom
    private int[] scores;

    int rings;

    int[] sources;
    int[] sequence;
    int seq;

    // process both ring and chain.
    private final String dftCreateSMILES(int i, int[] flags)
    {
        Atom atomI = heavymol.getAtom(i);             
        int d = heavymol.degree(atomI);

        // mark i as obtained
        flags[i] = 1;

        ArrayList<Integer> neighbors = new ArrayList<Integer>();
        // Visit order is 1-based and is used to sort ring closures.
        sequence[i] = ++ seq;

        ArrayList<int[]> ringNeighbor = new ArrayList<int[]>();

        for(int j = 0; j < d; j ++ )
        {
            Atom atomJ = heavymol.getNeighborAtom(atomI, j);
            int indexJ = heavymol.indexOf(atomJ);

            // An unvisited neighbor becomes a child candidate. Another atom may record itself in
            // sources later.
            if( flags[indexJ] == 0 )
            {
                neighbors.add(indexJ);
                // make sure it is extended from start to ...
                sources[indexJ] = i;
            }
            else if ( flags[indexJ] == 1 )
            {
                // fetch only ring edges
                assert sources[i] != -1;
                // all connections to these atoms are printed
                if( sources[i] != indexJ )
                {
                    // add information
                    ringNeighbor.add(new int[]{sequence[indexJ], indexJ});
                }

            }
        }

        // process ring atoms, in sequence order       
        Collections.sort(ringNeighbor, ComparePair.singleton);

        for( Iterator<int[]> it = ringNeighbor.iterator(); it.hasNext(); )
        {
            int[] next = it.next();
            // look for ringNumbers
            rings = rings + 1;
            int indexJ = next[1];
            // Ancestors still on the stack build their output only after this call returns, so a
            // digit appended to their label here still appears in the string.
            // A ring number from 10 on is written with its percent prefix.
            String ringLabel = rings < 10 ? Integer.toString(rings) : "%" + rings;
            labels[indexJ] += ringLabel;
            Bond bondIJ = heavymol.getBond(atomI, heavymol.getAtom(indexJ));
            labels[i] += (getBondSymbol(bondIJ) + ringLabel);
        }

        // print all neighbors of atom i
        ArrayList<String> neighborLabels = new ArrayList<String>();
        while( neighbors.size() > 0)
        {
            // neighbors which have not been extended.
            int nextAtom = getMinScoreAtom(neighbors);
            neighbors.remove(new Integer(nextAtom));

            // flags[.] == 2 if nextAtom has been tagged as a ring atom.
            if(flags[nextAtom] != 2)
            {
                String s = getBondSymbol(heavymol.getBond(atomI, heavymol.getAtom(nextAtom)));

                s = s + dftCreateSMILES(nextAtom, flags);
                neighborLabels.add(s);
            }
        }

        // mark i as processed, finish dft search
        flags[i] = 2;

        // connect sequencically d minus 1 child atoms
        String result = labels[i];
        if( neighborLabels.isEmpty() == false )
        {
            // Every child but the last goes in parentheses and the last continues the chain, e.g.
            // children "C","O","N" give "X(C)(O)N".
            for( int j = 0; j < neighborLabels.size() - 1; j ++ )
            {
                result = result + "(" + neighborLabels.get(j) + ")";
            }

            result += neighborLabels.get(neighborLabels.size()-1);
            return result;
        }
        else
            return result;
    }


    // neighbors must be a group of nearest neighbors.
    // all atoms in neighbors are not processed now.
    private final int getMinScoreAtom( ArrayList<Integer> neighbors )
    {
        assert neighbors.size() > 0;

        ArrayList<Integer> copy = findMinScore(neighbors);

        // find a unique atom
        if( copy.size() > 1 ){
            // Propagation overwrites scores, and line 299 restores the saved copy.
            int[] backScores = scores.clone();
            // reset scores of already visited atoms to zero
            for( int i = 0; i < scores.length; i ++)
                if(flags[i] != 0)
                {
                    scores[i] = 0;
                }

            int i = 0;
            // Each round replaces every atom's score with the sum of its neighbors' scores.
            // Visited atoms contribute 0. After MAX_ITERATOR rounds the first remaining tie wins.
            while( copy.size() > 1 && i < MAX_ITERATOR)
            {
                // construct temp array using M0.
                int[] temp = new int[scores.length];
                for( int j = 0; j < temp.length; j ++)
                    temp[j] = 0;

                // setup an array of propagated score.
                for( int j = 0; j < scores.length; j ++)
                {
                    Atom atomJ = heavymol.getAtom(j);
                    int degree = heavymol.degree(atomJ);

                    //propagate to neighbors
                    for( int k = 0; k < degree; k ++){
                        int kk = heavymol.indexOf(heavymol.getNeighborAtom(atomJ, k));
                        temp[j] = temp[j] + scores[kk];
                    }
                }
                scores = temp;
                copy = findMinScore(copy);
                i ++;
            }
            scores = backScores;
        }

        assert neighbors.size() > 0;

        // The candidate order follows the list passed in, so a tie that is still unbroken goes to
        // the earliest entry.
        return copy.get(0).intValue();
    }

    private final String getBondSymbol( Bond bond )
    {
        int type = bond.getOrder();

        // Single and aromatic bonds are written as nothing; only '=' and '#' appear.
        String result = "";

        if(type == 2) // double
            result += '=';
        else if(type == 3) // triple
            result += '#';

        return result;
    }

    // collect all atoms of neighbors sharing the minimum score
    private final ArrayList<Integer> findMinScore( ArrayList<Integer> neighbors )
    {
        ArrayList<Integer> result = new ArrayList<Integer>();

        int i = 0;
        // The list must be non-empty. Tied atoms keep their input order.
        int min = scores[neighbors.get(i)];
        // add the only first atom as the current minimum, other bigger-score
        // atoms are not considered.
        result.add(neighbors.get(i));
        i ++;

        for( ; i < neighbors.size(); i ++)
        {
            if(scores[neighbors.get(i)] < min ){
                // reset min 
                min = scores[neighbors.get(i)];
                // reset result
                result.clear();
                result.add(neighbors.get(i));
            }
            else if(scores[neighbors.get(i)] == min) {
                result.add(neighbors.get(i));
            }
        }
        assert result.size() > 0;
        return result;
    }

    // heavymol only contains nonhydrogen atoms
    MolecularInterface heavymol;

    // smile string list of each atom
    private String[] labels;

    private static class ComparePair implements Comparator<int[]> {
        public int compare(int[] o1, int[] o2)
        {
            assert o1.length == 2;
            assert o2.length == 2;

            // Both fields are non-negative, so the subtraction cannot overflow.
            int result = o1[0] - o2[0];
            if( result == 0 )
                result = o1[1] - o2[1];
            return result;
        }

        public static ComparePair singleton = new ComparePair();
    }

    // an canonical SMILES generator for arbitrary molecular graph. 
    // allow multiple connections, but no loop [r1-r2 or r2-r2] like connections
    public static final String smiles(MolecularInterface mol) {

        // An empty molecule gives "".
        if(mol.countAtoms() > 0)
        {
            ArrayList<StaticMolecule> mols = MolecularAlgorithm.getConnectedParts(mol);

            ArrayList<String> labels = new ArrayList<String>();
            for( int i = 0; i < mols.size(); i ++)
            {

                SmilesMaker maker = new SmilesMaker(mols.get(i));
                labels.add(maker.getSMILES());
            }

            // canonical order

            Collections.sort(labels);

            String result = labels.get(0);

            for( int i = 1; i < labels.size(); i ++)
                result = result + "." + labels.get(i);

            return result;
        }
        else
            return "";
    }
}
