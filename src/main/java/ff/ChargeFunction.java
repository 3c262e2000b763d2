package ff;

/**
 * Interface to add the charge values to the particular atoms.
 */
public interface ChargeFunction{

	/**
	 * Add the charge values to the particular atoms.
	 * @param atoms array of atom IDs
	 * @param i	additional information
	 * @param item specs descriptor of interaction site
	 * @param charges electric charge on an atom
	 */
	public void addCharge(int[] atoms, int i, ForceFieldItem item, double[] charges);

}
