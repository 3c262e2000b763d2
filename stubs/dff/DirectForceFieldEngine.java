package dff;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;

import dorreto.FragmentMaker;
import ff.ForceField;
import ff.ForceFieldItem;
import job.DirectForceFieldJob;
import mol.SmilesMaker;
import mol.StaticMolecule;
import mol.io.DFFMsdWriter;

/**
 * Stand-in for the external force-field engine (see stubs/dff-root/bin/dffjob). It reads the
 * wrapped script of a DirectForceFieldJob on its standard input. It answers make_fragments with
 * the project's own FragmentMaker; every other call gets the engine's error line, so that the
 * callers use the project's own rules.
 */
public class DirectForceFieldEngine {
	private static final String PARSE_FF = "dffpy.parse_ff(\"\"\"\n";

	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		StringBuilder script = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null)
			script.append(line).append('\n');
		PrintWriter out = new PrintWriter(System.out);
		String text = script.toString();
		int start = text.indexOf(PARSE_FF);
		try {
			if (start != -1 && text.contains("dffpy.make_fragments(")) {
				start += PARSE_FF.length();
				ForceField ff = ForceField.read(new StringReader(text.substring(start, text.indexOf("\"\"\"", start))));
				ArrayList<ForceFieldItem> fails = new ArrayList<ForceFieldItem>();
				StaticMolecule[] fragments = FragmentMaker.createFragments(ff, fails);
				out.println("There are " + fragments.length + " fragments");
				for (int i = 0; i < fragments.length; i++) {
					DFFMsdWriter.singleton.write(out, fragments[i]);
					out.println(">  <SMILES>");
					out.println(SmilesMaker.smiles(fragments[i]));
					out.println();
					out.println("$$$$");
				}
				out.println();
				if (fails.size() > 0) {
					out.println("Following items were failed in constructing fragments");
					for (int i = 0; i < fails.size(); i++)
						out.println(fails.get(i));
				} else {
					out.println("All Fragments were created");
				}
			} else {
				out.println(DirectForceFieldJob.ERROR_LINE + " this call is not available in the engine stand-in");
			}
		} catch (Exception error) {
			out.println(DirectForceFieldJob.ERROR_LINE + " " + error.getMessage());
		}
		out.println(DirectForceFieldJob.END_LINE);
		out.flush();
	}
}
