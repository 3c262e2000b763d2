/*
 * Base for format writers: a subclass writes a molecule to a Writer, and the shared methods send
 * that output to a file or return it as a String.
 */
package mol.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import mol.MolecularInterface;

import tool.ErrorMessage;

public abstract class MoleculeWriter{

	abstract public void write(Writer writer, MolecularInterface mol)
			throws ErrorMessage, IOException;

	public void write(File file, MolecularInterface mol) throws ErrorMessage,
			IOException {
		// FileWriter creates or overwrites the file, which is closed on success and before either
		// checked error is rethrown.
		FileWriter writer = new FileWriter(file);
		try {
			write(writer, mol);
			writer.close();
		} catch (ErrorMessage error) {
			writer.close();
			throw error;
		} catch (IOException error) {
			writer.close();
			throw error;
		}
	}
	
	public String format(MolecularInterface mol) throws ErrorMessage,
	IOException{
		Writer writer = new StringWriter();
		write(writer,mol);
		return writer.toString();
	}
};
