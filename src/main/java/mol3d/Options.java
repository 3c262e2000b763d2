package mol3d;

/**
 * Static view and folder settings shared by the windows of the program.
 */
public class Options {
	/** 0 draws lines, 1 draws CPK balls. */
	public static int viewStyle = 0;

	/** 0 none, 1 atom type, 2 partial charge, 3 formal charge, 4 atom name. */
	public static int labelOption = 0;

	private static String openDirectory = System.getProperty("user.dir");
	private static String saveDirectory = System.getProperty("user.dir");

	/**
	 * Returns the folder last set by setOpenDirectory.
	 */
	public static String getOpenDirectory() {
		return openDirectory;
	}

	/**
	 * A null folder is ignored, so the getter never returns null.
	 */
	public static void setOpenDirectory(String dir) {
		if (dir != null)
			openDirectory = dir;
	}

	public static String getSaveDirectory() {
		return saveDirectory;
	}
}
