package mol;

import java.util.Hashtable;

public class SpanTreeVisitor extends MolecularVisitor 
{
    // here v is not the source appended into span tree, but
    // the next atom to be added into the tree
    public void find(MolecularInterface mol, Atom vFind, Atom vFrom)
            throws MolecularVisitor {
        // Hashtable rejects null keys and values, so both atoms must be non-null.
        sources.put(vFind, vFrom);
    }

    /**
     * Returns null for an atom that was never recorded.
     */
    Atom getSource(Atom atom) {
        return sources.get(atom);
    }

    protected Hashtable<Atom, Atom> sources = new Hashtable<Atom, Atom>();
}
