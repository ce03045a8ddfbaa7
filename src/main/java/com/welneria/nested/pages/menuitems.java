/*
 * Holds one menu entry as an int type, a subset string and a list of data strings, parsed from and
 * rebuilt into one string joined by "##@##".
 */
package com.welneria.nested.pages;

import java.util.ArrayList;
import java.util.List;

public class menuitems {
public int type;
public String subset=" ";
public List<String> datas=new ArrayList<String>();
public menuitems()
{
	
}
public menuitems(String code)
{
	  final String Seperate ="##@##";
	  String[] subc=code.split(Seperate);
	 
	  int divider=3;

	  // "2##@##top##@##a##@##b" gives type 2, subset "top" and data [a, b]. Fewer than three parts
	  // keeps the defaults, and a non-numeric type leaves everything at its default.
	  if(subc.length>=divider)
	  {
	  try{
	  type=Integer.valueOf(subc[0]);
	  subset=subc[1];
	  for(int i=2; i<subc.length ;i++)
	  datas.add(subc[i]);
	  }catch(Exception e) {}
	  }
	  
	  
}
public String getcode()
{
	 final String Seperate ="##@##";
	 String datass=String.valueOf( type);
	 datass +=Seperate+subset;
	 
	for(String item:datas)
		datass +=Seperate+item;
	return datass;
}
}
