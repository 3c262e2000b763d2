/*
 * Talks to a remote force-field store over HTTP POST. Each method appends a script name to the
 * base URL, posts a table of form fields (mostly with the stored credentials) and reads the
 * plain-text reply line by line. Reads turn the reply into entries via parseEntry, version
 * numbers, type names, equivalence-table entries or force-field items, while writes send the same
 * objects as newline-joined text. uploadForceField first creates a database when given id 0, then
 * sends the equivalence table and then the parameters under that id. The later helpers share
 * _post, which adds the credentials and turns any reply line starting "#Error " into an
 * ErrorMessage.
 */
package dorreto;

import ff.EquivalenceTableEntry;
import ff.ForceField;
import ff.ForceFieldItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import tool.ErrorMessage;
import tool.NetResource;
import tool.StringTool;

public class WebForceFieldDatabase
    extends AbstractForceFieldDatabase {

  /**
   * Base address for every request; each script path starts with "/", so a trailing slash here
   * would produce a double slash in the request URL.
   */
  private URL _url;

  /**
   * Set once in the constructor and sent as form fields with most requests.
   */
  private String _username, _password;

  public WebForceFieldDatabase(URL url) {
    this._url = url;
    // Credentials come from system properties, with built-in defaults used when the properties are
    // unset.
    this._username = System.getProperty("dorreto.web.username", "dff7");
    this._password = System.getProperty("dorreto.web.password", "YOUR_PASSWORD");
  }

  /**
   * Answers null without contacting the server.
   */
  public String getComment(int id) throws ErrorMessage, IOException {
    return null;
  }

  /**
   * Posts the id with credentials to get_entry.php and returns the first reply line that
   * parseEntry accepts, or null when none parses, including for an empty reply.
   */
  public DatabaseEntry getEntry(int id) throws IOException, ErrorMessage {
    String url = this._url.toString();
    url += ("/get_entry.php");
    Hashtable<String, String> data = new Hashtable<String, String> ();
    data.put("username", this._username);
    data.put("password", this._password);
    data.put("id", Integer.toString(id));
    String content = NetResource.getPostContent(url, data);
    StringReader reader = new StringReader(content);
    BufferedReader buffer = new BufferedReader(reader);
    String line;
    DatabaseEntry result = null;
    while ( (line = buffer.readLine()) != null) {
      // Remarks are stripped first, so comment-only lines become empty and are skipped.
      line = StringTool.trimRemarks(line, StringTool.defaultRemarks);
      if (line.length() > 0) {
        result = parseEntry(line);
        if (result != null) {
          break;
        }
      }
    }
    buffer.close();
    reader.close();
    return result;
  }

  /**
   * Each missing item's toString is followed by ";", so items A and B give "A;B;". This is posted
   * with id and version but without credentials, and the whole reply is parsed by ForceField.read
   * and copied into a new list.
   */
  public ArrayList<ForceFieldItem> getForceField(int id, int version,
                                                 Iterator<ForceFieldItem> missingItems) throws IOException,
      ErrorMessage {
    String allatoms = "";
    Iterator<ForceFieldItem> it = missingItems;
    while (it.hasNext()) {
      allatoms += it.next().toString();
      allatoms += ";";
    }
    String url = this._url.toString();
    url += ("/listppf.php");
    Hashtable<String, String> param = new Hashtable<String, String> ();
    param.put("id", Integer.toString(id));
    param.put("version", Integer.toString(version));
    param.put("item", allatoms);
    String content = NetResource.getPostContent(url, param);
    StringReader reader = new StringReader(content);
    ForceField ppf = ForceField.read(reader);
    reader.close();
    ArrayList<ForceFieldItem> result = new ArrayList<ForceFieldItem> ();
    result.addAll(ppf);
    return result;
  }

  /**
   * Returns the largest long value without contacting the server.
   */
  public long getLastModificationTime() {
    return Long.MAX_VALUE;
  }

  /**
   * Unparseable reply lines are dropped silently, so the result may be empty but is never null.
   */
  public ArrayList<DatabaseEntry> listForceFields(String type)
      throws IOException, ErrorMessage {
    String url = this._url.toString();
    url += ("/listff.php");
    Hashtable<String, String> data = new Hashtable<String, String> ();
    data.put("username", this._username);
    data.put("password", this._password);
    // A null type throws NullPointerException, because Hashtable refuses null values.
    data.put("type", type);
    String content = NetResource.getPostContent(url, data);
    StringReader reader = new StringReader(content);
    BufferedReader buffer = new BufferedReader(reader);
    String line;
    ArrayList<DatabaseEntry> array = new ArrayList<DatabaseEntry> ();
    while ( (line = buffer.readLine()) != null) {
      line = StringTool.trimRemarks(line, StringTool.defaultRemarks);
      if (line.length() > 0) {
        DatabaseEntry e = parseEntry(line);
        if (e != null) {
          array.add(e);
        }
      }
    }
    buffer.close();
    reader.close();
    return array;
  }

  /**
   * The id travels in the query string while the credentials travel in the POST body.
   */
  public int[] listVersions(int id) throws ErrorMessage, IOException {
    String url = this._url.toString();
    url += ("/listversion.php?id=" + Integer.toString(id));
    Hashtable<String, String> data = new Hashtable<String, String> ();
    data.put("username", this._username);
    data.put("password", this._password);
    String content = NetResource.getPostContent(url, data);
    // Each line that trims to an integer becomes a version and the others are skipped, so "
    // 3\n#x\n5" yields {3, 5}.
    String[] lines = content.split("\n");
    ArrayList<Integer> result = new ArrayList<Integer> ();
    for (int i = 0; i < lines.length; i++) {
      try {
        int ver = Integer.parseInt(lines[i].trim());
        result.add(ver);

      }
      catch (NumberFormatException e) {
      }
    }
    // Unboxes into a primitive array, keeping reply order.
    int[] rr = new int[result.size()];
    for (int i = 0; i < result.size(); i++) {
      rr[i] = result.get(i);
    }
    return rr;
  }

  /**
   * The file goes up Base64-encoded; the reply is the new reference id.
   */
  public int uploadReference(File fileRef) throws IOException,
      ErrorMessage {
    Hashtable<String, String> data = new Hashtable<String, String> ();
    data.put("name", fileRef.getName());
    // The whole file is read into memory before encoding.
    data.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(fileRef.toPath())));
    // A reply that does not trim to an integer throws NumberFormatException rather than
    // ErrorMessage.
    return Integer.parseInt(this._post("/uploadref.php", data).trim());
  }

  /**
   * Unlike the other reads, a network failure is shown through ErrorMessage.show and the method
   * returns null, so callers must handle null.
   */
  public String[] getAvailableTypes() {
    try {
      String url = this._url.toString();
      url += ("/listtype.php");
      Hashtable<String, String> data = new Hashtable<String, String> ();
      data.put("username", this._username);
      data.put("password", this._password);
      String content = tool.NetResource.getPostContent(url, data);
      String[] lines = content.split("\n");
      ArrayList<String> result = new ArrayList<String> ();
      for (int i = 0; i < lines.length; i++) {
        lines[i] = StringTool.trimRemarks(lines[i], StringTool.defaultRemarks);
        if (lines[i] != null && !lines[i].isEmpty()) {
          result.add(lines[i]);
        }
      }
      return result.toArray(new String[0]);
    }
    catch (IOException error) {
      ErrorMessage.show(error);
      return null;
    }
  }

  public boolean isReadOnly() {
    return false;
  }

  /**
   * Always true, because isReadOnly returns false.
   */
  public boolean isInsertable() {
    return !this.isReadOnly();
  }

  /**
   * Names are joined with ";" as in getForceField and posted without credentials. Each nonblank
   * reply line becomes an EquivalenceTableEntry, whose constructor does the parsing.
   */
  public ArrayList<EquivalenceTableEntry> getEquivalenceTable(int id,
      int version,
      Iterator<String> missingItems) throws IOException, ErrorMessage {
    String allatoms = "";
    Iterator<String> it = missingItems;
    while (it.hasNext()) {
      allatoms += it.next();
      allatoms += ";";
    }
    String url = this._url.toString();
    url += ("/listeqt.php");
    Hashtable<String, String> param = new Hashtable<String, String> ();
    param.put("id", Integer.toString(id));
    param.put("atoms", allatoms);
    param.put("version", Integer.toString(version));
    String content = NetResource.getPostContent(url, param);
    StringReader reader = new StringReader(content);
    BufferedReader buffer = new BufferedReader(reader);
    ArrayList<EquivalenceTableEntry> result = new ArrayList<EquivalenceTableEntry> ();
    String line;
    while ( (line = buffer.readLine()) != null) {
      line = StringTool.trimRemarks(line);
      if (line.isEmpty()) {
        continue;
      }
      EquivalenceTableEntry entry = new EquivalenceTableEntry(line);
      result.add(entry);
    }
    buffer.close();
    return result;
  }

  /**
   * Reads "id:name:version:type:x:y:date[:note]". Fields 4 and 5 are ignored, and the split limit
   * of 8 keeps any colons in the note inside the last token. Fewer than seven fields, a
   * non-integer id or version, or a bad date give null instead of an exception. For example,
   * "12:foo::bio:a:b::first" gives id 12, name "foo", version 1000, type "bio", lat unset and note
   * "first".
   */
  static DatabaseEntry parseEntry(String line) {
    String[] tokens = line.split(":", 8);
    if (tokens.length < 7) {
      return null;
    }
    try {
      DatabaseEntry entry = new DatabaseEntry();
      entry.id = Integer.parseInt(tokens[0].trim());
      entry.name = tokens[1].trim();
      tokens[2] = tokens[2].trim();
      // A blank version field defaults to 1000.
      if (tokens[2].isEmpty()) {
        entry.version = 1000;
      }
      else {
        entry.version = Integer.parseInt(tokens[2]);
      }
      entry.type = tokens[3].trim();
      // The date is either Y-M-D or Y-M-D-h-m-s and is converted to epoch milliseconds in the
      // default time zone. A blank date leaves lat unchanged.
      String t = tokens[6].trim();
      if (!t.isEmpty()) {
        String[] tt = t.split("-");
        if (tt.length == 3) {
          // The Date constructor takes the year as years since 1900 and months from 0, hence the
          // subtractions.
          entry.lat = new java.util.Date(Integer.parseInt(tt[0]) - 1900,
                                         Integer.parseInt(tt[1]) - 1,
                                         Integer.parseInt(tt[2])).
              getTime();
        }
        else if (tt.length == 6) {
          // Same year and month offsets as above, plus hour, minute and second.
          entry.lat = new java.util.Date(Integer.parseInt(tt[0]) - 1900,
                                         Integer.parseInt(tt[1]) - 1,
                                         Integer.parseInt(tt[2]),
                                         Integer.parseInt(tt[3]),
                                         Integer.parseInt(tt[4]),
                                         Integer.parseInt(tt[5])).
              getTime();
        }
        else {
          // Caught below, so a wrong number of date parts only makes the line unparseable.
          throw new ErrorMessage("Error Date Format");
        }
      }
      // tokens.length is 7 or 8 at this point.
      if (tokens.length >= 8) {
        entry.note = tokens[7].trim();
      }
      else {
        entry.note = "";
      }
      return entry;
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Order matters: an id of 0 first creates the database, and the new id is used for both uploads
   * and returned. If the equivalence-table upload throws, the parameters are never sent.
   */
  public int uploadForceField(int id, int version, int refID, String name,
                              Collection<EquivalenceTableEntry> eqt,
                              Collection<ForceFieldItem> ppf, String type) throws
      IOException, ErrorMessage {
    if (id == 0) {
      id = this._createDatabase(name, type);
    }
    this._uploadEQT(id, version, refID, eqt);
    this._uploadPPF(id, version, refID, ppf);
    return id;
  }

  /**
   * Returns the first nonblank reply line that parses as an integer. If none does, the whole reply
   * becomes the error message.
   */
  private int _createDatabase(String name, String type) throws IOException,
      ErrorMessage {
    String url = this._url.toString();
    url += ("/createdb.php");
    Hashtable<String, String> data = new Hashtable<String, String> ();
    data.put("username", this._username);
    data.put("password", this._password);
    data.put("dbname", name);
    data.put("dbtype", type);
    String content = NetResource.getPostContent(url, data);
    StringReader reader = new StringReader(content);
    BufferedReader buffer = new BufferedReader(reader);
    String line;
    while ( (line = buffer.readLine()) != null) {
      line = StringTool.trimRemarks(line, StringTool.defaultRemarks);
      if (line.length() > 0) {
        try {
          return Integer.parseInt(line.trim());
        }
        catch (NumberFormatException e) {
          continue;
        }
      }
    }
    // Reached only when no line gave an id.
    buffer.close();
    reader.close();
    throw new ErrorMessage(content);

  }

  /**
   * Sends each entry's toString on its own line. Reply lines are echoed to standard output, and
   * the first "#Error " line aborts with the full reply as the message, even after earlier lines
   * were printed.
   */
  private void _uploadEQT(int id, int version, int refid,
                          Collection<EquivalenceTableEntry> eqt) throws
      IOException,
      ErrorMessage {
    String url = this._url.toString();
    url += ("/uploadeqt.php");
    Hashtable<String, String> data = new Hashtable<String, String> ();
    data.put("username", this._username);
    data.put("password", this._password);
    data.put("id", Integer.toString(id));
    data.put("version", Integer.toString(version));
    data.put("reference", Integer.toString(refid));
    String eqtText = "";
    Iterator<EquivalenceTableEntry> i = eqt.iterator();
    while (i.hasNext()) {
      eqtText += i.next().toString();
      eqtText += "\n";
    }
    data.put("eqt", eqtText);
    String content = NetResource.getPostContent(url, data);
    StringReader reader = new StringReader(content);
    BufferedReader buffer = new BufferedReader(reader);
    String line;
    while ( (line = buffer.readLine()) != null) {
      if (line.startsWith("#Error ")) {
        throw new ErrorMessage(content);
      }
      System.out.println(line);
    }
    buffer.close();
    reader.close();
  }

  /**
   * Same exchange as _uploadEQT, but items go under "ppf" and the script is uploadppf.php.
   */
  private void _uploadPPF(int id, int version, int refid,
                          Collection<ForceFieldItem> ppf) throws IOException,
      ErrorMessage {
    String url = this._url.toString();
    url += ("/uploadppf.php");
    Hashtable<String, String> data = new Hashtable<String, String> ();
    data.put("username", this._username);
    data.put("password", this._password);
    data.put("id", Integer.toString(id));
    data.put("version", Integer.toString(version));
    data.put("reference", Integer.toString(refid));
    String ppfText = "";
    Iterator<ForceFieldItem> i = ppf.iterator();
    while (i.hasNext()) {
      ppfText += i.next().toString();
      ppfText += "\n";
    }
    data.put("ppf", ppfText);
    String content = NetResource.getPostContent(url, data);
    StringReader reader = new StringReader(content);
    BufferedReader buffer = new BufferedReader(reader);
    String line;
    while ( (line = buffer.readLine()) != null) {
      if (line.startsWith("#Error ")) {
        throw new ErrorMessage(content);
      }
      System.out.println(line);
    }
    buffer.close();
    reader.close();
  }

  public String toString() {
    // The URL doubles as the display name.
    return this._url.toString();
  }

  /**
   * The reply is the reference page itself.
   */
  public String collectReference(int[] refs) throws IOException, ErrorMessage {
    Hashtable<String, String> data = new Hashtable<String, String> ();
    data.put("refs", _join(refs));
    return this._post("/collectref.php", data);
  }

  public void removeDatabase(int[] ids) throws ErrorMessage, IOException {
    Hashtable<String, String> data = new Hashtable<String, String> ();
    data.put("id", _join(ids));
    // The reply is discarded, so only an "#Error " line signals failure.
    this._post("/removedb.php", data);
  }

  /** Ids sent as "1;2;". */
  private static String _join(int[] ids) {
    // An empty array yields "", and every id, including the last, gets a trailing ";".
    String result = "";
    for (int i = 0; i < ids.length; i++) {
      result += ids[i] + ";";
    }
    return result;
  }

  /**
   * Posts the credentials and fields to a script under the base URL; a reply line starting
   * "#Error " is thrown with the whole reply.
   */
  private String _post(String script, Hashtable<String, String> data) throws IOException,
      ErrorMessage {
    // Adds to the caller's table and overwrites any username or password already in it.
    data.put("username", this._username);
    data.put("password", this._password);
    String content = NetResource.getPostContent(this._url.toString() + script, data);
    // Every line is checked, not only the first, so an error reported after other output is still
    // caught.
    String[] lines = content.split("\n");
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].startsWith("#Error ")) {
        throw new ErrorMessage(content);
      }
    }
    return content;
  }

}
