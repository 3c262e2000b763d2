/*
 * Serves each HTTP request by merging the form fields from the body with those from the query, the
 * query winning on the same name, and choosing the action from the last path segment. Requests are
 * answered one at a time under a lock on the server. Every reply has status 200, and any failure
 * becomes a single "#Error" line in the body.
 */
package webdb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ff.EquivalenceTableEntry;
import ff.ForceFieldItem;

/**
 * Stand-in for the web force-field database server that dorreto.WebForceFieldDatabase talks to.
 * It serves the PHP endpoints under any base path on a loopback port and keeps what is uploaded
 * in memory. Start it with: java -cp target/classes webdb.ForceFieldServer PORT
 */
public class ForceFieldServer {
	/** One database entry: its versions hold the equivalence table and the items. */
	private static class Entry {
		int id;
		String name, type, date = LocalDate.now().toString();
		TreeMap<Integer, TreeMap<String, EquivalenceTableEntry>> eqt = new TreeMap<>();
		TreeMap<Integer, TreeMap<ForceFieldItem, ForceFieldItem>> ppf = new TreeMap<>();

		/** The versions of either part, ascending. */
		TreeSet<Integer> versions() {
			TreeSet<Integer> result = new TreeSet<>(eqt.keySet());
			result.addAll(ppf.keySet());
			return result;
		}

		String line() {
			TreeSet<Integer> versions = versions();
			return id + ":" + name + ":" + (versions.isEmpty() ? "" : versions.last()) + ":" + type + ":-:-:" + date;
		}
	}

	private final TreeMap<Integer, Entry> entries = new TreeMap<>();
	private final HashMap<Integer, String> refNames = new HashMap<>();
	private final HashMap<Integer, byte[]> refContents = new HashMap<>();
	private HttpServer server;

	/** Starts on the loopback port given; 0 takes a free one. */
	public ForceFieldServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ForceFieldServer server = new ForceFieldServer(Integer.parseInt(args[0]));
		System.out.println("Serving on http://127.0.0.1:" + server.getPort() + "/<any path>");
	}

	private static Map<String, String> fields(String text) {
		HashMap<String, String> result = new HashMap<>();
		if (text == null) return result;
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) result.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return result;
	}

	private void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		Map<String, String> f = fields(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		f.putAll(fields(exchange.getRequestURI().getRawQuery()));
		String path = exchange.getRequestURI().getPath();
		String script = path.substring(path.lastIndexOf('/') + 1);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/'));
		byte[] reply;
		try {
			synchronized (this) {
				reply = answer(script, f, base);
			}
		} catch (Exception error) {
			reply = ("#Error " + error.getMessage() + "\n").getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private Entry entry(Map<String, String> f) {
		Entry e = entries.get(Integer.parseInt(f.get("id").trim()));
		if (e == null) throw new IllegalArgumentException("no database " + f.get("id"));
		return e;
	}

	private byte[] answer(String script, Map<String, String> f, String base) throws IOException {
		StringBuilder out = new StringBuilder();
		switch (script) {
		case "listtype.php":
			TreeSet<String> types = new TreeSet<>();
			for (Entry e : entries.values()) types.add(e.type);
			for (String t : types) out.append(t).append('\n');
			break;
		case "listff.php":
			for (Entry e : entries.values())
				if (f.get("type") == null || e.type.equals(f.get("type"))) out.append(e.line()).append('\n');
			break;
		case "get_entry.php":
			out.append(entry(f).line()).append('\n');
			break;
		case "listversion.php":
			for (int v : entry(f).versions()) out.append(v).append('\n');
			break;
		case "createdb.php": {
			Entry e = new Entry();
			e.id = entries.isEmpty() ? 1 : entries.lastKey() + 1;
			e.name = f.get("dbname");
			e.type = f.get("dbtype");
			entries.put(e.id, e);
			out.append(e.id).append('\n');
			break;
		}
		case "uploadeqt.php": {
			Entry e = entry(f);
			int version = Integer.parseInt(f.get("version"));
			TreeMap<String, EquivalenceTableEntry> table = e.eqt.computeIfAbsent(version, k -> new TreeMap<>());
			for (String line : f.get("eqt").split("\n")) {
				if (line.isBlank()) continue;
				EquivalenceTableEntry item = new EquivalenceTableEntry(line);
				item.version = version;
				table.put(item.getKey(), item);
			}
			out.append(table.size()).append(" atom types stored\n");
			break;
		}
		case "uploadppf.php": {
			Entry e = entry(f);
			int version = Integer.parseInt(f.get("version"));
			int reference = Integer.parseInt(f.get("reference"));
			TreeMap<ForceFieldItem, ForceFieldItem> table = e.ppf.computeIfAbsent(version, k -> new TreeMap<>());
			for (String line : f.get("ppf").split("\n")) {
				ForceFieldItem item = ForceFieldItem.parse(line);
				if (item == null) continue;
				item.version = version;
				if (reference > 0) item.tag += ":Ref" + reference;
				table.put(item, item);
			}
			out.append(table.size()).append(" items stored\n");
			break;
		}
		case "listeqt.php": {
			// the newest version not above the version asked, for each atom type asked
			Entry e = entry(f);
			for (String atom : f.get("atoms").split(";"))
				for (TreeMap<String, EquivalenceTableEntry> table : e.eqt.headMap(Integer.parseInt(f.get("version")), true).descendingMap().values())
					if (table.containsKey(atom)) {
						out.append(table.get(atom)).append('\n');
						break;
					}
			break;
		}
		case "listppf.php": {
			// the newest stored item not above the version asked, for each item asked
			Entry e = entry(f);
			out.append("#DFF:PPF\n#PROTOCOL = ").append(e.type).append('\n');
			for (String line : f.get("item").split(";")) {
				ForceFieldItem asked = ForceFieldItem.parse(line);
				if (asked == null) continue;
				for (TreeMap<ForceFieldItem, ForceFieldItem> table : e.ppf.headMap(Integer.parseInt(f.get("version")), true).descendingMap().values())
					if (table.containsKey(asked)) {
						out.append(table.get(asked)).append('\n');
						break;
					}
			}
			break;
		}
		case "removedb.php":
			for (String id : f.get("id").split(";"))
				if (!id.isBlank() && entries.remove(Integer.parseInt(id.trim())) == null)
					throw new IllegalArgumentException("no database " + id);
			out.append("removed\n");
			break;
		case "uploadref.php": {
			int id = refNames.size() + 1;
			refNames.put(id, f.get("name"));
			refContents.put(id, Base64.getDecoder().decode(f.get("content")));
			out.append(id).append('\n');
			break;
		}
		case "collectref.php":
			out.append("<html>\n<body>\n<h3>References</h3>\n<ul>\n");
			for (String id : f.get("refs").split(";"))
				if (!id.isBlank() && refNames.containsKey(Integer.parseInt(id.trim())))
					out.append("<li><a href=\"").append(base).append("/getref.php?id=").append(id.trim()).append("\">[")
							.append(id.trim()).append("] ").append(refNames.get(Integer.parseInt(id.trim()))).append("</a></li>\n");
			out.append("</ul>\n</body>\n</html>\n");
			break;
		case "getref.php": {
			byte[] content = refContents.get(Integer.parseInt(f.get("id").trim()));
			if (content == null) throw new IllegalArgumentException("no reference " + f.get("id"));
			return content;
		}
		default:
			throw new IllegalArgumentException("unknown script " + script);
		}
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}
}
