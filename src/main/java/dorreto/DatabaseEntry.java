package dorreto;

import java.text.DateFormat;
import java.text.ParseException;

/**
	 * The class that represents an entry in the database
	 */
	public class DatabaseEntry {
		public int id;

		public String name;
		
		public int version;

		public long lat;

		public String type = null;
		
		public String note;

		public DatabaseEntry() {
			id = 0;
			version = 0;
			name = null;
			lat = 0;
			type = null;
			note = "";
		}
		
		public DatabaseEntry(String s) {
			// Create a DBEntry from db query string
			String parts[] = s.split(":", 5);
			id = Integer.parseInt(parts[0]);
			name = parts[1];
			version=Integer.parseInt(parts[2]);
			type = parts[3];
			try {
				// An unparsable date leaves lat at 0 rather than failing the entry.
				lat = DateFormat.getDateTimeInstance().parse(parts[4])
						.getTime();
			} catch (ParseException e) {
				lat = 0;
			}
			note="";
		}
		
		/**
		 * Convert a "major.minor" version string to major*1000+minor,
		 * or Integer.MAX_VALUE if it is malformed
		 * */
		
		public static int parseVersion(String str){
		
			String parts[]=str.trim().split("\\.");
			if(parts.length==2){
				try{
					int result=0;
					// For example, "3.12" gives 3012. A minor part of 1000 or more would overlap
					// the next major.
					result += Integer.parseInt(parts[0])*1000+Integer.parseInt(parts[1]);
					return result;
				}catch(NumberFormatException e){
					return Integer.MAX_VALUE;
				}
			}else{
				return Integer.MAX_VALUE;
			}
		}
		public static String formatVersion(int version){
			// Reverses parseVersion: 3012 gives "3.12". "3.05" parses to 3005 and formats as
			// "3.5".
			return Integer.toString(version/1000)+"."+Integer.toString(version%1000);
		}
	}
