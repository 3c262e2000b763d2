/*
 * Batch driver: after the user fills the DatabaseManagerPanel dialog, it composes parameters for
 * each .msd model in directory args[0]. Each result goes to a .ppf file with the same base name in
 * that directory.
 */
package dorreto;

import ff.ForceFieldItem;
import ff.MissingForceFieldItem;

import java.io.File;
import java.util.Hashtable;

import tool.OKCancelPanel;
import tool.ShowMessage;
import tool.StringTool;

public class TestCompose {
	public static void main(String[] args){
		DatabaseManagerPanel panel = new DatabaseManagerPanel();
		try{
			Hashtable<String, Object> data =
				OKCancelPanel.showCollectDialog(panel, null,"OK");
			// Null means the dialog produced no data, and nothing is processed.
			if(data != null){
				File root = new File(args[0]);
				String[] names = root.list();
				for(int i=0;i<names.length;i++){
					if(names[i].endsWith(".msd")){
						// The same table is reused, with Models and Result overwritten for each
						// model.
						data.put("Models", new File[]{ new File(root,names[i]) });
						data.put("Result", new File( root,
								StringTool.removeExtName(names[i])+".ppf"));
						try{
							CheckOutParameterPanel.composeParameters(data);
						}catch(MissingForceFieldItem error){
							ForceFieldItem[] items = error.getMissingItems();
							for(int j=0;j<items.length;j++){
								System.out.println(items[j].toString());
							}
						}
					}
				}
			}
		}catch(Exception error){
			ShowMessage.error(error);
		}
	}
}
