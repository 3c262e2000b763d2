/*
 * Consumes the buffered input line by line to its end without keeping anything, closes the reader
 * and returns null.
 */
package mol.io;

import java.io.BufferedReader;
import java.io.IOException;

import mol.MolecularModel;

import tool.ErrorMessage;

public class GauGjfReader extends BufferedMoleculeReader {

	@Override
	public MolecularModel read(BufferedReader reader) throws ErrorMessage,
			IOException {
		String line;
		// read file body
		while ((line = reader.readLine()) != null) {
		}
		reader.close();
		return null;
	}
}
