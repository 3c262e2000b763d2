/*
 * Static Swing helpers that place windows, walk up the component tree to a dialog, frame or
 * window, and build modal dialogs owned by the nearest such ancestor.
 */
package tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class WindowsTool{
    

    /**
     * Sizes are clamped to the screen so that a larger window is placed at the top-left rather
     * than off-screen; the clamp changes only the position. Example: a 400x200 window on a
     * 1920x1080 screen goes to (760, 440).
     */
    public static void centerWindow(java.awt.Window c){
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension cSize = c.getSize();
        if(cSize.height > screenSize.height)
        	cSize.height = screenSize.height;
        if(cSize.width > screenSize.width)
        	cSize.width = screenSize.width;
        c.setLocation((screenSize.width-cSize.width)/2,
                (screenSize.height - cSize.height)/2);
    }
    /**
     * Centers over the owner's bounds instead of the screen by adding the owner's x and y offsets.
     */
    public static void centerWindow(javax.swing.JDialog c, Component owner){
        Dimension screenSize = owner.getSize();
        Dimension cSize = c.getSize();
        if(cSize.height > screenSize.height)
        	cSize.height = screenSize.height;
        if(cSize.width > screenSize.width)
        	cSize.width = screenSize.width;
        c.setLocation((screenSize.width-cSize.width)/2 + owner.getX(),
                (screenSize.height - cSize.height)/2 + owner.getY());
    }
    /**
     * Starts from comp's parent, so comp itself is never returned. Returns null when no JDialog
     * encloses comp.
     */
    public static JDialog findParentDialog(Component comp){
    	Container c = comp.getParent();
    	while(c != null && !(c instanceof JDialog)){
    		c = c.getParent();
    	}
    	return (JDialog)c;
    }
    public static JDialog createDialogWithOwner(Component owner){
        return createDialogWithOwner(owner, "");
    }
    /**
     * Climbs to the nearest JDialog or JFrame and makes a modal dialog owned by it. With no such
     * ancestor, or a null owner, an ownerless modal dialog is built.
     */
    public static JDialog createDialogWithOwner(Component owner, String title){
    	
        while(owner != null){
        	if(owner instanceof JDialog){
        		return new JDialog((JDialog)owner, title, true);
        	}
        	else if(owner instanceof JFrame){
        		return new JDialog((JFrame)owner, title, true);
        	}
        	else{
        		owner = owner.getParent();
        	}
        }
        JDialog result = new JDialog();
        result.setModal(true);
        result.setTitle(title);
        return result;
    }
    /**
     * Disposes the nearest Window, comp itself included. Returns false when comp is not inside
     * one.
     */
    public static boolean closeWindow(Component comp){
    	while(comp != null){
    		if(comp instanceof Window){
    			Window win = (Window)comp;
    			win.dispose();
    			return true;
    		}
    		else{
    			comp = comp.getParent();
    		}
    	}
    	return false;
    }
    public static Window findParentWindow(Component comp){
    	while(comp != null){
    		if(comp instanceof Window){
    			return (Window)comp;
    		}
    		comp = comp.getParent();
    	}
    	return null;
    }
    /**
     * The dialog is modal, so setVisible blocks until it closes. The result is true however the
     * dialog was closed.
     */
    public static boolean showDialog(javax.swing.JPanel panel, java.awt.Component owner, String title, boolean showCancel)
    {
    	JDialog dlg = createDialogWithOwner(owner, title);
    	dlg.add(panel, BorderLayout.SOUTH);
    	dlg.pack();
    	dlg.setVisible(true);
        return true;
    }

}
