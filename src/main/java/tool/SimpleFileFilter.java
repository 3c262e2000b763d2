/*
 * Matches files by a lowercased extension list for Swing file choosers, and wraps open and save
 * dialogs that install the filter themselves. A filter is built once with its extensions and
 * label, and JFileChooser then calls accept and getDescription as it lists a folder. The select
 * methods default their start folder to the directories from Options, show one chooser, and return
 * the chosen File, or null on cancel. Saving forces a .ppf extension and asks before reusing a
 * base name that is already in the target folder. Shared filters for the program's file types are
 * kept as static constants.
 */
package tool;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import mol3d.Options;

public class SimpleFileFilter extends FileFilter{
    
    public SimpleFileFilter(String ext, String descr){
        this(new String[]{ext}, descr);
    }
    /**
     * Extensions are stored lowercased so accept can compare case-insensitively, while descr is
     * returned unchanged by getDescription.
     */
    public SimpleFileFilter(String[] exts, String descr){
        extensions = new String[exts.length];
        for(int i = exts.length-1; i >= 0;--i){
            extensions[i] = exts[i].toLowerCase();
        }
        description = descr;
    }
    /**
     * Directories are always accepted so the chooser can navigate into them.
     */
    public boolean accept(File f){	
        if(f.isDirectory()){
            return true;
        }
        String name = f.getName();
        for( int i = 0; i < extensions.length; i++ ){
        	
            // The extension is the text after the last dot. With no dot, lastIndexOf gives -1 and
            // the whole name is used, so a file named "txt" passes the txt filter. Example:
            // "Result.DFO" gives "dfo", which matches dfoFilter.
            String ext = name.substring( name.lastIndexOf(".")+1 ).toLowerCase();
            if(ext.equals(extensions[i])) {
                return true;
            }
        }
        return false;
    }
    
    public String getDescription(){
        return this.description;
    }
    
    /**
     * Returns the internal array, so changes to it alter what accept matches.
     */
    public String[] getExtensions(){
    	return extensions;
    }
    public File selectFileToSave(java.awt.Component owner){
        return selectFileToSave(owner, new File(Options.getSaveDirectory()), "Save");
    }
    public File selectFileToSave(java.awt.Component owner, String title){
        return selectFileToSave(owner, new File(Options.getSaveDirectory()), title);
    }
    
    /**
     * Whatever filter this is, the saved name gets ".ppf": "mol" becomes "mol.ppf", and "mol.PPF"
     * is kept as is. The loop body ends after one pass, because result is set to a non-null file
     * before the end of each pass.
     */
    public File selectFileToSave(java.awt.Component owner ,File startFolder, String title){
    	File result = null;
        while(result == null){
	        JFileChooser chooser = new JFileChooser(startFolder);
	        chooser.setDialogTitle(title);
	        chooser.setFileFilter(this);
	        if(chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION){
	            return null;
	        }
	        if(!StringTool.getExtName(chooser.getSelectedFile()).toLowerCase().equals("ppf")){
	            result = new File(chooser.getSelectedFile().getPath() + ".ppf");
	        }
	        else{
	        	result = new File(chooser.getSelectedFile().getPath());
	        }
	        // Names are compared with their extensions removed, so an existing "mol.txt" also
	        // triggers the overwrite prompt for "mol.ppf". A yes returns the file, and a no
	        // returns null rather than reopening the chooser.
	        File parent = result.getParentFile();
	        File[] files = parent.listFiles();
	        for(int i = 0; i < files.length; ++i){
	        	if(files[i].isFile()){
	            	if(StringTool.removeExtName(files[i].getName()).equals(StringTool.removeExtName(result.getName()))){
	                	if(ShowMessage.yes("The file is existed! Do you want to overwrite it?")){
	                		return result;
	                	}
	                	else
	                		return null;
	            	}
	        	}
	        }
        }
        return result;
    }
    public File selectFileToOpen(java.awt.Component owner){
        return selectFileToOpen(owner, new File(Options.getOpenDirectory()), "Open");
    }
    public File selectFileToOpen(java.awt.Component owner, String title){
        return selectFileToOpen(owner, new File(Options.getOpenDirectory()), title);
    }
    /**
     * Shows one open dialog from startFolder with this filter preselected, and returns the
     * selected file, or null if the user cancels or closes it.
     */
    public File selectFileToOpen(java.awt.Component owner, File startFolder, String title){
        JFileChooser chooser = new JFileChooser(startFolder);
        chooser.setDialogTitle(title);
        chooser.setFileFilter(this);
        if(chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION){
        	return chooser.getSelectedFile();
        }
        else{
            return null;
        }
    }
    private String[] extensions;
    private String description;
    /**
     * Shared instances, one per file type. gauoutFilter and gmsoutFilter both accept log and out.
     */
    public static final SimpleFileFilter dfiFilter = new SimpleFileFilter("dfi","Direct Force Field Input File(*.dfi)");
    public static final SimpleFileFilter dfoFilter = new SimpleFileFilter("dfo","Direct Force Field Output File(*.dfo)");
    public static final SimpleFileFilter ppfFilter = new SimpleFileFilter("ppf","Potentional Parameters(*.ppf)");
    public static final SimpleFileFilter eqtFilter = new SimpleFileFilter("eqt","Equvialence Table(*.eqt)");
    public static final SimpleFileFilter txtFilter = new SimpleFileFilter("txt","Text File(*.txt)");
    public static final SimpleFileFilter gauoutFilter = new SimpleFileFilter(new String[]{"gau", "gauout", "log", "out", "g03", "g98"}, "Gaussian output files(*.gau, *.gauout, *.log, *.out, *.txt, *.g03, *.g98)");
    public static final SimpleFileFilter gmsoutFilter = new SimpleFileFilter(new String[]{"gms", "gmsout", "log", "out"}, "GAMESS output files(*.gms, *.gmsout, *.log, *.out, *.txt)");
    public static final SimpleFileFilter qmdFilter = new SimpleFileFilter("qmd","Quantum data(*.qmd)");
    public static final SimpleFileFilter msdFilter = new SimpleFileFilter("msd","Model structure data (*.msd)");
    public static final SimpleFileFilter dffdbFilter = new SimpleFileFilter(new String[]{"dffdb"},"Direct Force Field Database(*.dffdb)");
    public static final SimpleFileFilter pdfFilter = new SimpleFileFilter("pdf","Adobe PDF File(*.pdf)");
    public static final SimpleFileFilter docFilter = new SimpleFileFilter("doc","MS Word Document(*.doc)");
    public static final SimpleFileFilter htmlFilter = new SimpleFileFilter(new String[]{"htm", "html"},"Hyper Text Marked Language(*.html, *.htm)");
}
