/*
 * Read-only HTML pane that listens to its own links and opens activated ones through
 * BrowserControl. Links under a local-database prefix are first rewritten to a reference file
 * found on disk.
 */
package dorreto;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import tool.BrowserControl;
import tool.ShowMessage;

public class ReferencePane extends JEditorPane implements HyperlinkListener{
	public ReferencePane(){
		super();
		this.setContentType("text/html");
		this.setEditable(false);
		this.addHyperlinkListener(this);
	}
	public ReferencePane(String content){
		super();
		this.setContentType("text/html");
		this.setText(content);
		this.setEditable(false);
		this.addHyperlinkListener(this);
	}
	public ReferencePane(File file) throws IOException{
		super();
		this.setContentType("text/html");
		this.setPage(file.toURL());
		this.setEditable(false);
		this.addHyperlinkListener(this);
	}
	public void hyperlinkUpdate(HyperlinkEvent e) {
		try{
			String LOCAL_DB_TAG = "file:/localdb/";
			if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
				String url = e.getURL().toString().trim();
				// For "file:/localdb/<encoded path>/<id>", the part after the last slash is the
				// id, and the rest is URL-decoded into a file path.
				if(url.startsWith(LOCAL_DB_TAG)){
					url = url.substring(LOCAL_DB_TAG.length());
					int lastSlash = url.lastIndexOf("/");
					String id = url.substring(lastSlash+1);
					url = url.substring(0,lastSlash);
					url = URLDecoder.decode(url);

					// The first file beside that path whose name starts with "Ref.<id>." is
					// opened. If none matches, the decoded path itself is passed to the browser.
					File folder = new File(url).getParentFile();
					File[] files = folder.listFiles();
					for(int i=0;i<files.length;i++){
						if(files[i].getName().startsWith("Ref."+id+".")){
							url = files[i].toURI().toString();
							break;
						}
					}
				}
				BrowserControl.displayURL(url);
			}
		}catch(Exception error){
			ShowMessage.error(error);
		}
	}
}
