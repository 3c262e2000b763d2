package res;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 *  Singleton class for loading 'resources' like icons or really any
 *  file in the jar-file.
 */
public class ResourceManager {

    /**
     * Each instance keeps its own icon cache. The prefix is joined to names with no separator, so
     * it needs a trailing slash: "/res/" and "open" give "/res/open.gif".
     */
    private ResourceManager(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public static ResourceManager getInstance() {
        return singleton;
    }

    /**
     *  If your folder of files isn't the default then set it up to be the new default.
     */
    public static void resetPath(String path) {
        // This replaces the shared instance rather than changing it, so icons cached by the old
        // instance are dropped.
        singleton = new ResourceManager(path);
    }

    public Icon getIcon(String name, int size) {
        // The size is appended with no separator: ("open", 16) looks up "open16".
        return getIcon(name + Integer.toString(size));
    }

    public Icon getIcon(String name) {
        if (icons.get(name) == null) {
            String filename = resourceURL + name + ".gif";

            URL url = getClass().getResource(filename);

            // A missing resource is not cached, so every later call for that name searches again
            // and returns null.
            if (url == null) {
                return null;
            }

            Icon result = new ImageIcon(url);

            icons.put(name, result);
        }

        return icons.get(name);
    }

    /*
     *   Get image from a local file; it must be named 'name'.gif
     */
    public Image getImage(String name) {
        // The cast holds because getIcon only ever stores ImageIcon instances.
        ImageIcon img = (ImageIcon) getIcon(name);
        if (img != null) {
            return img.getImage();
        } else {
            return null;
        }
    }

    public void clearIcons() {
        icons.clear();
    }

    public InputStream openStream(String url) throws IOException {
        URL template = getClass().getResource(url);
        if (template == null) {
            throw new FileNotFoundException(url);
        }
        return template.openStream();
    }

    public BufferedReader openBuffer(String url) throws IOException {
        return new BufferedReader(new InputStreamReader(openStream(url)));
    }

    public String readText(String url) throws IOException {
        BufferedReader buffer = openBuffer(url);
        String result = "";
        String line;
        while ((line = buffer.readLine()) != null) {
            // Every line gets "\n", so non-empty text always ends with a newline whatever its
            // original line endings were.
            result += line + "\n";
        }
        buffer.close();

        return result;
    }

    static private ResourceManager  singleton  =  new ResourceManager("/res/");

    // Collection of Icon already loaded (so we don't have to reload everytime)
    private Hashtable<String, Icon>  icons  =  new Hashtable<String, Icon>();

    // Resource folder prefix prepended to icon names
    private String  resourceURL;
    }
