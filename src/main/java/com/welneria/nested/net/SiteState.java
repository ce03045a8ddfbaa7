/*
 * Reads stored statistics: getlaststate parses three database entries fetched by tag into a State,
 * and setonStateChanged keeps a listener and passes it to a new getappstate object.
 */
package com.welneria.nested.net;

import android.content.Context;

import com.welneria.nested.pages.DatabaseHandler;

public class SiteState {
	Context context = null;
	public SiteState(Context ctx){
		context = ctx;
	}
	StateListener stateListener;
	public void setonStateChanged(StateListener listener){
		this.stateListener  = listener;
		new getappstate(context, listener);
	}

	public State getlaststate(){
		return new  State(
				getThemefromDB("SYS18_State_date"),
				getThemefromDB("SYS18_State_domains"),
				getThemefromDB("SYS18_State_storage"));
	}
	
	/**
	 * Opens a new DatabaseHandler on each call; any failure returns an empty string.
	 */
	public String getThemefromDB(String tag){
		String item_name = "";
		try {
			DatabaseHandler dbHandler = new DatabaseHandler(context);
			dbHandler.open();
			item_name = dbHandler.getContant(tag);
		} catch (Exception e2) {}
		return item_name;
	}
}
