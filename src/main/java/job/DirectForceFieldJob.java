package job;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import tool.ErrorMessage;

/**
 * Runs a script in the external force-field engine, <code>&lt;dff.root&gt;/bin/dffjob</code>,
 * which reads the script on its standard input and prints its results. The script's statements
 * are indented by four spaces; the job wraps them so that the engine prints ERROR_LINE and the
 * message on failure and END_LINE when done.
 */
public class DirectForceFieldJob {
	public static final String ERROR_LINE = "#DFF:ERROR";
	public static final String END_LINE = "#DFF:END";

	/** The engine's output, open after input. */
	protected BufferedReader reader = null;

	private File engine;

	/**
	 * Fails at once when dff.root is unset or holds no engine.
	 */
	public DirectForceFieldJob() throws IOException, ErrorMessage {
		String root = System.getProperty("dff.root");
		if (root == null)
			throw new ErrorMessage("The force-field engine is not set: start with -Ddff.root=<folder>");
		engine = new File(new File(root, "bin"), "dffjob");
		if (!engine.canExecute())
			throw new ErrorMessage("The force-field engine " + engine + " can not be started");
	}

	/**
	 * Starts the engine on the wrapped script; its output is then read through reader.
	 */
	public void input(String script) throws IOException, ErrorMessage {
		String wrapped = "import dffpy\n"
				+ "try:\n"
				+ script
				+ "except Exception as error:\n"
				+ "    print '" + ERROR_LINE + "', error\n"
				+ "print '" + END_LINE + "'\n";
		Process process;
		try {
			process = new ProcessBuilder(engine.getPath())
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		} catch (IOException error) {
			throw new ErrorMessage("The force-field engine can not be started: " + error.getMessage());
		}
		Writer writer = new OutputStreamWriter(process.getOutputStream());
		writer.write(wrapped);
		writer.close();
		reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}

	/**
	 * Runs the script and returns what the engine printed, without leading or trailing white space.
	 */
	public Object run(String script) throws IOException, ErrorMessage {
		input(script);
		StringBuilder result = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			checkError(line);
			if (isEnd(line)) break;
			result.append(line).append('\n');
		}
		reader.close();
		return result.toString().trim();
	}

	/**
	 * Throws the engine's message when the line is its error line.
	 */
	public void checkError(String line) throws ErrorMessage {
		if (line.startsWith(ERROR_LINE))
			throw new ErrorMessage(line.substring(ERROR_LINE.length()).trim());
	}

	public boolean isEnd(String line) {
		return line.trim().equals(END_LINE);
	}
}
