/*
 * Base for format readers: a subclass parses a molecule from an InputStream, and the shared
 * methods adapt files, strings and URLs to that call. Reading from a file also names the model
 * after the file. The static helpers turn a line of cell lengths and angles into a PBC, as
 * PDBReader does for CRYST1 lines.
 */
package mol.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import mol.MolecularModel;
import mol.PBC;

import tool.ErrorMessage;
import tool.StringTool;

public abstract class MoleculeReader {

	public abstract MolecularModel read(InputStream reader)
			throws ErrorMessage, IOException;

	public MolecularModel read(File file) throws ErrorMessage, IOException {
		// The stream is closed both on success and before either checked error is rethrown.
		FileInputStream reader = new FileInputStream(file);
		try {
			MolecularModel result = read(reader);
			reader.close();
			String name = file.getName();
			// Set after parsing, so the file-derived name replaces any name the format itself
			// supplied.
			name = StringTool.removeExtName(name);
			result.setName(name);
			return result;
		} catch (ErrorMessage error) {
			reader.close();
			throw error;
		} catch (IOException error) {
			reader.close();
			throw error;
		}
	}

	public MolecularModel parse(String buffer) throws ErrorMessage, IOException {
		// getBytes uses the platform default charset.
		ByteArrayInputStream reader = new ByteArrayInputStream(buffer.getBytes());
		return read(reader);
	}

	public MolecularModel read(URL url) throws ErrorMessage, IOException {
		return read(url.openStream());
	}

	public static PBC parsePBC(String line) {
		return parsePBC(line, "\\s+");
	}

	public static PBC parsePBC(String line, String reg) {
		line = line.trim();
		String tokens[] = line.split(reg);

		if (tokens.length < 3) {
			return null;
		}

		// Missing angles default to 90, so "10 12 15" gives {10, 12, 15, 90, 90, 90}.
		double result[] = new double[] { 0.0, 0.0, 0.0, 90.0, 90.0, 90.0 };

		int i;
		// The three lengths are required; a non-number among them throws NumberFormatException to
		// the caller.
		for (i = 0; i < 3; i++) {
			result[i] = Double.parseDouble(tokens[i]);
		}

		// Angles are optional: an unparsable token keeps 90, and tokens past the sixth, such as a
		// space group, are ignored.
		for (i = 3; i < tokens.length && i < result.length; i++) {
			try {
				result[i] = Double.parseDouble(tokens[i]);
			} catch (NumberFormatException error) {
			}
		}

		return new PBC(result);
	}

};
