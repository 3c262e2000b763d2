package ff;

/**
 * The interface <code>CombineFunction</code> combines
 * two sets of force field parameters into one.
 */
public interface CombineFunction{

	/**
	 * Combine two set of parameters into a new one such that
	 * the force after combining is the sum of the forces before combining.
	 * It is a pure numerical operation.
	 * @param i first parameter specifications
	 * @param j second parameter specifications 
	 * @return another parameter specs if the term is combined,
	 * <code>null</code> otherwise
	 */
	public ForceFieldItem combine(ForceFieldItem i, ForceFieldItem j);

}
