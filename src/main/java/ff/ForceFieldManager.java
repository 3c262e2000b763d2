/*
 * Keeps a process-wide registry of force field functions and named force field types, and builds,
 * reads, writes, checks and completes force fields for molecules. Each function is registered into
 * two parallel lists, and its list index is the integer term used everywhere else; a named type is
 * a list of such terms. Building walks every term of a type, asks its function for the items a
 * molecule needs, maps each through an equivalence table and collects them in a sorted set. The
 * per-term passes (estimate, cross, combine) depend on the items of each term lying in one
 * contiguous block of the force field. The only instance is created by the static initializer at
 * the end of the class, which also fills in all the FF_ term constants.
 */
package ff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import mol.MolecularInterface;

import tool.ErrorMessage;

public class ForceFieldManager {

    /**
     * Term index of the fallback function; it is registered first, so it is 0, and getFunction
     * returns it for any out-of-range term.
     */
    public static int FF_UNDEFINED;

    /**
     * Term registered under the name "E0".
     */
    public static int FF_BASE;

    public static int FF_ATYPE;

    public static int FF_QATC;

    /**
     * Term registered under the name "BINC", backed by FunctionQT12.
     */
    public static int FF_QBINC;

    public static int FF_N12_6;

    // bond stretch FF_BHARM
    public static int FF_BHARM;

    // bond stretch for teams
    public static int FF_BDQUA;

    // angle strech for teams
    public static int FF_ADQUA;

    // angle bend FF_AHARM
    public static int FF_AHARM;

    // torsion angle bend FF_TBCOS
    public static int FF_TBCOS;

    /**
     * Like every FF_ constant, this stays 0 until the constructor assigns it the index returned by
     * register.
     */
    public static int FF_TCOSP;

    // out of plane bending
    public static int FF_OHARM;

    // improper torsions
    public static int FF_IBCOS;

    // cross bond term
    public static int FF_C_B_B;

    // cross bond-angle term
    public static int FF_C_B_A;

    // 9-6 nonbond term from CFF
    public static int FF_N_9_6;

    // Buckingham nonbond term
    public static int FF_NBUCK;

    // quartic bond term from CFF
    public static int FF_BQUAR;

    // quartic angle term from CFF
    public static int FF_AQUAR;

    // from CFF
    public static int FF_TCS3M;

    /**
     * Cross terms of the CFF type; each is assigned its own index in registration order.
     */
    public static int FF_C_B_T;
    public static int FF_C_A_T;
    public static int FF_C_AAT;
    public static int FF_C_BBT;
    public static int FF_C_A_A;
    public static int FF_CBB14;

    // improper torsion harm
    public static int FF_IHARM;

    /**
     * Angle term used by the DREIDING type.
     */
    public static int FF_ACOSH;

    // torsion angle bend for DREIDING force field
    public static int FF_TCOSM;

    // out of plane bending for DREIDING force field
    public static int FF_OCOSH;

    // urey bradley for charmm
    public static int FF_UB_13;

    // the vanderwaal term in charmm
    public static int FF_V14LJ;

    /**
     * Type name to ForceFieldType; registering an existing name replaces the earlier type.
     */
    private HashMap types;

    /**
     * Registered names indexed by term; it always has the same length as functions, since register
     * appends to both.
     */
    private ArrayList names;

    private ArrayList functions;

    /**
     * Name to term index. A name registered twice maps to its latest index, while both entries
     * remain in the lists.
     */
    private HashMap name2term;

    private static ForceFieldManager singleton;

    /**
     * One shared table passed by every overload that takes no EquivalenceTable, so those calls
     * look items up without any substitution supplied by the caller.
     */
    private final EquivalenceTable emptyEquivalenceTable = new EquivalenceTable();

    /**
     * Returns the instance built in the static initializer; all callers share its registries.
     */
    public static ForceFieldManager getInstance() {
        return singleton;
    }

    /**
     * Any term outside 0..size-1 makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public String getName(int term) {
        return (String) names.get(term);
    }

    /**
     * Returns -1 for an unknown name, whereas getFunction(String) returns null in that case.
     */
    public int getTerm(String name) {
        Integer term = (Integer) name2term.get(name);
        if (term != null)
            return term.intValue();
        else
            return -1;
    }

    /**
     * Matches by object identity, not equals, so FF_N12_6 and FF_V14LJ stay distinct even though
     * both use FunctionN12_6. A function that was never registered yields 0, the FF_UNDEFINED
     * term.
     */
    public int getTerm(ForceFieldFunction func) {
        for (int i = 0; i < functions.size(); i++)
            if (func == functions.get(i))
                return i;
        return 0;
    }

    /**
     * The new term is the index just appended, e.g. the fourth registration gets term 3; the
     * name-to-term map is updated last so that it points at that index.
     */
    public int register(String name, ForceFieldFunction func) {
        names.add(name);
        functions.add(func);
        int result = names.size() - 1;
        name2term.put(name, new Integer(result));
        return result;
    }

    /**
     * Negative or too-large terms, such as the -1 placeholder in the OPLS type, resolve to the
     * undefined function instead of throwing.
     */
    public ForceFieldFunction getFunction(int term) {
        if (term >= 0 && term < functions.size())
            return (ForceFieldFunction) functions.get(term);
        else
            return (ForceFieldFunction) functions.get(FF_UNDEFINED);
    }

    public ForceFieldFunction getFunction(String name) {
        Integer term = (Integer) name2term.get(name);
        if (term != null)
            return getFunction(term.intValue());
        else
            return null;
    }

    /**
     * The scale array is handed to ForceFieldType as given; the types registered in the
     * constructor pass two values.
     */
    public void registerType(String name, int[] terms, double[] scale) {
        ForceFieldType type = new ForceFieldType(name, terms, scale);
        types.put(name, type);
    }

    public void registerType(String name, int[] terms) {
        types.put(name, new ForceFieldType(name, terms));
    }

    /**
     * Never returns null: an unknown name is registered on the spot as a type with five -1 terms
     * and then fetched again, so later calls see the same object.
     */
    public final ForceFieldType getType(String name) {
        ForceFieldType result = (ForceFieldType) types.get(name);
        if (result == null) {
            registerType(name, new int[] { -1, -1, -1, -1, -1 });

            result = (ForceFieldType) types.get(name);
        }
        return result;
    }

    /**
     * Multi-molecule build with the shared default equivalence table.
     */
    public ForceField getEmptyForceField(String type, MolecularInterface[] mols) throws ForceFieldError {
        return getEmptyForceField(type, mols, emptyEquivalenceTable);
    }

    public ForceField getEmptyForceField(String type, MolecularInterface[] mols, EquivalenceTable eqt) throws ForceFieldError {
        // The TreeSet merges the per-molecule results, so an item needed by several molecules
        // appears once and the final set is sorted.
        TreeSet items = new TreeSet();

        for (int i = 0; i < mols.length; i++) {
            ForceField ffMol = getEmptyForceField(type, mols[i], eqt);
            items.addAll(ffMol);
        }

        ForceField result = new ForceField(type);

        result.addAll(items);

        return result;
    }

    /**
     * Single-molecule build with the shared default equivalence table.
     */
    public ForceField getEmptyForceField(String type, MolecularInterface mol) throws ForceFieldError {
        return getEmptyForceField(type, mol, emptyEquivalenceTable);
    }

    // accepts a molecule and a force field type (a predefined collection of force
    // field function items). It returns a force field that contains the minimum
    // set of items required to support the type.
    public ForceField getEmptyForceField(String type, MolecularInterface mol, EquivalenceTable eqt) throws ForceFieldError {
        // first obtain the type object
        ForceFieldType ffType = getType(type);
        if (ffType == null)
            throw new UnknowForceFieldType(type);
        // now we iterate over all terms in the type
        TreeSet result = new TreeSet();

        // Every term of the type is visited; a -1 term resolves to the undefined function through
        // getFunction.
        int[] terms = ffType.getAllTerms();
        for (int i = 0; i < terms.length; i++) {
            ForceFieldFunction func = getFunction(terms[i]);
            // The function enumerates the items this molecule needs for the term. Each item is
            // swapped for its equivalent from the table before insertion, so items that map to the
            // same equivalent collapse into one.
            ForceFieldItem[] items = func.getItems(terms[i], mol);
            for (int j = 0; j < items.length; j++)
                result.add(eqt.getEqualItem(items[j]));
        }

        return new ForceField(type, result.iterator());
    }

    /**
     * Builds the empty force field and lets each term's function fill in parameters for items
     * whose ks array is empty. Items that already have parameters are left untouched.
     */
    public ForceField estimate(String type, MolecularInterface mol) throws ForceFieldError {
        ForceField result = getEmptyForceField(type, mol);
        int i = 0;
        while (i < result.size()) {
            // range gives the start and end index of the block holding this term; e.g. a term
            // occupying items 4..7 returns {4, 8}.
            int[] range = result.range(result.get(i).term);
            ForceFieldFunction func = getFunction(result.get(i).term);
            for (int j = range[0]; j < range[1]; j++) {
                ForceFieldItem item = result.get(j);
                if (item.ks.length == 0)
                    func.estimate(item);
            }
            // These two steps move i to range[1], the first item of the next term's block, so each
            // block is processed once.
            i = range[1] - 1;
            i++;
        }

        return result;
    }

    /**
     * Runs only functions that implement CrossFunction, once per item, passing the whole force
     * field so the cross item can be derived from other entries. Missing prerequisites surface as
     * MissingForceFieldItem.
     */
    public void cross(ForceField forceField) throws MissingForceFieldItem {
        int i = 0;
        // The size is taken once, so the walk covers only the items present when it starts.
        int n = forceField.size();
        while (i < n) {
            int[] range = forceField.range(forceField.get(i).term);
            ForceFieldFunction func = getFunction(forceField.get(i).term);

            if (func instanceof CrossFunction) {
                for (int j = range[0]; j < range[1]; j++) {
                    ForceFieldItem item = forceField.get(j);
                    ((CrossFunction) func).cross(forceField, item);
                }
            }

            i = range[1] - 1;
            i++;
        }
    }

    /**
     * For each term whose function implements CombineFunction, offers every unordered pair of
     * items in that term's block, a pair of an item with itself included: three items give six
     * calls. Non-null results are appended after the walk.
     */
    public void combine(ForceField forceField) {
        int i = 0;
        int n = forceField.size();
        ArrayList result = new ArrayList();
        while (i < n) {
            int[] range = forceField.range(forceField.get(i).term);
            ForceFieldFunction func = getFunction(forceField.get(i).term);
            if (func instanceof CombineFunction) {
                for (int j = range[0]; j < range[1]; j++)
                    for (int k = j; k < range[1]; k++) {
                        ForceFieldItem item = ((CombineFunction) func).combine(forceField.get(j), forceField.get(k));
                        if (item != null)
                            result.add(item);
                    }
            }

            i = range[1] - 1;
            i++;
        }

        // New items are added only after the loop, so the index-based walk and the block ranges
        // stay valid while they are used.
        forceField.addAll(result);
    }

    // read from a PPF file
    public ForceField read(Reader reader) throws IOException, ErrorMessage {
        BufferedReader buffer = new BufferedReader(reader);
        String line;
        String type = null;
        while ((line = buffer.readLine()) != null) {
            if (line.startsWith("#PROTOCOL =")) {
                // The type name is the text after the first '=', trimmed; "#PROTOCOL = AMBER"
                // gives "AMBER".
                type = line.substring(line.indexOf('=') + 1).trim();
                break;
            }
        }

        // Reaching the end without a protocol line means the stream is rejected.
        if (type == null)
            throw new ErrorMessage("This is not a recognized force field file.");
        ArrayList items = new ArrayList();
        while ((line = buffer.readLine()) != null) {
            // Each remaining line is parsed on its own; lines for which parse returns null, such
            // as ones it cannot read as an item, are dropped.
            ForceFieldItem item = ForceFieldItem.parse(line, true);
            if (item != null) {
                items.add(item);
            }
        }
        // Closing the BufferedReader also closes the caller's Reader.
        buffer.close();

        // The type name goes to the ForceField constructor as read, without checking it against
        // the registered types.
        return new ForceField(type, items.iterator());
    }

    // write PPF file
    public void write(Writer writer, ForceField forceField) throws IOException {
        writer.write("#DFF:PPF\n");
        writer.write("#PROTOCOL = " + forceField.getType().getName() + "\n");
        Iterator it = forceField.iterator();
        while (it.hasNext()) {
            ForceFieldItem item = (ForceFieldItem) it.next();
            String line = item.toString();
            writer.write(line + "\n");
        }
    }

    /**
     * Missing items over every term of the force field's type, using the shared default
     * equivalence table.
     */
    public ForceFieldItem[] getMissingItems(MolecularInterface mol, ForceField forceField) {
        return getMissingItems(mol, forceField, emptyEquivalenceTable);
    }

    /**
     * Returns null when nothing is missing, unlike the single-molecule, single-term overload,
     * which returns an empty array.
     */
    public ForceFieldItem[] getMissingItems(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt) {
        int[] allTerms = forceField.getType().getAllTerms();
        ArrayList list = new ArrayList();
        for (int i = 0; i < allTerms.length; i++) {
            ForceFieldItem[] missings = getMissingItems(mol, forceField, eqt, allTerms[i]);
            if (missings != null && missings.length > 0)
                for (int j = 0; j < missings.length; j++) {
                    list.add(missings[j]);
                }
        }

        if (list.size() > 0) {
            ForceFieldItem[] result = new ForceFieldItem[list.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = (ForceFieldItem) list.get(i);
            return result;
        } else
            return null;
    }

    /**
     * Missing items of one term across several molecules, using the shared default equivalence
     * table.
     */
    public ForceFieldItem[] getMissingItems(MolecularInterface[] mols, ForceField forceField, int term) {
        return getMissingItems(mols, forceField, emptyEquivalenceTable, term);
    }

    /**
     * Items required by any of the molecules are mapped through the table and kept only if the
     * force field lacks them. The TreeSet removes items shared by several molecules and sorts the
     * rest; the result is null if none remain.
     */
    public ForceFieldItem[] getMissingItems(MolecularInterface[] mols, ForceField forceField, EquivalenceTable eqt, int term) {
        ForceFieldFunction func = getFunction(term);
        TreeSet result = new TreeSet();

        for (int m = 0; m < mols.length; m++) {
            ForceFieldItem[] all = func.getItems(term, mols[m]);
            for (int i = 0; i < all.length; i++) {
                ForceFieldItem item = eqt.getEqualItem(all[i]);
                if (forceField.indexOf(item) == -1)
                    result.add(item);
            }
        }

        if (result.size() > 0) {
            ForceFieldItem[] missings = new ForceFieldItem[result.size()];
            Iterator it = result.iterator();
            for (int i = 0; i < result.size(); i++)
                missings[i] = (ForceFieldItem) it.next();
            return missings;
        } else
            return null;
    }

    /**
     * Missing items of one term for one molecule, using the shared default equivalence table.
     */
    public ForceFieldItem[] getMissingItems(MolecularInterface mol, ForceField forceField, int term) {
        return getMissingItems(mol, forceField, emptyEquivalenceTable, term);
    }

    // return the items in the molecular that are missing from the force field
    public ForceFieldItem[] getMissingItems(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt, int term) {
        ForceFieldFunction func = getFunction(term);
        ForceFieldItem[] all = func.getItems(term, mol);
        TreeSet result = new TreeSet();
        for (int i = 0; i < all.length; i++) {
            ForceFieldItem item = eqt.getEqualItem(all[i]);
            // The lookup uses the equivalent item, so an item covered through the equivalence
            // table does not count as missing.
            if (forceField.indexOf(item) == -1)
                result.add(item);
        }

        ForceFieldItem[] missings = new ForceFieldItem[result.size()];
        Iterator it = result.iterator();
        for (int i = 0; i < result.size(); i++)
            missings[i] = (ForceFieldItem) it.next();
        return missings;
    }

    /**
     * Coverage check against the shared default equivalence table.
     */
    public void checkCoverage(MolecularInterface mol, ForceField forceField) throws MissingForceFieldItem {
        checkCoverage(mol, forceField, emptyEquivalenceTable);
    }

    /**
     * Checks only the four essential terms of the type (nonbond, bond, angle and torsion), not
     * cross or other extra terms. It collects the missing items of all four before throwing, so
     * one exception lists every gap.
     */
    public void checkCoverage(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt) throws MissingForceFieldItem {
        ForceFieldType type = forceField.getType();
        int[] terms = new int[4];
        terms[0] = type.getNonbondTerm();
        terms[1] = type.getBondTerm();
        terms[2] = type.getAngleTerm();
        terms[3] = type.getTorsionTerm();

        ArrayList result = new ArrayList();
        for (int i = 0; i < terms.length; i++) {
            ForceFieldItem[] items = getMissingItems(mol, forceField, eqt, terms[i]);
            if (items != null && items.length > 0)
                for (int j = 0; j < items.length; j++)
                    result.add(items[j]);
        }
        if (result.size() > 0) {
            throw new MissingForceFieldItem(result);
        }
    }

    /**
     * Single-term coverage check using the shared default equivalence table.
     */
    public void checkCoverage(MolecularInterface mol, ForceField forceField, int term) throws MissingForceFieldItem {
        checkCoverage(mol, forceField, emptyEquivalenceTable, term);
    }

    public void checkCoverage(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt, int term)
            throws MissingForceFieldItem {
        ForceFieldItem[] missings = getMissingItems(mol, forceField, eqt, term);
        if (missings != null && missings.length > 0)
            throw new MissingForceFieldItem(missings);
    }

    /**
     * Fills one term using the shared default equivalence table.
     */
    public int addTerm(MolecularInterface mol, ForceField forceField, int term) {
        return addTerm(mol, forceField, emptyEquivalenceTable, term);
    }

    /**
     * Missing items of the term get parameters estimated by the term's function before being added
     * to the force field. The return value is how many items were added, 0 when none were missing.
     */
    public int addTerm(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt, int term) {
        ForceFieldItem[] missings = getMissingItems(mol, forceField, eqt, term);

        if (missings != null && missings.length > 0) {
            ForceFieldFunction func = getFunction(term);
            for (int i = 0; i < missings.length; i++)
                func.estimate(missings[i]);
            forceField.addAll(missings);
            return missings.length;
        } else
            return 0;
    }

    /**
     * Completes a force field using the shared default equivalence table.
     */
    public int makeup(MolecularInterface mol, ForceField forceField) {
        return makeup(mol, forceField, emptyEquivalenceTable);
    }

    /**
     * Calls addTerm for every term of the type and returns the total number of items added; a
     * second call on the same molecule finds nothing missing and returns 0.
     */
    public int makeup(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt) {
        int[] terms = forceField.getType().getAllTerms();
        int result = 0;
        for (int i = 0; i < terms.length; i++)
            result += addTerm(mol, forceField, eqt, terms[i]);

        return result;
    }

    // compute partial charges from the charge terms of the force field.
    public double[] getCharges(MolecularInterface mol, ForceField forceField) {
        return getCharges(mol, forceField, emptyEquivalenceTable);
    }

    /**
     * Starts every atom at zero and lets each matching charge item add its contribution. Atom
     * tuples without a matching item add nothing, so their atoms keep whatever the other terms
     * gave them.
     */
    public double[] getCharges(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt) {
        double[] result = new double[mol.countAtoms()];
        for (int i = 0; i < result.length; i++)
            result[i] = 0;

        // go over each force field item and apply the charges.
        int[] terms = forceField.getAllTerms();
        for (int i = 0; i < terms.length; i++) {
            ForceFieldFunction func = getFunction(terms[i]);
            if (!(func instanceof ChargeFunction))
                continue;

            ChargeFunction cfunc = (ChargeFunction) func;

            // The inner-coordinate function of the charge term lists the atom tuples, e.g. bonded
            // pairs for a rank of 2.
            InnerCoordFunction icFunc = InnerCoordManager.getInstance().getFunction(func.getInnerCoordTerm());

            // ics is flat: with rank 2 it reads a0,b0,a1,b1,..., so tuple j occupies
            // ics[j..j+rank-1], which is why j steps by rank.
            int[] ics = icFunc.setup(mol);

            int rank = icFunc.rank();

            for (int j = 0; j < ics.length; j += rank) {
                String[] atoms = new String[rank];
                for (int k = 0; k < atoms.length; k++) {
                    atoms[k] = mol.getAtom(ics[j + k]).getType();
                    // Each position k is translated separately, because the table's equivalent for
                    // a type may depend on the term and the position.
                    atoms[k] = eqt.getEqualType(terms[i], k, atoms[k]);
                }

                // The function receives the type names together with the slice of ics at j before
                // the lookup item is built, so the key and the indices passed to addCharge follow
                // the function's ordering.
                func.sort(atoms, ics, j);

                ForceFieldItem item = new ForceFieldItem(terms[i], atoms);

                int ffIndex = forceField.indexOf(item);

                // addCharge adds this item's contribution into result at the atoms given by the
                // tuple's indices.
                if (ffIndex != -1)
                    cfunc.addCharge(ics, j, forceField.get(ffIndex), result);
            }
        }

        return result;
    }

    /**
     * Missing charge items using the shared default equivalence table.
     */
    public ArrayList<ForceFieldItem> getMissingCharges(MolecularInterface mol, ForceField forceField) {
        return getMissingCharges(mol, forceField, emptyEquivalenceTable);
    }

    /**
     * Gathers the missing items of every charge term in the force field, i.e. the tuples that
     * getCharges would silently skip. The list is empty when all of them are covered.
     */
    public ArrayList<ForceFieldItem> getMissingCharges(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt) {
        ArrayList<ForceFieldItem> result = new ArrayList<ForceFieldItem>();
        int[] terms = forceField.getAllTerms();
        for (int i = 0; i < terms.length; i++) {
            ForceFieldFunction func = getFunction(terms[i]);
            if (!(func instanceof ChargeFunction))
                continue;

            ForceFieldItem[] missingItems = getMissingItems(mol, forceField, eqt, terms[i]);
            for (int j = 0; j < missingItems.length; j++)
                result.add(missingItems[j]);
        }
        return result;
    }

    /**
     * Charge assignment using the shared default equivalence table.
     */
    public void assignCharge(MolecularInterface mol, ForceField forceField) {
        assignCharge(mol, forceField, emptyEquivalenceTable);
    }

    /**
     * Overwrites partialCharge on every atom, and atoms that no charge item covers get 0.
     */
    public void assignCharge(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt) {
        double[] charges = getCharges(mol, forceField, eqt);
        for (int i = 0; i < charges.length; i++)
            mol.getAtom(i).partialCharge = charges[i];
    }

    /**
     * Missing essentials using the shared default equivalence table.
     */
    public ArrayList<ForceFieldItem> getMissingEssentials(MolecularInterface mol, ForceField forceField) {
        return getMissingEssentials(mol, forceField, emptyEquivalenceTable);
    }

    /**
     * Same four terms as checkCoverage, but returns the gaps in nonbond, bond, angle, torsion
     * order instead of throwing; the list is empty when all are covered.
     */
    public ArrayList<ForceFieldItem> getMissingEssentials(MolecularInterface mol, ForceField forceField, EquivalenceTable eqt) {
        ArrayList<ForceFieldItem> result = new ArrayList<ForceFieldItem>();

        ForceFieldItem[] missingNonbond = getMissingItems(mol, forceField, eqt, forceField.getType().getNonbondTerm());
        for (int i = 0; i < missingNonbond.length; i++)
            result.add(missingNonbond[i]);
        ForceFieldItem[] missingBonds = getMissingItems(mol, forceField, eqt, forceField.getType().getBondTerm());
        for (int i = 0; i < missingBonds.length; i++)
            result.add(missingBonds[i]);
        ForceFieldItem[] missingAngle = getMissingItems(mol, forceField, eqt, forceField.getType().getAngleTerm());
        for (int i = 0; i < missingAngle.length; i++)
            result.add(missingAngle[i]);
        ForceFieldItem[] missingTorsion = getMissingItems(mol, forceField, eqt, forceField.getType().getTorsionTerm());
        for (int i = 0; i < missingTorsion.length; i++)
            result.add(missingTorsion[i]);

        return result;
    }

    /**
     * Registration order fixes the term numbers, so inserting or reordering entries changes every
     * FF_ value; the undefined function must stay first to keep index 0.
     */
    private ForceFieldManager() {
        types = new HashMap();
        names = new ArrayList();
        functions = new ArrayList();
        name2term = new HashMap();

        // register force field terms
        FF_UNDEFINED = register("UNKNOWN", new FunctionUndefined());
        FF_BASE = register("E0", new FunctionBase());
        FF_ATYPE = register("ATYPE", new FunctionATYPE());
        FF_QATC = register("ATC", new FunctionQATC());
        FF_QBINC = register("BINC", new FunctionQT12());
        FF_N12_6 = register("N12_6", new FunctionN12_6());
        FF_BHARM = register("BHARM", new FunctionBHARM());
        FF_BDQUA = register("BDQUA", new FunctionBDQUA());
        FF_ADQUA = register("ADQUA", new FunctionADQUA());
        FF_AHARM = register("AHARM", new FunctionAHARM());
        FF_TBCOS = register("TBCOS", new FunctionTBCOS());// also for TEAMS
        FF_TCOSP = register("TCOSP", new FunctionTCOSP());
        FF_OHARM = register("OHARM", new FunctionOHARM());
        FF_IBCOS = register("IBCOS", new FunctionIBCOS());

        FF_C_B_B = register("C_B_B", new FunctionC_B_B());
        FF_C_B_A = register("C_B_A", new FunctionC_B_A());

        FF_N_9_6 = register("N_9_6", new FunctionN_9_6());
        FF_NBUCK = register("NBUCK", new FunctionNBUCK());
        FF_BQUAR = register("BQUAR", new FunctionBQUAR());
        FF_AQUAR = register("AQUAR", new FunctionAQUAR());

        FF_TCS3M = register("TCS3M", new FunctionTCS3M());

        FF_C_B_T = register("C_B_T", new FunctionC_B_T());

        FF_C_A_T = register("C_A_T", new FunctionC_A_T());

        FF_C_AAT = register("C_AAT", new FunctionC_AAT());

        FF_C_BBT = register("C_BBT", new FunctionC_BBT());

        FF_C_A_A = register("C_A_A", new FunctionC_A_A());

        FF_CBB14 = register("CBB14", new FunctionCBB14());

        // improper torsion harm
        FF_IHARM = register("IHARM", new FunctionIHARM());

        FF_ACOSH = register("ACOSH", new FunctionACOSH());

        FF_TCOSM = register("TCOSM", new FunctionTCOSM());

        FF_OCOSH = register("OCOSH", new FunctionOCOSH());

        FF_UB_13 = register("UB_13", new FunctionUB_13());

        // A second FunctionN12_6 instance under its own name, so it gets its own term index.
        FF_V14LJ = register("V14LJ", new FunctionN12_6());

        // TEAMS
        registerType("TEAM", new int[] { FF_N12_6, FF_BDQUA, FF_ADQUA, FF_TBCOS, FF_OHARM, FF_C_B_B, FF_C_B_A }, new double[] {
                1 / (2.), 1. });

        // AMBER
        registerType("AMBER", new int[] { FF_N12_6, FF_BHARM, FF_AHARM, FF_TCOSP, FF_IBCOS }, new double[] { 1 / (2.),
                5. / 6. });

        // OPLS
        registerType("OPLS", new int[] { FF_N12_6, FF_BHARM, FF_AHARM, FF_TCOSP, -1 },
                new double[] { 0.5, 0.5 });

        // FFGMX
        registerType("FFGMX", new int[] { FF_N12_6, FF_BHARM, FF_AHARM, FF_TCOSP, FF_IBCOS });

        // CFF
        registerType("CFF", new int[] { FF_N_9_6, FF_BQUAR, FF_AQUAR, FF_TCS3M, FF_OHARM, FF_C_B_B,
                FF_C_B_A, FF_C_B_T, FF_C_A_T, FF_C_AAT, FF_C_BBT, FF_C_A_A, FF_CBB14 },
        // factor
                new double[] { 0.5, 1. });

        // GROMACS
        registerType("GROMACS", new int[] { FF_N12_6, FF_BHARM, FF_AHARM, FF_TCOSP, FF_IHARM });

        // CHARMM
        registerType("CHARMM", new int[] { FF_N12_6, FF_BHARM, FF_AHARM, FF_TCOSP, FF_IHARM, FF_UB_13, FF_V14LJ });

        // DreiDing
        registerType("DREIDING", new int[] { FF_N12_6, FF_BHARM, FF_ACOSH, FF_TCOSM, FF_OCOSH });
    }

    static {
        singleton = new ForceFieldManager();
    }
}
