package ff;

import java.io.Serializable;
import java.util.ArrayList;

import tool.StringTool;

import dorreto.DatabaseEntry;

/**
 * a force field term under some atoms
 * 
 */

public class ForceFieldItem implements Comparable<ForceFieldItem>, Serializable {
  // 1. items
  public int term;
  public String[] atoms;
  public Parameter[] ks;
  
  public ForceFieldItem(int term){
    this(term, new String[0], new Parameter[0], "");
  }

  public ForceFieldItem(int term, String[] atoms) {
    this(term, atoms, new Parameter[0]);
  }

  public ForceFieldItem(int term, String[] atoms, Parameter[] ks) {
    this(term, atoms, ks, "");
  }

  public ForceFieldItem(int term, String[] atoms, Parameter[] ks, String tag) {
    super();
    this.term = term;
    this.atoms = atoms;
    this.ks = ks;
    this.tag = tag;
    // Puts the atom types in the canonical order of the term's function, so items naming the same
    // atoms in another order compare equal; term must already map to a function.
    uniform();
  }

  public String tag = "";
  public int version = 0;

  /**
   * get the I th element
   * 
   * @param i
   * @return
   */
  public double get(int i) {
    return ks[i].value;
  }

  /**
   * member count
   * 
   * @return
   */
  public int size() {
    return ks.length;
  }

  /**
   * set all the parameters as fixed
   */
  void fix() {
    for (int i = 0; i < ks.length; i++) {
      ks[i].fix();
    }
  }

  /**
   * name instead of index
   * 
   * @return
   */
  public String name() {
    return ForceFieldManager.getInstance().getName(this.term);
  }

  /**
   * label for viewing
   * 
   * @return
   */
  public String label() {
    String result = name();
    result += ": ";

    if (atoms.length > 0)
      result += StringTool.join(atoms, ", ");

    return result;
  }

  /**
   * deep clone
   */
  public Object clone() {
    // 1. deep clone for atoms
    String[] atoms = new String[this.atoms.length];
    // The copy is built through the constructor, so uniform() runs on it again.
    for (int i = 0; i < atoms.length; i++)
      atoms[i] = this.atoms[i].substring(0);

    // 2. deep clone for ks
    Parameter[] ks = new Parameter[this.ks.length];
    for (int i = 0; i < ks.length; i++)
      ks[i] = new Parameter(this.ks[i].value, this.ks[i].index);

    // 3. (deep) clone for tag
    String tag = this.tag.substring(0);

    // 4. final clone
    return new ForceFieldItem(term, atoms, ks, tag);
  }

  public String toString() {
    String result = label();
    result += ": ";

    if (ks.length > 0) {
      int i;
      for (i = 0; i < ks.length - 1; i++)
        result += ks[i].toString() + ", ";
      // The last parameter is written without a trailing comma.
      result += ks[i].toString();
    }
    if( version > 0 )
      result += ":" + version/1000 + "." + version % 1000;
    // Estimated items carry the bare tag "A"; it is written as a field of its own.
    if( !tag.isEmpty() && !tag.startsWith(":") )
      result += ":";
    result += this.tag;

    return result;
  }

  public static ForceFieldItem parse(String line) {
    return parse(line, false);
  }

  /**
   * 
   * @param line
   * @param addNewTerm
   * @return
   */
  public static ForceFieldItem parse(String line, boolean addNewTerm) {
    // Line layout is "name: atoms: parameters[: version][: tag...]"; fewer than two fields gives
    // null.
    String[] tokens = line.split(":");
    if (2 > tokens.length)
      return null;

    // 1. type
    tokens[0] = tokens[0].trim();
    int term = ForceFieldManager.getInstance().getTerm(tokens[0].trim());
    if (-1 == term) {
      if (!addNewTerm)
        return null;
      else {
        term = ForceFieldManager.getInstance().register(tokens[0], new FunctionUndefined());
      }
    }

    // 2. atoms
    String[] atoms = tokens[1].trim().split(",");
    for (int i = 0; i < atoms.length; i++)
      atoms[i] = atoms[i].trim();

    // 3. parameters
    Parameter[] ks = null;
    if (tokens.length > 2) {
      String paramText = tokens[2].trim();
      if( !paramText.isEmpty()) {
        // Parameters may be separated by any run of commas, semicolons or whitespace; one
        // unparsable value rejects the whole line.
        String[] parameters = tokens[2].trim().split("([,;]|\\s)+");
        ks = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
          ks[i] = Parameter.parse(parameters[i]);
          if (null == ks[i])
            return null;
        }        
      }
    }
    if(ks == null){
      ks = new Parameter[0];
    }
    
    ForceFieldItem result = new ForceFieldItem(term, atoms, ks);
    
    // 4. version and tag?
    if (tokens.length >= 4) {
      // Version: {Version}
      result.version = DatabaseEntry.parseVersion(tokens[3]); 
      // Integer.MAX_VALUE from parseVersion means the fourth field is not a version, so it is kept
      // in the tag with its colon.
      if( result.version == Integer.MAX_VALUE ){
        // version & tag   
        result.version = 0;
        result.tag += ":" + tokens[3];
      }
    }
    for( int i = 4; i < tokens.length; i++ ){
      tokens[i]= tokens[i].trim();
      if( tokens[i].startsWith("Ver")){
        // Fields from the fifth on that start with "Ver" set the version; a non-numeric rest
        // throws NumberFormatException.
        result.version = Integer.parseInt( tokens[i].substring(3).trim());
      } else {
        result.tag += ":" + tokens[i];
      };
    }

    return result;
  }

  public int rank() {
    return this.atoms.length;
  }

  /**
   * the same: atom types are the same (sorted already)
   */
  public boolean equals(Object obj) {
    // Equality looks only at term and atom types; parameters, tag and version are ignored.
    if (this.compareTo((ForceFieldItem) obj) == 0)
      return true;
    return false;
  }

  /**
   * Compare by term, then atoms
   */
  public int compareTo(ForceFieldItem other) {
    // 1. term
    if (term < other.term)
      return -1;
    if (term > other.term)
      return 1;

    // 2. atoms
    for (int i = 0; i < atoms.length && i < other.atoms.length; i++) {
      int result = atoms[i].compareTo(other.atoms[i]);
      if (result != 0)
        return result;
    }
    if (atoms.length < other.atoms.length)
      return -1;
    if (atoms.length > other.atoms.length)
      return 1;

    // 3. exactly the same
    return 0;
  }

  /**
   * XOR of atom hashes ignores order and agrees with equals, since equal items share term and
   * atoms.
   */
  public int hashCode() {
    int result = term;
    for (int i = 0; i < atoms.length; i++)
      result ^= atoms[i].hashCode();

    return result;
  }

  /**
   * 
   * @param item
   * @return true if the other item differs in term or atoms but has the same number of parameters
   */
  public boolean checkParameters(ForceFieldItem item) {
    if (0 == this.compareTo(item)) // same term and atoms
      return false;
    if (ks.length != item.ks.length) // different number of parameters
      return false;
    return true;
  }

 



  /**
   * when object is serialized
   */
  private static final long serialVersionUID = -5564042875847656490L;

  /**
   * uniform the item
   */
  public void uniform() {
    this.getFunction().uniform(this);
  }
  
  public ForceFieldFunction getFunction() {
    return ForceFieldManager.getInstance().getFunction(term);
  }

  /**
   * check its content whether proper
   * 
   * @return list of error if any
   */
  public ArrayList<Exception> check() {
    ArrayList<Exception> result = new ArrayList<Exception>();

    this.getFunction().check(this, result);

    return result;
  }

}
