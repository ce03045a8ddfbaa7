/*
 * Parses three delimited strings into visit counts by day, month, year and country, a list of
 * domains, and six storage numbers. All parsing happens in the constructor. The date pairs, the
 * domain list and the storage section are each parsed inside try blocks that skip bad input. The
 * getters return the arrays and lists directly. The storage getters format byte counts as text and
 * return fixed defaults when no storage data was parsed.
 */
package com.welneria.nested.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class State {
	String updateDate = "";
	private List<String> country_name = new ArrayList<String>();
	private List<String> domains = new ArrayList<String>();
	int [] days;
	int [] months;
	int []years;
	int [] country_count;
	private int[] storageData;
	public State(String Date,String domain,String storage) {
		List<String> country_counter = new ArrayList<String>();
		days = new int[31];
		months = new int[12];
		// Fixed sizes: day indexes run 0-30, month 0-11 and year 0-999; an index outside these
		// throws, and the catch below drops that pair.
		years = new int[1000];
		// ############################## DATE VISITOR ##############################
		 for(String pairs : Date.split("@")){
			 try {
					String[] filters = pairs.split("#");
					if(filters.length == 2){
						  if(filters[1].startsWith("d")){
							  int nu = Integer.valueOf(filters[1].substring(1,filters[1].length()));
							  nu-=1;
							  days[nu]= Integer.valueOf(filters[0]);
						  }else if(filters[1].startsWith("m")){
							  int nu = Integer.valueOf(filters[1].substring(1,filters[1].length()));
							  nu-=1;
							  months[nu]= Integer.valueOf(filters[0]);
						  }else if(filters[1].startsWith("2")){
							  // The leading '2' is dropped like the 'd' and 'm' prefixes, so key
							  // '2023' becomes 23 and fills years[22].
							  int nu = Integer.valueOf(filters[1].substring(1,filters[1].length()));
							  nu-=1;
							  years[nu]= Integer.valueOf(filters[0]);
						  }else {
							  // Any other key is taken as a country name with its count; both are
							  // appended in the same step, so their positions match.
							  country_counter.add(filters[0]);
							  country_name.add(filters[1]);
						  }
				}
			} catch (Exception e) {}
		}
		 // set country name and counter to normal value
		 if(country_counter.size()>0){
				country_count = new int[country_counter.size()];
				for(int i=0;i < country_counter.size();i++){
					country_count[i] = Integer.valueOf(country_counter.get(i));
				}
		 }else{
			 // With no country pairs, one placeholder name with count 0 keeps the name list and
			 // the count array non-empty and of equal length.
			 country_name.add("no visit yet");
			 country_count = new int[1];
			 country_count[0]=0;
		 }
		// ############################## DOMAIN LIST ##############################
		 try {
			 // Entries are trimmed and blank ones skipped, so 'a.com##@## ##@##b.com' gives
			 // [a.com, b.com]; a null string throws into the empty catch and leaves the list
			 // empty.
			 String [] domains_array = domain.split("##@##");
			 for(String dom : domains_array){
					if(!dom.trim().equals("")) domains.add(dom.trim());
				}
		} catch (Exception e) {
		}
		// ############################## STORAGE ##############################
		try {
			// Takes the text between the first and last '##storage##' markers (11 is the marker's
			// length) and splits it on '##size##'; anything but six integers leaves storageData
			// null.
			String [] strAll = storage.substring(storage.indexOf("##storage##") + 11,storage.lastIndexOf("##storage##")).split("##size##");
			if(strAll.length == 6){
				int[] temp = {Integer.valueOf(strAll[0]),Integer.valueOf(strAll[1]),Integer.valueOf(strAll[2]),Integer.valueOf(strAll[3]),Integer.valueOf(strAll[4]),Integer.valueOf(strAll[5])};
				storageData = temp;
			}
		} catch (Exception e1) {}
	}
	public int[] getdays() { return days;}
	public int[] getmonths() {return months;}
	public int[] getcountry_count() { return country_count;}
	public List<String> getcountry_name() {return country_name;}
	public int[] getyears() {return years;}
	public List<String> getDomains() {return domains;}
	/**
	 * Without parsed storage data the length check throws and the catch returns 10000; the
	 * used-byte getter below returns 0 the same way.
	 */
	public int getStorage_all_byte() { int value = 10000;try {if(storageData.length == 0)return value;else return storageData[0];} catch (Exception e) {return value;}}
	public int getStorage_used_byte() {int value = 0;try {if(storageData.length == 0)return value;else return storageData[1];} catch (Exception e) {return value;}}
	/**
	 * Reads index 0; the getters below read 1 (used), 3 (pic), 4 (file), 5 (database), 2 (other)
	 * and 0 minus 1 (remain), and each returns an empty string when storageData is null.
	 */
	public String getStorage_all() {String value = "";try {if(storageData.length == 0) return value;else{try {return humanReadableByteCount(storageData[0], false);} catch (Exception e) {return FileUtils.byteCountToDisplaySize(storageData[0]);}}} catch (Exception e) {return value;}}
	public String getStorage_used() {String value = "";try {if(storageData.length == 0) return value;else{try {return humanReadableByteCount(storageData[1], false);} catch (Exception e) {return FileUtils.byteCountToDisplaySize(storageData[1]);}}} catch (Exception e) {return value;}}
	public String getStorage_pic() {String value = "";try {if(storageData.length == 0) return value;else{try {return humanReadableByteCount(storageData[3], false);} catch (Exception e) {return FileUtils.byteCountToDisplaySize(storageData[3]);}}} catch (Exception e) {return value;}}
	public String getStorage_file() {String value = "";try {if(storageData.length == 0) return value;else{try {return humanReadableByteCount(storageData[4], false);} catch (Exception e) {return FileUtils.byteCountToDisplaySize(storageData[4]);}}} catch (Exception e) {return value;}}
	public String getStorage_database() {String value = "";try {if(storageData.length == 0) return value;else{try {return humanReadableByteCount(storageData[5], false);} catch (Exception e) {return FileUtils.byteCountToDisplaySize(storageData[5]);}}} catch (Exception e) {return value;}}
	public String getStorage_other() {String value = "";try {if(storageData.length == 0) return value;else{try {return humanReadableByteCount(storageData[2], false);} catch (Exception e) {return FileUtils.byteCountToDisplaySize(storageData[2]);}}} catch (Exception e) {return value;}}
	/**
	 * Example: storage values 3000 and 1000 give 2000 bytes, shown as '2.0 KB' by the binary
	 * formatter.
	 */
	public String getStorage_remain() {String value = "";try {if(storageData.length == 0) return value;else{try {return humanReadableByteCount(storageData[0]-storageData[1], false);} catch (Exception e) {return FileUtils.byteCountToDisplaySize(storageData[0]-storageData[1]);}}} catch (Exception e) {return value;}}

	/**
	 * Picks the largest power of the unit not above the value, using 1024 when si is false, and
	 * prints one decimal with the unit letter in the default locale; below one unit it prints
	 * plain bytes, so 500 gives '500 B'.
	 */
	private static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "i" : "");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
