/*
 * Holds one card and converts it to and from a single text record whose fields are joined by
 * "##$##". The String constructor reads the first field and removes any "null" in it. The length
 * of the remaining marker picks Type and decides which later fields fill text, ImageId, url,
 * subType and stringlist. getCode writes the marker and fields back in the same order, so a record
 * it produces parses to the same Type. Two static helpers turn a Bitmap into Base64 PNG text and
 * back.
 */
package com.welneria.nested.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Card {
	public String url = "";
	public String imagecode = "";
	public String ImageId = "";
	public boolean catagory = false;
	public Bitmap image = null;
	public int Type = -1;
	public int subType = 0;
	public int SlideCurentNo = 0;
	public List<String> stringlist = new ArrayList<String>();
	/**
	 * Number taken from the last "_" part of url by seturlsetting; stays -1 when url gives none.
	 */
	public int urlnu = -1;
	public String text;
	public String majorUrl;
	public Card() {
		super();
	}
	public Card(Bitmap bitmap){
		super();
		Type = 0;
		image = bitmap;
	}
	/**
	 * Runs only for a non-empty url without "http". For example, "page_12" splits to [page, 12]
	 * and gives urlnu 12, while "page" fails to parse and leaves urlnu as it was.
	 */
	public void seturlsetting(){
		if (!url.contains("http")&!url.contains("https")&!url.equals("")){
			String[] parts = url.split(Pattern.quote("_"));
			try{			
				urlnu = Integer.valueOf(parts[parts.length-1]);
			}catch (Exception e ){
			}
		}
	}
	/**
	 * Returns url without its "catagory:" or "<MajorUrl>:" prefix and sets catagory to match; e.g.
	 * MajorUrl "site" with url "site:home" gives "home" and catagory false. When neither prefix
	 * occurs it returns "" and leaves catagory unchanged.
	 */
	public String getnameoflink(String MajorUrl){
		String showurl = "";
		String major = MajorUrl+":";
		if (url.contains("catagory:")){
			showurl = url.replace("catagory:", "");
			catagory = true;
		}else{
			// A url under the major prefix shows without it.
			if (url.contains(major)){
				showurl = url.replace(major, "");
				catagory = false;
			}
		}
		return showurl;
	}
	public Card(String Fields){
		String param = "##$##";
		// The -1 limit keeps trailing empty fields, so a record ending in an empty value still has
		// that slot. No field may itself contain "##$##", or every later field shifts.
		String[] parts = Fields.split(Pattern.quote(param), -1);
		parts[0] = parts[0].replace("null", "");
		int i = 0;
		// Marker length selects the layout; e.g. "12##$##Title##$##img7##$##page_3##$##2" gives
		// Type 2, text Title, ImageId img7, url page_3, subType 2 and urlnu 3. Each case indexes a
		// fixed number of fields, so a shorter record throws ArrayIndexOutOfBoundsException here.
		// An unknown length leaves every default.
		switch (parts[0].length()) {
		case 1:
			if (parts[0].equals("-")){
				Type = -1;
				this.text = parts[1];
				stringlist.clear();
				i = 2;
				while  (parts.length>i){
					try{
						stringlist.add(parts[i]);
					}catch (Exception e) {
					}
					i++;
				}
				seturlsetting();
			}else{
				Type = 1;
				this.text = parts[1];
				try{
					subType = Integer.valueOf(parts[2]);

				}catch (Exception e) {

					// A missing or non-numeric subtype for a Type 1 card falls back to 1.
					subType = 1;
				}
				seturlsetting();
			}
			break;
		case 2:
			//Image
			Type = 2;
			this.text = parts[1];
			this.ImageId = parts[2];
			this.url = parts[3];
			try{
				this.subType = Integer.valueOf(parts[4]);
			}catch (Exception e){

			}

			if (url==null){
				url = "";
			}
			seturlsetting();
			break;
		case 3:
			Type = 3;
			this.url = parts[1];
			this.text = parts[2];
			stringlist.add(parts[3]);
			stringlist.add(parts[4]);
			stringlist.add(parts[5]);
			seturlsetting();
			break;
		case 4:
			Type = 0;
			this.ImageId = parts[1] ;
			try{
				this.subType = Integer.valueOf(parts[2]);
			}catch (Exception e){

			}
			seturlsetting();
			break;
		case 5:
			Type = 4;
			try{
				subType = Integer.valueOf(parts[1]);
			}catch (Exception e) {
			}
			stringlist.clear(); 
			i = 2;
			while  (parts.length>i){
				try{
					stringlist.add(parts[i]);
				}catch (Exception e) {
				}
				i++;
			}
			break;
		case 6:
			Type = 6;
			this.text = parts[1];
			this.ImageId =parts[2] ;
			try{
				this.subType = Integer.valueOf(parts[3]);
			}catch (Exception e){
				// Type 6 uses -1 when the subtype does not parse, whereas types 0 and 2 keep 0.
				this.subType =-1;

			}
			stringlist.clear();
			i = 4;
			while  (parts.length>i){
				try{
					// Empty extras are dropped, so an empty value written by getCode does not come
					// back.
					if (parts[i].compareTo("")!=0){
						stringlist.add(parts[i]);

					}
				}catch (Exception e) {
				}
				i++;
			}
			break;
		case 7:
			Type = 7;
			this.text = parts[1];
			break;
		case 8:
			Type = 8;
			this.text = parts[1];
			this.ImageId = parts[2] ;
			this.url = parts[3];

			stringlist.clear();
			i = 4;
			while  (parts.length>i){
				try{
					if (parts[i].compareTo("")!=0){
						stringlist.add(parts[i]);

					}
				}catch (Exception e) {
				}
				i++;
			}
			break;
		case 9:
			Type = 9;
			this.text = parts[1];


			stringlist.add(parts[2]);
			stringlist.add(parts[3]);
			stringlist.add(parts[4]);

			seturlsetting();
			break;
		case 10:
			Type = 10;
			this.ImageId = parts[1] ;
			this.text = parts[2];

			stringlist.add(parts[3]);
			stringlist.add(parts[4]);

			seturlsetting();
			break;

		default:
			break;
		}

	}
	public String getCode (){
		String code = "";
		String param = "##$##";
		// Colons are removed from the url written into the code; the card's own url keeps them.
		// majorUrl, which is not written, loses its colons on this object. The try blocks absorb
		// a null field.
		String url = this.url;
		try {
			url =url.replace(":", "");
		} catch (Exception e) {}
		try {
			this.majorUrl =this.majorUrl.replace(":", "");
		} catch (Exception e) {			
		}
		// Each marker's length equals the constructor case that maps back to this Type, e.g. Type
		// 0 writes "1234" (length 4, case 4). Types 3, 9 and 10 read fixed stringlist slots and
		// throw IndexOutOfBoundsException with fewer entries. A Type with no case returns "".
		switch (Type) {
		case -1:
			code = "-"+param;
			code +=this.text;
			for( String  str : stringlist )
			{
				code += param +str;
			}
			break;
		case 0 :
			code = "1234"+param;
			code += this.ImageId +param;
			code += String.valueOf(this.subType);
			break;
		case 1 :
			code = "1"+param;
			code += this.text +param;
			code += String.valueOf(this.subType);
			break;
		case 2 :
			code = "12"+param;
			code += this.text +param;
			code += this.ImageId +param;
			code += url +param;
			code += String.valueOf(this.subType);
			break;
		case 3 :
			code = "123"+param;
			code += url +param;
			code += this.text +param;
			code += stringlist.get(0) +param;
			code += stringlist.get(1) +param;
			code += stringlist.get(2);
			break;
		case 4:
			code = "12345";
			code += param + String.valueOf(subType);
			for( String  str : stringlist )
			{
				code += param +str;
			}
			break;
		case 6 :
			code = "123456"+param;
			code += this.text +param;
			code += this.ImageId+param;

			code += String.valueOf(this.subType);			
			for( String  str : stringlist )
			{
				code += param +str;
			}
			break;
		case 7 :
			code = "1234567"+param+text;			
			break;
		case 8 :
			code = "12345678"+param;
			code += this.text +param;
			code += this.ImageId +param;
			code += url ;
			for( String  str : stringlist )
			{
				code += param +str;
			}
			break;
		case 9 :
			code = "123456789"+param;
			code += this.text +param;

			code += stringlist.get(0) +param;
			code += stringlist.get(1) +param;
			code += stringlist.get(2);
			break;
		case 10 :
			code = "1234567890"+param;

			code += this.ImageId +param;
			code += this.text +param;

			code += stringlist.get(0) +param;
			code += stringlist.get(1);
			break;

		}

		return code;
	}
	public static String encodeTobase64(Bitmap immagex) {

		ByteArrayOutputStream baos = new  ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 argument has no effect; Base64.DEFAULT output
		// contains line breaks.
		immagex.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
		imageEncoded.replace("##$##", "$$#$$");
		return imageEncoded;
	}
	public static Bitmap decodeBase64(String input) {
		// decodeByteArray returns null when the bytes are not an image.
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
		return bitmap;
	}

}
