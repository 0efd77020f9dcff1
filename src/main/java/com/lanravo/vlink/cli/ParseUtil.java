/*
 * Turns multi-line CLI output into a key/value table: each non-empty line that starts with a given
 * prefix after trimming is split on whitespace, and two of its columns become a key and a value.
 * Both parse methods clear and refill one shared table and return that same object, so each parse
 * replaces the results a caller already holds.
 */
package com.lanravo.vlink.cli;

import java.util.Hashtable;

public class ParseUtil {

  /**
   * Shared by every parse call and by getHashtable.
   */
  private Hashtable<String,String> ht = new Hashtable<String,String>();

  private static final String STARTS_WITH_RFCHANNEL = "rf-channel";
  private static final String STARTS_WITH_CABLE_RFCHANNEL = "cable rf-channel";

  public ParseUtil() { 
	  
  }

  public Hashtable<String,String> parseCLIOutput(String output, String line_string_startsWith, int line_startswith,
		  int line_endswith, int index_number, int index_id) {
	  clearHashtable();
	  // Output containing either error text yields an empty table.
	  if(-1 != output.indexOf("Bad command") || -1 != output.indexOf("Invalid input detected")) {	
		  return ht;
	  }

	  String[] splitlines = output.split("\\n");
	  if(line_startswith > splitlines.length) {
		  return ht;
	  }
	  
	  //This is necessary as if endswith is 0 we know the endswith as max_length.
	  if(splitlines.length <= line_endswith || 0 == line_endswith) { 
		  line_endswith = splitlines.length;
	  }
	  
	  for(int i=line_startswith; i< line_endswith; i++) {
		  String line = splitlines[i];
		  if(line != null && line.length() > 0) {
			  processLine(line,line_string_startsWith,index_number,index_id);
		  }
	  }
	  return ht;
  }
  
  
  // Parses every line of the CLI output
  public Hashtable<String,String> parseCLIOutput(String output, String line_string_startsWith,
		  int index_number, int index_id) {
	  clearHashtable();
	  if(-1 != output.indexOf("Bad command") || -1 != output.indexOf("Invalid input detected")) {	
		  return ht;
	  }

	  String[] splitlines = output.split("\\n");
	  for(int i=0; i< splitlines.length; i++) {
		  String line = splitlines[i];
		  if(line != null && line.length() > 0) {
			  processLine(line,line_string_startsWith,index_number,index_id);
		  }
	  }
	  return ht;
  }

  public void processLine(String line, String line_string_startsWith, int index_number, int index_id) {
	  String key="-1";
	  String value="-1";
	  line = line.trim();
	  if(line.startsWith(line_string_startsWith)){
		  // Both indexes must be below the line's column count, or the array access throws. For
		  // "rf-channel 3 up" with index_number 1 and index_id 2, the key is "3" and the value is
		  // "up". A repeated key keeps the value from the last line.
		  String[] splitstring = line.split("\\s+");
		  key=splitstring[index_number]; 
		  value=splitstring[index_id];
		  ht.put(key,value);
	  }
  }

  public Hashtable<String, String> getHashtable() {
	  return (ht);
  }

  public void clearHashtable() {
	  ht.clear();
  }

  public static void println(Object o) {
	  System.out.println(o);
  }

  public static void println() {
	  System.out.println();
  }

  public static void print(Object o) {
	  System.out.print(o);
  }

  /**
   * Writes to standard error rather than standard output.
   */
  public static void printerr(Object o) {
	  System.err.println("ERROR: " + o);
  }

}
