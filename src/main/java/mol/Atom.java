package mol;

import tool.Vector2D;

/**
 * Atom
 * @see Bond
 */
public class Atom{
    //coordinate
    public double[] x;// {x, y, z}
    public double partialCharge;
    public int formalCharge;
    //type
    public String type;
    //group ID
    public int groupID;
    //residue
    public String residue;
    //charge
    public double atomCharge;
    //esp charge
    public double espCharge;
    public double mulCharge;
    public int molID;

    /**
     * constructor
     * @param number atom's number (atomic element)
     */
    public Atom(int number) {
        partialCharge=0.0;
        groupID=0;
        atomCharge=0.0;
        espCharge=0.0;
        mulCharge=0.0;
        // Atoms start in molecule 1 with residue "UNK" and type "?" until something assigns them.
        molID=1;
        // Only the atomic number is stored; symbol, weight and element are looked up from the
        // periodic table on each call.
        _number=number;
        // Coordinates are always a three-element array, even for 2D input; getVector2D reads only
        // the first two.
        x = new double[3];
        x[0]=x[1]=x[2]=0.0;
        type="?";
        formalCharge=0;
        residue="UNK";
    }
    /**
     * constructor
     * @param symbol atom's symbol (atomic element)
     */
    public Atom(String symbol) {
        // The symbol is turned into an atomic number here; the symbol text itself is not kept.
        this(Element.getAtomicNumber(symbol));
    }
    /**
     * set atom's symbol
     *
     * @param symbol atom's symbol
     */
    public void setSymbol(String symbol){
        _number = Element.getElement(symbol).number;
    }
    /**
     * get atom's symbol
     *
     * @return atom's symbol
     */
    public final String symbol() {
        return element().symbol;
    }
    /**
     * get atom's number (atomic element)
     *
     * @return atom's number
     */
    public int number() {
        return _number;
    }
    /**
     * set atom's number (atomic element)
     *
     * @param an atomic number
     */
    public void setElement(int an) {
        _number=an;
    }
    /**
     * set atom's symbol (atomic element)
     *
     * @param symbol atom's symbol
     */
    public void setElement(String symbol) {
        _number = Element.getAtomicNumber(symbol);
    }
    /**
     * set atom's element
     *
     * @param elem Element
     */
    public void setElement(Element elem) {
        _number=elem.number;
    }
    /**
     * get element
     *
     * @return Element
     */
    public final Element element() {
        return Element.getElement(_number);
    }
    /**
     * get atom's weight
     *
     * @return Atom's weight
     */
    public double weight() {
        return element().weight;
    }
    private int _number ;//atomic number
    /**
     * get atom's atom type
     *
     * @return atom type
     */
    public String getType() {
        return type;
    }
    /**
     * set atom's atom type
     *
     * @param type atom type
     */
    public void setType(String type){
        this.type=type;
    }
    public Vector2D getVector2D(){
        // The z coordinate is dropped.
        return new Vector2D(x[0],x[1]);
    }
}
