/*
 * Base class for writers that turn a molecule and force field into one or more output files.
 * Subclasses supply the file names, a validation check and a writer for each file index.
 * exportToFile calls them in a fixed order: get the names, run the check, complete the force field
 * for the molecule, then write each file. testExporter drives an exporter from arguments or file
 * dialogs.
 */
package ff.io;

import ff.ForceField;
import ff.ForceFieldManager;
import ff.ForceFieldWithEquivalenceTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;

import mol.MolecularModel;
import mol.io.DFFMsdReader;

import mol3d.Options;

import tool.ErrorMessage;
import tool.ShowMessage;
import tool.SimpleFileFilter;
import tool.StringTool;

abstract public class Exporter {
  abstract public ErrorMessage[] check(MolecularModel mol,
      ForceField ff, String targetFileName);
  
  abstract public String[] getOutputFileNames(MolecularModel mol,
      ForceField ff, String targetFolderName);
  
  abstract public void write(OutputStream out,
      MolecularModel mol, ForceField ff,
      String targetFolderName, int fileIndex)
      throws IOException, ErrorMessage;
  
  public void exportToFile(File folder, MolecularModel mol,
      ForceField ff, String targetFolderName,
      boolean overwritable)
          throws IOException, ErrorMessage {
    
    String[] names = getOutputFileNames(mol, ff,
        targetFolderName);
    // Only the first reported error is thrown; the rest are dropped.
    ErrorMessage[] errors = check(mol, ff, targetFolderName);
    if ((errors != null) && (errors.length > 0)) {
      throw errors[0];
    }
    // The force field is completed for this molecule before any file is opened, so a failure here
    // leaves no file created.
    ff.checkCoverage(mol);
    ff.makeup(mol);
    ff.addTerm(mol, ForceFieldManager.FF_ATYPE);
    ff.cross();
    
    for (int i = 0; i < names.length; ++i) {
      /*
       * Create the output file.
       */
      File file = new File(folder, names[i]);      
      // An existing file stops the export only when overwriting is not allowed. Files already
      // written earlier in the loop remain.
      if (file.isFile() && !overwritable) {
        throw new ErrorMessage("The file " + file + " is existed!");
      } else if (!file.getParentFile().isDirectory()) {
        file.getParentFile().mkdirs();
      }
      // Each stream is closed after its write, even when write throws.
      try (FileOutputStream stream = new FileOutputStream(file)) {
        // The index passed matches the position of the name in getOutputFileNames, so write must
        // produce files in that order.
        write(stream, mol, ff, targetFolderName, i);
      }
    }
  }
    
  /**
   * Returns 1 if either dialog is cancelled and 0 after a successful export.
   */
  static public int testExporter(String[] args, Exporter exporter) throws ErrorMessage, IOException {    
    File fileMSD;
    if (args.length > 0) {
      fileMSD = new File(args[0]);
    } else {
      JFileChooser chooser = new JFileChooser(
          Options.getOpenDirectory());
      chooser.setDialogTitle("Please choose an MSD file");
      chooser.setFileFilter(new SimpleFileFilter(
          "msd", "Molecular Structrue Data(*.msd)"));
      if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
          return 1;
      }
      fileMSD = chooser.getSelectedFile();
    }
    MolecularModel mol = DFFMsdReader.singleton.read(fileMSD);
    
    File filePPF;
    if (args.length > 1) {
      filePPF = new File(args[1]);
    } else {
      JFileChooser chooser = new JFileChooser(
          Options.getOpenDirectory());
      chooser.setDialogTitle("Please choose a PPF file");
      chooser.setFileFilter(new SimpleFileFilter(
          "ppf", "Force Field File(*.ppf)"));
      if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
          return 1;
      }
      filePPF = chooser.getSelectedFile();
    }
    ForceFieldWithEquivalenceTable ffet =
        ForceFieldWithEquivalenceTable.readWithEquivalenceTable(filePPF);
    ForceField ff = ffet.compose(mol);
    
    // The MSD file name without its extension becomes the base name for the outputs, written next
    // to the input file.
    String result = fileMSD.getName();
    result = StringTool.removeExtName(result);
    File folder = fileMSD.getParentFile();
    
    // Overwriting is disabled, so rerunning against existing outputs throws an ErrorMessage.
    exporter.exportToFile(folder, mol, ff, result, false);    
    ShowMessage.information("The result files were saved into " + folder);
    return 0;
  }
}
