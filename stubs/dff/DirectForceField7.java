package dff;

/**
 * Stand-in for the host application of which this program is a part; only its name is used, as
 * the Preferences node of the chosen databases.
 */
public class DirectForceField7 {
	public static final String PRODUCT_NAME = "DirectForceField7";
}
