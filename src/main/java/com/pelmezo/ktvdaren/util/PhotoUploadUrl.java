/*
 * Supplies the file Uri and the upload endpoint for a photo upload, choosing the endpoint by type
 * and filling in the user id.
 */
package com.pelmezo.ktvdaren.util;

import android.net.Uri;

public class PhotoUploadUrl extends BasicPostFileUploader {
    
    private Uri uri;
    private int userId;
    private Object[] args;
    
    public PhotoUploadUrl(Uri uri, int userId, Object... args) {
        this.uri = uri;
        this.userId = userId;
        this.args = args;
    }

    @Override
    public Uri getFileUri() {
        return uri;
    }

    @Override
    public String getUploadUrl(int type) {
        String uploadUrl = "";
    	// Type 0 builds a .jpg request and type 1 a .zip request with an Album parameter; any
    	// other type returns an empty string.
    	if (type == 0) {
	        uploadUrl = "http://upload.karaoke.example/UpLoadPhoto.aspx?op=oldinsertuserpicture&PictureName=sa&extension=.jpg&PictureDesc=ds&UserID="
	                + userId + "&IsThemePicture=0&ISUserPic=0";
	    } else if (type == 1 ){
	    	int albumID = 0;
	        // The album id is read only when exactly one extra argument was given, and it must be
	        // an Integer or the cast throws; otherwise Album is 0.
	        if (args != null && args.length == 1)
	            albumID = (Integer)args[0];
	        uploadUrl = "http://upload.karaoke.example/UpLoadPhoto.aspx?op=newinsertuserpicture&PictureName=sa&extension=.zip&PictureDesc=ds&UserID="
	                + userId + "&IsThemePicture=0&ISUserPic=0&Album=" + albumID; 
	    }
        
    	return uploadUrl;
        
    }

}
