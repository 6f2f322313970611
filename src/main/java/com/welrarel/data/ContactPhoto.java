/*
 * Contact details with a favorite flag and a photo held as a Base64 JPEG string. setPhoto encodes
 * the bitmap, and each getPhoto call decodes a new Bitmap from that string.
 */
package com.welrarel.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ContactPhoto {
	private String encodedPhoto;
	private String displayName;
	private String phoneNumber;
	private boolean favorite;
	
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public Bitmap getPhoto() {
		return decodePhoto(encodedPhoto);
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoto(Bitmap photo) {
		this.encodedPhoto = encodePhoto(photo);
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	} 
	
	private String encodePhoto(Bitmap bmp){
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    // Quality 100 JPEG; any transparency is lost because JPEG has no alpha.
	    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    byte[] byteArray = baos.toByteArray();
	    return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}
	
	private static Bitmap decodePhoto(String input){
		// DEFAULT flags match the encoder, including the line breaks it inserts.
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
