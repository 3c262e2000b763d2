/*
 * Static text and file helpers for parsers and report writers: stripping trailing remarks,
 * handling file extensions, substituting placeholders, copying streams, splitting on whitespace or
 * fixed widths, and formatting aligned report lines. The methods keep no state and can be called
 * in any order, and several overloads delegate to one core version.
 */
package tool;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Pattern;

public class StringTool {



	/**
	 * Remark markers checked by the one-argument trimRemarks.
	 */
	public static final String[] defaultRemarks = new String[]{"!", "#", "//"};

	public static String trimRemarks(String value) {
	    return trimRemarks(value, defaultRemarks);
	}
	
	public static String trimRemarks(String value, String symbol) {
	    int i = value.indexOf(symbol);
	    if(i == -1){
	        return value;
	    }
	    return value.substring(0, i);
	}
	
	/**
	 * Cuts at the earliest occurrence of any marker. With none present, index stays at the full
	 * length and the whole string is returned. Example: "k 1.5 # x ! y" gives "k 1.5 ".
	 */
	public static String trimRemarks(String value, String[] symbols){
	    int index = value.length();
	    int j;
	    for(int i = 0; i < symbols.length; ++i){
	        j = value.indexOf(symbols[i]);
	        if(j != -1){
	            index = (index < j) ? index : j;
	        }
	    }
	    return value.substring(0, index);
	}
	/**
	 * tokens needs at least one element; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public static String join(String[] tokens, String sep){
		String result = tokens[0];
		for( int i = 1; i < tokens.length; ++i){
			result += sep + tokens[i];
		}
		return result;
	}

	public static String getExtName(File file) {
		return getExtName(file.getName());
	}

	/**
	 * Returns "" when there is no dot, when the dot is first (".cfg") or when it is last ("a.").
	 * Otherwise it returns the lowercased tail, so "Mol.PPF" gives "ppf".
	 */
	public static String getExtName(String name) {
		int i = name.lastIndexOf(".");
		if(i == -1 || i == 0 || i == name.length() - 1){
			return "";
		}
		return name.substring(i + 1).toLowerCase();
	}
	
	/**
	 * Unlike getExtName, this cuts at any last dot, so ".cfg" gives "" and "a." gives "a".
	 */
	public static String removeExtName(String name){
		int i = name.lastIndexOf(".");
		if(i != -1){
			return name.substring(0, i);
		}
		else{
			return name;
		}
	}

	/**
	 * The comparison uses the lowercased extension from getExtName. Examples: "a" with "dfi" gives
	 * "a.dfi", "a.txt" with "" gives "a", and "a.txt" with "dfi" gives "a.dfi".
	 */
	public static File setExtName(File file, String newExt) {
		String name = file.getName();
		String extName = getExtName(file);
		if (!extName.equals(newExt)) {
			if(extName.equals("")){
				name += "." + newExt;
			}
			else if(newExt.equals("")){
				name = name.substring(0, name.length() - extName.length() - 1);
			}
			else{
				name = name.substring(0, name.length() - extName.length()) + newExt;
			}
		}
		return new File(file.getParentFile(), name);
	}

	public static String replace(String s, String pattern, String content) {
		// Searching resumes after the inserted content, so content that contains pattern is not
		// expanded again. Example: replace("aa", "a", "ba") gives "baba".
		for (int i = s.indexOf(pattern); i != -1; i = s.indexOf(pattern, i)) {
			s = s.substring(0, i) + content + s.substring(i + pattern.length());
			i += content.length();
		}
		return s;
	}

	/**
	 * Each key becomes the placeholder %key% and is replaced by its value's toString. Hashtable
	 * key order is unspecified, so a value that itself holds another placeholder may or may not be
	 * expanded.
	 */
	public static String replace(String pattern, Hashtable<String, Object> data) {
		String input = pattern;
		for (Iterator<String> keyIT = data.keySet().iterator(); keyIT.hasNext();) {
			String key = keyIT.next();
			input = replace(input, "%" + key + "%", data.get(key).toString());
		}
		return input;
	}

	/**
	 * Copies in 1024-byte chunks until read returns 0 or -1, and returns the byte count. Neither
	 * stream is closed.
	 */
	public static int dumpStream(InputStream input, OutputStream output) throws IOException {
		byte[] bytes = new byte[1024];
		int result = 0;
		int n = input.read(bytes);
		while (n > 0) {
			output.write(bytes, 0, n);
			result += n;
			n = input.read(bytes);
		}
		return result;
	}

	/**
	 * try-with-resources closes the writer even when the write fails. FileWriter uses the platform
	 * default charset.
	 */
	public static void dumpString(File dest, String content) throws IOException{
		try (FileWriter writer = new FileWriter(dest)) {
			dumpString(writer, content);
		}
	}
	
	public static void dumpString(Writer dest, String content) throws IOException{
		dest.write(content);
	}
	/**
	 * The wrapper is flushed so buffered characters reach dest. It is not closed, which leaves
	 * dest open for the caller.
	 */
	public static void dumpString(OutputStream dest, String content) throws IOException{
		OutputStreamWriter writer = new OutputStreamWriter(dest);
		dumpString(writer, content);
		writer.flush();
	}
	/**
	 * Drops the extension, then everything from the last underscore: "run_03.dfo" gives "run", and
	 * "a_b_c.x" gives "a_b".
	 */
	public static String getRootFileName(String name){
		name = removeExtName(name);
		int i = name.lastIndexOf("_");
		if(i >= 0){
			name = name.substring(0, i);
		}
		return name;
	}
	
	/**
	 * Leading whitespace yields an empty first token, so " a b" gives ["", "a", "b"].
	 * Pattern.split drops trailing empty tokens.
	 */
	public static String[] split(String line){
		Pattern p = Pattern.compile("\\s+");
		return p.split(line);
	}
	public static String[] split(String line, int n){
		
		// The chunk count is rounded up. An empty line still gets one chunk, because (-1)/n
		// truncates to 0. Example: length 10 with n 4 gives 3 chunks, [0,4), [4,8) and [8,10).
		String[] result = new String[(line.length()-1)/n + 1];
		int i0, i1;			
		for( int i = 0; i < result.length-1; ++i){
			i0 = i * n;
			i1 = i0 + n;
			assert(i1 < line.length());
			result[i] = line.substring(i0, i1);
		}
		// The last chunk takes whatever remains, which may be shorter than n.
		int i = result.length - 1;
		result[i] = line.substring(i*n);
		return result;
	}

	/**
	 * Writes a fixed banner followed by two blank lines to the writer.
	 */
	public static void copyright(Writer writer) throws IOException{
		
	    String copyright = "********************************************************************************\n"
	        + "*                                                                              *\n"
	        + "*                           DIRECT FORCE FIELD - JOB                           *\n"
	        + "*                                                                              *\n"
	        + "*                                 Version 7.0                                  *\n"
	        + "*                                 October 2007                                 *\n"
	        + "*                                                                              *\n"
	        + "*                        BUILD AT Apr 27 2009 21:55:36                         *\n"
	        + "*                 COPYRIGHT (c) 2001-2007 SAMPLE SOFTWARE LTD.                 *\n"
	        + "*                             ALL RIGHTS RESERVED.                             *\n"
	        + "*                        Building: Apr 27 2009 21:55:36                        *\n"
	        + "*                                                                              *\n"
	        + "********************************************************************************\n\n\n";
	    writer.write(copyright);
	}

	/**
	 * Pads the key plus one space with dots up to 32 characters, then adds a space, the value and
	 * a newline, so "Energy" gets 25 dots. Keys of 31 or more characters get no dots.
	 */
	public static String pairLine(String key, Object value){
		String result = key + " ";
		while(result.length() < 32)
			result += ".";
		result += " " + value + "\n";
		return result;
	}
	public static String title(String text){
		return text + "\n";
	}
}
