package ff;

/**
 * This interface generates cross-term parameters
 * for a force field.
 */
public interface CrossFunction{

	/**
	 * Generates new parameters cross-term
	 * by mixing value of the same type.
	 * Newly generated parameters are appended
	 * to the current parameters.
	 * @param ff source force field
	 * @param item readymade parameters
	 * @throws MissingForceFieldItem if a required item is missing
	 */
	public void cross(ForceField ff, ForceFieldItem item) throws MissingForceFieldItem;

}
