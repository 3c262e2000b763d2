/*
 * Copies one file's bytes to another and reports whether the copy was done.
 */
package tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool {
	public static boolean copyFile(File src, File dest, boolean overwrite)
			throws IOException {
		// An existing regular file at dest blocks the copy with false unless overwrite is true.
		if (dest.isFile() && !overwrite) {
			return false;
		}

		try (FileInputStream input = new FileInputStream(src);
				FileOutputStream output = new FileOutputStream(dest)) {
			StringTool.dumpStream(input, output);
		}
		
		return true;
	}
}
