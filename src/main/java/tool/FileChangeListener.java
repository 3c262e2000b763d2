/*
 * Callback receiving batches of files to add, remove or refresh.
 */
package tool;

import java.io.File;

public interface FileChangeListener {
	void addFiles(File[] files);
	void removeFiles(File[] files);
	void refreshFiles(File[] files);
}
