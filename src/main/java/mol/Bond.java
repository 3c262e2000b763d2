/*
 * Holds a bond as two atom references with an order code and a stereo flag, and converts order
 * codes to and from one-character symbols. Atom lookups compare references by identity.
 */
package mol;

/**
 * Bond
 */
public class Bond {
    public static final int UNKNOW_BOND = 0;
    public static final int SINGLE_BOND = 1;
    public static final int DOUBLE_BOND = 2;
    public static final int TRIPLE_BOND = 3;
    /**
     * Aromatic bonds have no whole-number order, so they use this negative code; ':' and '~' both
     * parse to it, but it prints as '~'.
     */
    public static final int PARTIAL_BOND = -2;//aromatic bond
    public static final int STEREO_NONE = 0;
    public static final int STEREO_UP = 1;
    public static final int STEREO_DOWN = -1;

    public Atom a1 = null;
    public Atom a2 = null;
    public int order = SINGLE_BOND;
    public int stereo = STEREO_NONE;
    public boolean boundary = false;

    /**
     * Indices other than 0 and 1 give null rather than an exception.
     */
    public Atom getAtom(int index) {
        if (index == 0)
            return a1;
        if (index == 1)
            return a2;
        return null;
    }

    public char getBondSymbol() {
        return getBondSymbol(order);
    }

    // <editor-fold defaultstate="collapsed" desc="static method">
    public static int parseBondOrder(char c) {
        switch (c) {
            case '-':
                return SINGLE_BOND;
            case '=':
                return DOUBLE_BOND;
            case '#':
                return TRIPLE_BOND;
            case ':':
            case '~':
                return PARTIAL_BOND;
            default:
                // Any unlisted character, such as a space, parses as UNKNOW_BOND, which
                // getBondSymbol prints as '?'.
                return UNKNOW_BOND;
        }
    }

    public static int parseBondOrder(String c) {
        // Only the first character is read, so "=x" parses as double, and an empty string throws
        // StringIndexOutOfBoundsException.
        return parseBondOrder(c.charAt(0));
    }

    public static char getBondSymbol(int order) {
        switch (order) {
            case SINGLE_BOND:
                return '-';
            case DOUBLE_BOND:
                return '=';
            case TRIPLE_BOND:
                return '#';
            case PARTIAL_BOND:
                return '~';
            default:
                return '?';
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="creator">
    public Bond() {
    }

    public Bond(Atom atm1, Atom atm2) {
        this(atm1, atm2, SINGLE_BOND);
    }

    public Bond(Atom atm1, Atom atm2, int o) {
        this.a1 = atm1;
        this.a2 = atm2;
        this.order = o;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="method">
    public int getOrder() {
        return this.order;
    }

    public void setOrder(int bo) {
        this.order = bo;
    }

    public boolean contains(Atom atm1) {
        if (this.a1 == atm1 || this.a2 == atm1) {
            return true;
        } else {
            return false;
        }
    }

    public Atom otherAtom(Atom atm1) {
        // a1 is checked first, so for a bond from an atom to itself the same atom comes back; an
        // atom not in the bond gives null.
        if (atm1 == this.a1) {
            return this.a2;
        } else if (atm1 == this.a2) {
            return this.a1;
        } else {
            return null;
        }
    }
    // </editor-fold>
}
