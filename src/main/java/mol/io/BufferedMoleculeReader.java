/*
 * Adapts every input form (stream, Reader, File or String) into a BufferedReader and passes it to
 * the abstract read(BufferedReader), so a format subclass implements only that one method. The
 * File variant also names the resulting model after the file using StringTool.removeExtName. It
 * closes its FileReader whether parsing succeeds or throws ErrorMessage or IOException.
 */
package mol.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import mol.MolecularModel;

import tool.ErrorMessage;
import tool.StringTool;

public abstract class BufferedMoleculeReader extends MoleculeReader {

	/**
	 * Format-specific parser that every other read and parse overload here ends up calling.
	 */
	public abstract MolecularModel read(BufferedReader reader)
			throws ErrorMessage, IOException;

	@Override
	public MolecularModel read(InputStream input) throws ErrorMessage,
			IOException {
		InputStreamReader reader = new InputStreamReader(input);
		BufferedReader buffer = new BufferedReader(reader);
		return read(buffer);
	}

	public MolecularModel read(Reader reader) throws ErrorMessage, IOException {
		BufferedReader buffer = new BufferedReader(reader);
		return read(buffer);
	}

	@Override
	public MolecularModel read(File aFile) throws ErrorMessage, IOException {
		FileReader reader = new FileReader(aFile);
		try {
			MolecularModel mol = read(reader);
			reader.close();
			String name = aFile.getName();
			name = StringTool.removeExtName(name);
			mol.setName(name);
			return mol;
		} catch (ErrorMessage message) {
			reader.close();
			throw message;
		} catch (IOException error) {
			reader.close();
			throw error;
		}
	}

	@Override
	public MolecularModel parse(String buffer) throws ErrorMessage, IOException {
		StringReader stringReader = new StringReader(buffer);
		return read(stringReader);
	}

}
