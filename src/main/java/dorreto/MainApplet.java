/*
 * A Swing applet that shows a molecule in a 3D pane and drives force-field parameter assignment
 * and export through its menus. Import loads a molecule, sets every atom type to "?", shows it,
 * and records an .msd file for it in msdModel. Assign Parameters starts a SwingWorker that joins
 * the database choice from dbMan with that file and asks CheckOutParameterPanel to compose a force
 * field. When the worker ends, processParameters either offers to build molecules for the missing
 * items, or, once the user accepts, copies the composed types and charges onto the shown atoms and
 * sets hasParameters, which List Parameters requires. The export items write the shown molecule
 * together with the current resultFF, and the View items set static Options fields and repaint.
 */
package dorreto;

import ff.EquivalenceTable;
import ff.ForceField;
import ff.ForceFieldItem;
import ff.ForceFieldManager;
import ff.ForceFieldType;
import ff.MissingForceFieldItem;
import ff.TypingStructure;
import ff.io.Exporter;
import ff.io.GromacsExporter;
import ff.io.LammpsExporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import mol.Atom;
import mol.MolecularInterface;
import mol.MolecularModel;
import mol.io.DFFMsdWriter;
import mol.io.MolFileManager;

import mol3d.MoleculePane;
import mol3d.Options;

import tool.BrowserControl;
import tool.ErrorMessage;
import tool.OKCancelPanel;
import tool.ShowMessage;
import tool.StringTool;
import tool.WindowsTool;

/**
 * Each menu getter builds its component on the first call and returns the same instance after
 * that, so getBarMenu builds the whole menu tree only once.
 */
public class MainApplet extends JApplet {
	/**
	 * Created by getMainPanel during init; the other methods use this field directly, so they rely
	 * on init having run first.
	 */
	private MoleculePane mainPanel = null;
	private JMenuBar menuBar = null;
	private JMenu menuModel = null;
	private JMenu menuForceField = null;
	private JMenu menuHelp = null;  //  @jve:decl-index=0:visual-constraint="168,8"
	private JMenuItem miImport = null;
	private JMenuItem miClose = null;
	private JMenuItem miExit = null;  //  @jve:decl-index=0:visual-constraint="168,140"
	private JMenuItem miDatabase = null;
	private JMenuItem miUpdate = null;
	private JMenuItem miAssignAtomTypes = null;
	private JMenuItem miGetParameters = null;
	private JMenuItem miListFF = null;
	private JMenuItem miAbout = null;
	private JMenuItem miHelp = null;  //  @jve:decl-index=0:visual-constraint="168,214"
	private JMenuItem miOpenFF = null;
	private JMenu mnuExport = null;
	private JMenu menuView = null;  //  @jve:decl-index=0:visual-constraint="168,20"
	private JMenu menuStyle = null;
	private JMenu menuLabel = null;
	private JCheckBoxMenuItem ckmiCPK = null;
    private JCheckBoxMenuItem ckmiName = null;
    private JCheckBoxMenuItem ckmiType = null;
    private JCheckBoxMenuItem ckmiCharge = null;
    private JCheckBoxMenuItem ckmiFmCharge = null;
    private JCheckBoxMenuItem ckmiClear = null;
	private JCheckBoxMenuItem ckmiLines = null;
	/**
	 * Makes Lines and CPK mutually exclusive, so exactly one style item is checked at any time.
	 */
	private ButtonGroup styleGroup = new ButtonGroup();  //  @jve:decl-index=0:
	/**
	 * Makes the five label items mutually exclusive; because Clear starts selected, one of them is
	 * always checked.
	 */
	private ButtonGroup labelGroup = new ButtonGroup();  //  @jve:decl-index=0:
	private JMenuItem miCenter = null;
	
	/**
	 * Owner window for the file choosers, the job bar and the parameter dialog; setFrame replaces
	 * this default frame.
	 */
	private JFrame frame = new JFrame();
	
	/**
	 * Kept for the life of the applet, so the database chosen in the setup dialog is what each
	 * later run collects.
	 */
	private DatabaseManagerPanel dbMan = new DatabaseManagerPanel();  //  @jve:decl-index=0:
	
	/**
	 * Set only by resetForceField, along with the table and reference below it.
	 */
	public ForceField returnedFF = null;
	public EquivalenceTable returnedEQT = null;
	/**
	 * The composed force field: written by the worker or by resetForceField, cleared when a run is
	 * declined or has missing items, and read by listing and export.
	 */
	public ForceField resultFF = null;
	/**
	 * Items that could not be found, with the ":!MISSING!" tag added by the worker; null when
	 * nothing is missing.
	 */
	public ForceField missingFF = null;
	public String reference = null;
	public boolean isApplication = false;
	
	/**
	 * True after a successful import and false after Close; Assign Parameters and Reset Center do
	 * nothing while it is false.
	 */
	private boolean hasModel = false;
	/**
	 * Set only when the user accepts a complete result; List Parameters returns without a dialog
	 * while it is false.
	 */
	private boolean hasParameters = false;

	/**
	 * A new bar is made for each run in doAssignParameters and closed in the worker's done().
	 */
	private BackGroundJobBar jobMonitor;
	private Task_AssignParameters task;
	private String host = null; // web host
	/** The model as the last run typed and charged it. */
	private MolecularModel composedModel = null;

	/**
	 * One-element array holding the .msd file of the current model; the worker puts the whole
	 * array into its data table under "Models".
	 */
	private File [] msdModel = new File[1];
	
	public void setFrame( JFrame f ) { this.frame = f ; }
	
	public MainApplet() {
		super();
	}
	
	/**
	 * doInBackground writes resultFF, reference, composedModel or missingFF off the event thread,
	 * and done() then reads them through processParameters on the event thread, after the
	 * background work has finished.
	 */
	class Task_AssignParameters extends SwingWorker<Void, Void> {
        /*
         * Main task. Executed in background thread.
         */
		public Void doInBackground() {
				// The table holds the current database choice; the model file is added to it under
				// "Models".
				Hashtable<String, Object> data = dbMan.collect();
				data.put("Models", msdModel);
				// Results of an earlier run are dropped first.
				resultFF = null;
				missingFF = null;
			try {
				// The result array holds the force field at index 0, the reference text at index 1
				// and an array of models at index 2, of which only the first is kept.
				Object [] results = CheckOutParameterPanel.composeParametersToFF(data);
				resultFF = (ForceField) results[0];
				reference = (String) results[1];
				composedModel = ((MolecularModel []) results[2])[0];

			} catch ( MissingForceFieldItem missings ) {
				// The missing set takes its force-field type from the first selected database
				// entry, so that selection must hold at least one entry.
				DatabaseEntry [] entries = (DatabaseEntry []) data.get("SelectedForceField");
				String type = entries[0].type;
				missingFF = new ForceField(type);
					
				ForceFieldItem [] missingItems = missings.getMissingItems();
				for ( int i = 0; i < missingItems.length; i++ ) {
					missingItems[i].tag = ":!MISSING!";
					missingFF.add(missingItems[i]);
				}

			} catch ( Exception e ) {
				// The error is shown and both results stay null, so processParameters then changes
				// nothing and hasParameters stays false.
				ShowMessage.error(e);
			}
	   		return null;
	    }
	
        /*
         * Executed in event dispatching thread
         */
        public void done() {
			// A beep marks the end of the run, whatever its outcome.
			Toolkit.getDefaultToolkit().beep();
			jobMonitor.done("");
			try {
				// This runs on the event dispatch thread, where the dialogs and the repaint in
				// processParameters belong.
				processParameters();
			} catch ( IOException e ) {
				ShowMessage.error(e);
			}
        }
    }

	public void init() {
		// The user guide ships in the folder the program runs in.
		host = new File(System.getProperty("user.dir")).toURI().toString();
		// The menu bar is installed before the content pane, so getBarMenu builds every menu here.
		this.setJMenuBar(getBarMenu());
		JPanel panel = new JPanel();
		BorderLayout blContent = new BorderLayout();
		panel.setLayout(blContent);
		// getMainPanel creates mainPanel here, which every later menu action depends on.
		panel.add(getMainPanel(),BorderLayout.CENTER);
		setContentPane(panel);
		setSize(new Dimension(600,400));
		setVisible(true);
	}

	private JPanel getMainPanel() {
		if( mainPanel == null ) {
			mainPanel = new MoleculePane(800,600);
		}
		return mainPanel;
	}

	/**
	 * The menus appear left to right in the order they are added here: Model, Force Field, View,
	 * Help.
	 */
	private JMenuBar getBarMenu() {
		if( menuBar == null ) {
			menuBar = new JMenuBar();
			menuBar.add(getModelMenu());
			menuBar.add(getDataBaseMenu());
			menuBar.add(getMenuView());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	private JMenu getModelMenu() {
		if( menuModel == null ) {
			menuModel = new JMenu();
			menuModel.setText("Model");
			menuModel.add(getMiImport());
			menuModel.add(getMnuExport());
			menuModel.add(getMiCenter());
			menuModel.add(getMiClose());
		}
		return menuModel;
	}

	private JMenu getDataBaseMenu() {
		if( menuForceField == null ) {
			menuForceField = new JMenu();
			menuForceField.setText("Force Field");
			menuForceField.add(getMiSetup());
			menuForceField.add(getMiAssignParameters());
			menuForceField.add(getMiListFF());
		}
		return menuForceField;
	}

	private JMenu getHelpMenu() {
		if( menuHelp == null ) {
			menuHelp = new JMenu();
			menuHelp.setText("Help");
			menuHelp.add(getMiAbout());
			menuHelp.add(getMiHelp());
		}
		return menuHelp;
	}

	private JMenuItem getMiImport() {
		if( miImport == null ) {
			miImport = new JMenuItem("Import");
			miImport.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doOpen();
				}
			});
		}
		return miImport;
	}

	private JMenuItem getMiClose() {
		if( miClose == null ) {
			miClose = new JMenuItem("Close");
			miClose.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doClose();
				}
			});
		}
		return miClose;
	}

	private JMenuItem getMiExit() {
		if( miExit == null ) {
			miExit = new JMenuItem("Exit");
			miExit.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.exit(0);
				}
			});
		}
		return miExit;
	}

	private JMenuItem getMiSetup() {
		if( miDatabase == null ) {
			miDatabase = new JMenuItem("Database Setup");
			miDatabase.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doDataBaseManage();
				}
			});
		}
		return miDatabase;
	}

	private JMenuItem getMiUpdate() {
		if( miUpdate == null ) {
			miUpdate = new JMenuItem("Update");
			miUpdate.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ShowMessage.information("Update Database");
				}
			});
		}
		return miUpdate;
	}

	private JMenuItem getMiAssignParameters() {
		if( miGetParameters == null ) {
			miGetParameters = new JMenuItem("Assign Parameters");
			miGetParameters.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Without a loaded model, the click is ignored; the worker needs msdModel[0],
					// and processParameters copies onto the shown molecule.
					if ( hasModel )
						doAssignParameters();
				}
			});
		}
		return miGetParameters;
	}

	private JMenuItem getMiAssignAtomTypes() {
		if( miAssignAtomTypes == null ) {
			miAssignAtomTypes = new JMenuItem("Assign Atom Types");
			miAssignAtomTypes.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doAssignAtomTypes();
				}
			});
		}
		return miAssignAtomTypes;
	}

	private JMenuItem getMiListFF() {
		if( miListFF == null ) {
			miListFF = new JMenuItem("List Parameters");
			miListFF.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doListForceField();
				}
			});
		}
		return miListFF;
	}

	private JMenuItem getMiOpenFF() {
		if( miOpenFF == null ) {
			miOpenFF = new JMenuItem("Open/Assign");
			miOpenFF.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return miOpenFF;
	}


	private JMenuItem getMiAbout() {
		if( miAbout == null ) {
			miAbout = new JMenuItem("About");
			miAbout.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String msg = "DorreTo 0.1 (beta-testing)\nBuilt on 2008.09.26\n";
					ShowMessage.information(msg);
				}
			});
		}
		return miAbout;
	}

	private JMenuItem getMiHelp() {
		if( miHelp == null ) {
			miHelp = new JMenuItem("User Guide");
			miHelp.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// host comes from File.toURI of the working directory, which ends in a slash
					// when that directory exists, so the relative path is appended directly.
					String url = host + "userguide/Index.html";
					System.out.println(url);
					BrowserControl.displayURL(url);
				}
			});
		}
		return miHelp;
	}

	/**
	 * A null molecule means nothing was loaded, and in that case the view, hasModel and msdModel
	 * all keep their previous state.
	 */
	public void doOpen() {
		try {
	    	MolecularModel molecule = MolFileManager.getInstance().loadAMolecule();

	    	if ( molecule != null ) {
				// reset all atom types to ?
				int nAtoms = molecule.countAtoms();
				
				// Clearing every type to "?" means the view carries no types until a run's result
				// is accepted and copied back.
				for ( int i = 0; i < nAtoms; i++ ) 
					molecule.getAtom(i).setType("?");

				mainPanel.setup(molecule);
				
				// Centering happens after setup, so it applies to the new molecule.
				mainPanel.centerView();

				hasModel = true;
				
				// It is set only when a molecule was actually loaded; a cancelled load leaves the
				// previous model and path in place.
				msdModel[0] = getModelFile( molecule );
	    	}
		} catch ( IOException error ) {
			ShowMessage.error( error );
		} catch ( ErrorMessage error ) {
			ShowMessage.error( error );
		}
	}

	/**
	 * The .msd file the task reads: the open directory plus the molecule name with ".msd", or,
	 * when no such file is there, as after an MDL import, a temporary one written from the model.
	 */
	static File getModelFile( MolecularModel molecule ) throws ErrorMessage, IOException {
		// For an open directory "/data" and a molecule named "benzene", the first candidate is
		// "/data/benzene.msd", which is used unchanged when it already exists.
		File file = new File( Options.getOpenDirectory() 
				+ File.separator + molecule.getName() + ".msd" );
		if ( !file.isFile() ) {
			// A fresh temporary directory is made for each call, so two models with the same name
			// never share a file.
			File folder = Files.createTempDirectory("dorreto").toFile();
			// deleteOnExit runs in reverse order of registration, so the file is removed before
			// its folder, and the folder is then empty when its own delete runs.
			folder.deleteOnExit();
			file = new File( folder, file.getName() );
			file.deleteOnExit();
			// Writing the model here ensures the task always has an .msd file to read, even for
			// formats that have none on disk.
			DFFMsdWriter.singleton.write( file, molecule );
		}
		return file;
	}

	/**
	 * Only the view and the two flags are reset; the result fields and msdModel keep their values,
	 * but the flags block assigning and listing until a new import.
	 */
	private void doClose() {
		mainPanel.cleanup();
		hasModel = false;
		hasParameters = false;
	}

	private void doDataBaseManage() {
		try {
			// OK keeps the choice in the preferences, which collect writes.
			if (OKCancelPanel.showDialog(dbMan, this, "Select a Database", "OK"))
				dbMan.collect();
		} catch (Exception error) {
			ShowMessage.error(error);
		}
	}

	private void doListForceField() { 
		// Until a complete result has been accepted, this returns without showing anything.
		if ( !hasParameters )  {
			return;
		}
		
		// The dialog lists resultFF together with the reference text from the same run.
		JDialog dlg = new ForceFieldDialog ( resultFF, reference, frame );
		dlg.setSize(500, 300);
		WindowsTool.centerWindow(dlg);
		dlg.setVisible(true);
	}

	
	private MoleculePane getModel() {
		return mainPanel;
	}

	private void doAssignAtomTypes() { 
		MoleculePane model = getModel();
        
		// The typing is applied to the molecule shown in the pane, not to composedModel.
		TypingStructure.singleton.assign(model.getMolecule());
	}

	/**
	 * There are three outcomes: missing items, a complete result, or neither after an error, in
	 * which case nothing is done.
	 */
	private void processParameters() throws IOException { 
		MoleculePane model = getModel();
		// Until this run's result is accepted, no parameters can be listed.
		hasParameters = false;
		
		if ( missingFF != null ) {
			
			// Dropping resultFF here means a later export or listing carries no force field from a
			// run with gaps.
			resultFF = null; 
			
			if ( ShowMessage.yes("Some parameters are missing. Do you want to build \n" +
								"molecules for parameterization?") ) {
				// The panel only shows missingFF, with its force-field chooser hidden, and the
				// dialog's answer is not used.
				MissingParameterPanel mpp = new MissingParameterPanel(missingFF);
				mpp.getPanelForceFields().setVisible(false);
				OKCancelPanel.showDialog(mpp, null, "Missing Parameters", "OK");
			}
			
		} else if ( resultFF != null ) {

			if ( ShowMessage.yes("Found all required parameters, continue?") ) {
				// hasParameters is set only after the user accepts, and it is what enables "List
				// Parameters". The composed types and charges then go to the model in the view.
				hasParameters = true;
				MolecularModel mol = model.getMolecule();
				// Atoms are matched by index, so atom i of composedModel must be the same atom as
				// atom i in the view and must have at least as many atoms; both come from the same
				// model file.
				for ( int i = 0; i < mol.countAtoms(); i++ ) {
					mol.getAtom(i).setType(composedModel.getAtom(i).getType());
					mol.getAtom(i).partialCharge = composedModel.getAtom(i).partialCharge;
				}
				// The repaint shows the new types and charges if a label option is active.
				model.repaint();
				doListForceField();
			} else {
				// Declining clears every result field, so nothing from this run stays for export
				// or listing.
				returnedFF = null;
				returnedEQT = null;
				reference = null;
				resultFF = null;
				missingFF = null;
			}
		}
	}

	public void doAssignParameters() { 
	    // A new job bar and a new worker are made for each run, because a SwingWorker can be
	    // executed only once.
	    jobMonitor = new BackGroundJobBar(frame);
		task = new Task_AssignParameters();
		task.execute();
	    // This is called on the event thread and done() is queued on that same thread, so this
	    // text is always set before done() closes the bar.
	    jobMonitor.setText("Working, please wait.");
	}
    
    /**
     * All three items export the molecule shown in the pane; LAMMPS and GROMACS go through
     * doExport, and MSD/PPF has its own writer.
     */
    private JMenu getMnuExport() {
        if ( mnuExport == null ) {
            mnuExport = new JMenu("Export");
            JMenuItem item = new JMenuItem ("MSD/PPF");
            
            item.addActionListener ( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doExportMSDPPF();
                }
            });
                
            mnuExport.add(item);
                
            item = new JMenuItem ("LAMMPS");
            
            item.addActionListener ( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doExportLAMMPS();
                }
            });
                
            mnuExport.add(item);
                
            item = new JMenuItem ("GROMACS");
            
            item.addActionListener ( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doExportGROMACS();
                }
            });
                
            mnuExport.add(item);
        }
            
        return mnuExport;
    }

    private JMenu getMenuView() {
        if ( menuView == null ) {
            menuView = new JMenu();
            menuView.setText("View");
            menuView.add(getMenuStyle());
            menuView.add(getMenuLabel());
        }
        return menuView;
    }

    private JMenu getMenuStyle() {
        if ( menuStyle == null ) {
            menuStyle = new JMenu();
            menuStyle.setText("Style");
            menuStyle.add(getCkmiLines());
            menuStyle.add(getCkmiCPK());
            
            // The items are added both to the menu and to the group; the group only keeps their
            // checked states exclusive.
            styleGroup.add(getCkmiLines());
            styleGroup.add(getCkmiCPK());
        }
            
        return menuStyle;
    }

    private JMenu getMenuLabel() {
        if ( menuLabel == null ) {
            menuLabel = new JMenu();
            menuLabel.setText("Label");
            menuLabel.add(getCkmiName());
            menuLabel.add(getCkmiType());
            menuLabel.add(getCkmiCharge());
            menuLabel.add(getCkmiFmCharge());
            menuLabel.add(getCkmiClear());
            
            labelGroup.add(getCkmiName());
            labelGroup.add(getCkmiType());
            labelGroup.add(getCkmiCharge());
            labelGroup.add(getCkmiFmCharge());
            labelGroup.add(getCkmiClear());
        }
            
        return menuLabel;
    }

    // menu items

    private JCheckBoxMenuItem getCkmiCPK() {
        if ( ckmiCPK == null ) {
        	ckmiCPK = new JCheckBoxMenuItem();
            ckmiCPK.setText("CPK");

            ckmiCPK.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                	setViewOption();
                }
            });
        }
            
        return ckmiCPK;
    }   

    private void setViewOption() {
    	// CPK maps to view style 1, and any other state, which in this group means Lines, maps to
    	// 0.
    	if ( ckmiCPK.isSelected() ) 
    		Options.viewStyle = 1;
    	else 
    		Options.viewStyle = 0;
		mainPanel.repaint();
    }

    private void setLabelOption() {
    	// The mapping is Name 4, Type 1, Charge 2, Formal Charge 3, Clear 0; the group keeps one
    	// item checked, so one branch always matches.
    	if ( ckmiName.isSelected() ) 
    		Options.labelOption = 4;
    	else if ( ckmiType.isSelected() ) 
    		Options.labelOption = 1;
    	else if ( ckmiCharge.isSelected() ) 
    		Options.labelOption = 2;
    	else if ( ckmiFmCharge.isSelected() ) 
    		Options.labelOption = 3;
    	else if ( ckmiClear.isSelected() ) 
    		Options.labelOption = 0;
		mainPanel.repaint();
    }

    private JCheckBoxMenuItem getCkmiType() {
        if ( ckmiType == null ) {
        	ckmiType = new JCheckBoxMenuItem();
            ckmiType.setText("Atom Type");

            ckmiType.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                	setLabelOption();
                }
            });
        }
            
        return ckmiType;
    }   

    private JCheckBoxMenuItem getCkmiName() {
        if ( ckmiName == null ) {
        	ckmiName = new JCheckBoxMenuItem();
            ckmiName.setText("Atom Name");

            ckmiName.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                	setLabelOption();
                }
            });
        }
            
        return ckmiName;
    }   

    private JCheckBoxMenuItem getCkmiCharge() {
        if ( ckmiCharge == null ) {
        	ckmiCharge = new JCheckBoxMenuItem();
            ckmiCharge.setText("Atom Charge");

            ckmiCharge.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                	setLabelOption();
                }
            });
        }
            
        return ckmiCharge;
    }   

    private JCheckBoxMenuItem getCkmiFmCharge() {
        if ( ckmiFmCharge == null ) {
        	ckmiFmCharge = new JCheckBoxMenuItem();
            ckmiFmCharge.setText("Formal Charge");

            ckmiFmCharge.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                	setLabelOption();
                }
            });
        }
            
        return ckmiFmCharge;
    }   

    private JCheckBoxMenuItem getCkmiClear() {
        if ( ckmiClear == null ) {
        	ckmiClear = new JCheckBoxMenuItem();
            ckmiClear.setText("Clear");
            // Starting with Clear selected gives the label group an initial checked item, so
            // setLabelOption always finds a match.
            ckmiClear.setSelected(true);
            ckmiClear.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                	setLabelOption();
                }
            });
        }
            
        return ckmiClear;
    }   

    private JCheckBoxMenuItem getCkmiLines() {
        if ( ckmiLines == null ) {
        	ckmiLines = new JCheckBoxMenuItem();
            ckmiLines.setText("Lines");
            // Lines starts selected so the style group has one checked item from the start.
            ckmiLines.setSelected(true);
            ckmiLines.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                	setViewOption();
                }
            });
        }
            
        return ckmiLines;
    }   

    private JMenuItem getMiCenter() {
        if ( miCenter == null ) {
            miCenter = new JMenuItem();
            miCenter.setText("Reset Center");

            miCenter.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                	// Nothing happens without a model, and centerAtoms runs only after the user
                	// confirms, because it rewrites the atom coordinates.
                	if ( !hasModel ) return;
                	MoleculePane panel = getModel();
                	if ( panel != null ) {
                		if ( ShowMessage.ok(
                			"This operation changes the input coordinates, continue?")) {
                			panel.centerAtoms();
                		}
                	}
                }
            });
        }
            
        return miCenter;
    }   
	
	public void resetForceField( ForceField returnedFF ) {
		// The shorter overloads pass null for the table and the reference.
		resetForceField(returnedFF, null);
	}

	public void resetForceField( ForceField returnedFF, 
			EquivalenceTable returnedEQT ) {
		resetForceField(returnedFF, returnedEQT, null);
	}

	public void resetForceField( ForceField returnedFF, 
			EquivalenceTable returnedEQT, String reference ) {
		// Earlier results are cleared before composing, so the fields only reflect this call.
		this.returnedFF = returnedFF;
		this.returnedEQT = returnedEQT;
		this.reference = reference;
		this.resultFF = null;
		this.missingFF = null;

		// The required set is built from the molecule shown in the pane, using the type name of
		// the returned force field.
		ForceField requiredFF = getNewRequiredForceField(returnedFF.getType().getName());
		
		// With no table given, an empty one is used, so compose runs in both branches and resultFF
		// always becomes the required set.
		if ( returnedEQT != null ) {
			returnedEQT.compose( requiredFF.iterator(), returnedFF );
			this.resultFF = requiredFF;
		} else {
			EquivalenceTable emptyEQT = new EquivalenceTable();
			emptyEQT.compose( requiredFF.iterator(), returnedFF );
			this.resultFF = requiredFF;
		}
		
		resultFF.removeAutoPar(); 
		// missingFF stays null when every required term is present in resultFF.
		missingFF = getMissingForceField(resultFF);
	}

	/**
	 * It collects the nonbond, bond, angle and torsion terms the shown molecule needs, then
	 * removes all terms already in resultFF; what remains is missing.
	 */
	public ForceField getMissingForceField( ForceField resultFF ) {
		ForceFieldType type = resultFF.getType();

		ForceField ff = new ForceField(type.getName());
		
		MolecularModel mol = mainPanel.getMolecule();
		
		ff.addTerm(mol, type.getNonbondTerm());
		ff.addTerm(mol, type.getBondTerm());
		ff.addTerm(mol, type.getAngleTerm());
		ff.addTerm(mol, type.getTorsionTerm());
		
		ff.removeAll(resultFF);
		
		// Returning null rather than an empty set lets callers test missingFF against null, as
		// processParameters does.
		if ( ff.isEmpty() ) return null;
		
		return ff;
	}
	
	/**
	 * The required set is the makeup of the shown molecule plus the FF_QATC and FF_QBINC terms
	 * from ForceFieldManager.
	 */
	public ForceField getNewRequiredForceField( String type ) {
		ForceField ff = new ForceField(type);
		
		MolecularModel mol = mainPanel.getMolecule();
		ff.makeup(mol);
		
		ff.addTerm(mol, ForceFieldManager.FF_QATC);
		ff.addTerm(mol, ForceFieldManager.FF_QBINC);
		
		return ff;
	}

	public ForceField getForceField() {
		return resultFF;
	}

    // Renames the atom types of the model and the force field to
    // element-based names with a zero-padded sequence number.

	private void resetAtomTypes( ForceField ff, MolecularInterface mol ) {

	    // The TreeMap orders the old type names, so the new sequence numbers follow the sorted
	    // order of old names, not the atom order.
	    TreeMap<String,String> maps = new TreeMap<String,String>();

	    int nAtoms = mol.countAtoms();

	    for ( int i = 0; i < nAtoms; i++ ) {
	    	Atom a = mol.getAtom(i);
	    	// One-letter symbols are padded with "_" so every prefix is two characters long; "C"
	    	// becomes "c_" and "Cl" becomes "cl".
	    	String symbol = a.symbol().toLowerCase();
	    	if ( symbol.length() == 1 ) symbol += "_";
	    	// If atoms of different elements share one type, the last atom's symbol decides that
	    	// type's prefix.
	    	maps.put( a.getType(), symbol );
	    }

	    // types that appear only in the force field
	    Iterator<ForceFieldItem> it = ff.iterator();
	    
	    while ( it.hasNext() ) {
	    	
	    	ForceFieldItem item = it.next();
	    	
	    	// Any type seen only in force-field items gets the prefix "ff".
	    	for ( int i = 0; i < item.atoms.length; i++ ) 
	    		if ( !maps.containsKey( item.atoms[i] ) ) 
	    			maps.put(item.atoms[i], "ff" );
	    }

	    // The padding width is the digit count of the number of types; for 12 types it is 2, so
	    // the first number becomes "01".
	    int n = Integer.toString(maps.size()).length();
	    
	    int count = 0;
	    
	    Iterator<String> keyIt = maps.keySet().iterator();
	    
	    while ( keyIt.hasNext() ) {
	    	String key = keyIt.next();
	    	count++;
	    	// Example: old types c3 and h1 on C and H atoms, plus x only in the force field, give
	    	// three keys of width 1, and they become c_1, h_2 and ff3.
	    	String value = Integer.toString(count);
	    	
	    	if ( value.length() < n ) {
	    		int k = n - value.length();
	    		for ( int j = 0; j < k; j++ ) 
	    			value = "0" + value;
	    	}
	    		
	    	value = maps.get(key) + value;
	    	maps.put(key, value);
	    }

	    for ( int i = 0; i < nAtoms; i++ ) {
	    	Atom a = mol.getAtom(i);
    		// Every atom type was put in the map above, so this lookup always finds a new name.
    		a.setType( maps.get( a.getType() ) );
	    }

	    it = ff.iterator();

	    while ( it.hasNext() ) {
	    	
	    	ForceFieldItem item = it.next();
	    	
	    	for ( int i = 0; i < item.atoms.length; i++ ) 
	    		item.atoms[i] = maps.get( item.atoms[i] );
	    }
	    
	}

    public void doExport( Exporter exporter ) { 
    	// The chooser opens in the saved directory; the chosen file gives both the target
    	// directory and the root name of the exported files.
    	JFileChooser chooser = new JFileChooser( Options.getSaveDirectory() );
    	
        if ( chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION ) {
            File f = chooser.getSelectedFile();
        	String name = mainPanel.getMolecule().getName();
        	name = StringTool.removeExtName(name);
        	MolecularModel molecule = mainPanel.getMolecule();
        	
        	try {
        		// The current resultFF is passed, which is null unless a run was accepted or
        		// resetForceField composed one.
        		exporter.exportToFile(f.getParentFile(), molecule, getForceField(), f.getName(), true);
        		// The message names the root the user chose, since the exporter is given only that
        		// root and the directory.
        		ShowMessage.information(
        				"Data files with root name '" + f.getName() 
        				+ "' have been saved in:\n" + f.getParent());
			} catch (IOException error) {
				ShowMessage.error(error);
			} catch (ErrorMessage error) {
				ShowMessage.error(error);
			}
        }
    }
    
    // DFF application: export MSD/PPF files
    public void doExportMSDPPF() { 
    	try {
	    	JFileChooser chooser = new JFileChooser( Options.getSaveDirectory() );
	    	
	        if ( chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION ) {
	            File f = chooser.getSelectedFile();
				// Choosing "/out/run1" writes "/out/run1.msd" and, when a force field exists,
				// "/out/run1.ppf".
				File destination = new File ( f.getPath() + ".msd" );
	            MolecularModel molecule = mainPanel.getMolecule();
	            
	            DFFMsdWriter.singleton.write( destination, molecule );
	            
	            // Without a composed force field, only the molecule file is written.
	            if ( resultFF != null ) {
		            destination = new File ( f.getPath() + ".ppf" );
					resultFF.write( destination );
	            }
	            
	            ShowMessage.information(
	            		"Data files with root name '" + f.getName() 
	    				+ "' have been saved in:\n" + f.getParent());
	        }
		} catch (IOException error) {
			ShowMessage.error(error);
		} catch (ErrorMessage error) {
			ShowMessage.error(error);
		}
    }
    
    public void doExportLAMMPS() {
    	// The LAMMPS exporter is a shared singleton, called through the same save dialog as the
    	// other formats.
    	doExport(LammpsExporter.singleton);
    }

	public void doExportGROMACS() {
		// The GROMACS exporter follows the same path as the LAMMPS one, with only the exporter
		// changed.
		doExport(GromacsExporter.singleton);
	}

}
