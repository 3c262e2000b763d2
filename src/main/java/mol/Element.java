package mol;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import tool.StringTool;

public final class Element {
    public String symbol; // atom's symbol
    public int number; // atomic number
    public double covRad; // covalent radius or atom(A)
    public double ionPot; // 1.st. ionization potential (ev)
    public double eleAff; // 1.st. electron affinity (ev)
    public double weight; // atomic weight (g/mol)
    public int covDia; // covalent diameter (pm)
    public int vdwDia; // van der waals diameter (pm)
    public int colorIndex; // color index
    public String name; // element's name
    public int commonBondOrder;
    public int maxBondOrder;
    public int h_state;
    public int[] commonCharge = new int[4];

    // <editor-fold defaultstate="collapsed" desc="method">
    /**
     * Parse an element from a line
     *
     * @param line a line of text with format
     * @return an element
     */
    public static Element parseLine(String line) {
        // Remarks are stripped before tokenizing, so a commented-out or blank line yields null.
        line = StringTool.trimRemarks(line).trim();
        if (line != null && line.length() > 0) {
            StringTokenizer st = new StringTokenizer(line);
            try {
                // Eleven required tokens in this order: number, symbol, common bond order,
                // covalent radius, ionization potential, electron affinity, weight, covalent
                // diameter, van der Waals diameter, color index, name.
                Element result = new Element();
                result.number = Integer.parseInt(st.nextToken());
                result.symbol = st.nextToken();
                result.commonBondOrder = Integer.parseInt(st.nextToken());
                result.covRad = Double.parseDouble(st.nextToken());
                result.ionPot = Double.parseDouble(st.nextToken());
                result.eleAff = Double.parseDouble(st.nextToken());
                result.weight = Double.parseDouble(st.nextToken());
                result.covDia = Integer.parseInt(st.nextToken());
                result.vdwDia = Integer.parseInt(st.nextToken());
                result.colorIndex = Integer.parseInt(st.nextToken());
                result.name = st.nextToken();
                // Optional trailing fields; h_state and maxBondOrder fall back to the common bond
                // order, so a line with common bond order 4 and neither field gives both the value
                // 4.
                if (st.hasMoreTokens()) {
                    result.h_state = Integer.parseInt(st.nextToken());
                } else {
                    result.h_state = result.commonBondOrder;
                }
                if (st.hasMoreTokens()) {
                    result.maxBondOrder = Integer.parseInt(st.nextToken());
                } else {
                    result.maxBondOrder = result.commonBondOrder;
                }
                // Charges come as a group of four; once the first is present all four must follow
                // or the whole line is rejected. Without them all four stay 0.
                if (st.hasMoreTokens()) {
                    result.commonCharge[0] = Integer.parseInt(st.nextToken());
                    result.commonCharge[1] = Integer.parseInt(st.nextToken());
                    result.commonCharge[2] = Integer.parseInt(st.nextToken());
                    result.commonCharge[3] = Integer.parseInt(st.nextToken());
                }
                return result;
            } catch (NoSuchElementException| NumberFormatException nsee) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * get Atomic number
     *
     * @param symbol atom's symbol
     * @return atomic number of symbol
     */
    public static int getAtomicNumber(String symbol) {
        // Lookup goes through the shared PeriodicTable instance.
        return PeriodicTable.getInstance().getElement(symbol).number;
    }

    /**
     * get element
     *
     * @param number atomic number
     * @return element with atomic number equals number
     */
    public static Element getElement(int number) {
        return PeriodicTable.getInstance().getElement(number);
    }

    /**
     * get element
     *
     * @param symbol symbol of element
     * @return element with symbol equals symbol
     */
    public static Element getElement(String symbol) {
        return PeriodicTable.getInstance().getElement(symbol);
    }
    // </editor-fold>
}
