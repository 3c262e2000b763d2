/*
 * Fetches text over HTTP. getContent reads a URL with GET, and getPostContent sends form-encoded
 * pairs by POST. Both build the whole response body into one string, line by line.
 */
package tool;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class NetResource {
	public static String getContent(String url) throws MalformedURLException,
			IOException {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}

		URL source = new URL(url);
		InputStream stream = new BufferedInputStream(source.openStream());

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream));
		String linesep = System.getProperty("line.separator");
		String line;
		String result = "";

		// Line breaks become the platform separator, and one is appended after the last line even
		// if the body had none.
		while ((line = reader.readLine()) != null) {
			result += line + linesep;
		}

		reader.close();
		stream.close();

		return result;
	}
	
	public static String getPostContent(String address, Hashtable<String, String> data) throws MalformedURLException, IOException {
		URL url = new URL(address);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn
				.setDoInput(true);

		OutputStream output = conn.getOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(output, "utf-8");
		
		// Each pair is written as key=value& with only the value URL-encoded, in the Hashtable's
		// unspecified key order, which leaves a trailing ampersand.
		for (Enumeration<String> en = data.keys(); en.hasMoreElements(); ) {
			String key = en.nextElement();
			String content = data.get(key);
			content = URLEncoder.encode(content, "utf-8");
			
			writer.write(key  + "=" + content + "&");
		}
		writer.flush();
		writer.close();
		output.close();

		String content = "";
		// The response is read only after the request body is closed; an error status of 400 or
		// above makes getInputStream throw IOException.
		InputStream  inp = conn.getInputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(inp));
		String line;
		while ((line = in.readLine()) != null) {
			content += line + "\n";
		}

		in.close();
		inp.close();
		
		return content;
	} 
}
