/*
 * A single PeriodicTable, created on the first getInstance call, reads element records from the
 * classpath resource /mol/Elements.dat. Each parsed Element is stored in a list at the position
 * given by its number and in a map under its symbol. Lookups read these two structures. An
 * IOException during loading is passed to ShowMessage.error, and the table keeps whatever was read
 * before the failure.
 */
package mol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import tool.ShowMessage;

/**
 * A singleton class maintains all elements.
 */
public class PeriodicTable {
  private PeriodicTable() {
    URL url = this.getClass().getResource("/mol/Elements.dat");
    try {
      InputStream stream = url.openStream();
      load(stream);
      stream.close();
    } catch (IOException error) {
      ShowMessage.error(error.getMessage());
    }
  }

  public static PeriodicTable getInstance() {
    if (singleton == null) {
      singleton = new PeriodicTable();
    }
    return singleton;
  }

  public int load(InputStream stream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    int result = load(reader);
    reader.close();
    return result;
  }

  /**
   * The first line is discarded as a header; the return value counts only lines that
   * Element.parseLine turned into an element.
   */
  public int load(BufferedReader reader) throws IOException {
    // The first line is a header
    String line = reader.readLine();
    int result = 0;
    while ((line = reader.readLine()) != null) {
      Element e = Element.parseLine(line);
      if (e != null) {
        // ArrayList.add(index, e) throws IndexOutOfBoundsException when e.number is greater than
        // the current size, so numbers must follow on from the entries already loaded.
        elements.add(e.number, e);
        sym2element.put(e.symbol, e);
        result++;
      }
    }
    return result;
  }

  public final Element getElement(int number) {
    return elements.get(number);
  }

  public final Element getElement(String symbol) {
    return sym2element.get(symbol);
  }

  /**
   * Keeps two characters and treats the second as part of the symbol only if it is lowercase. For
   * example, "Cl5" becomes "Cl", "CA1" becomes "C", and "fe" becomes "Fe", which falls back to "F"
   * if "Fe" is not found.
   */
  public final Element getElementByAtomType(String type) {
    if (type.length() > 2) {
      type = type.substring(0, 2);
    }
    if (type.length() == 2) {
      if ('a' <= type.charAt(1) && type.charAt(1) <= 'z') {
        type =
            type.substring(0, 1).toUpperCase()
                + type.substring(1, 2).toLowerCase();
      } else {
        type = type.substring(0, 1).toUpperCase();
      }
    } else {
      type = type.toUpperCase();
    }
    Element result = this.getElement(type);
    if (result == null && type.length() == 2) {
      result = this.getElement(type.substring(0, 1));
    }
    return result;
  }

  private java.util.ArrayList<Element> elements = new ArrayList<Element>();
  private java.util.HashMap<String, Element> sym2element =
      new HashMap<String, Element>();
  private static PeriodicTable singleton = null;
}
