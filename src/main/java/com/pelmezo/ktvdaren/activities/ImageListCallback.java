/*
 * Receives a conversation's messages and builds the image viewer from them: picture messages are
 * collected, put in reverse order, turned into URLs, and the viewer opens on the page whose URL
 * matches the activity's current URL. The between-result and target callbacks do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.PictureMessage;

import java.util.ArrayList;
import java.util.Collections;

class ImageListCallback implements ConversationMsgHelper.ConversationMsgListener {

	final IMImageViewerAty activity;
	
	ImageListCallback(IMImageViewerAty pActivity) {
		super();
		this.activity = pActivity;
	}

	@Override
	public void onSearchResult(int resMode, ArrayList<ChatMessage2> msgs) {
		if (msgs != null) {
			
			int itemCount = msgs.size();
			for (int i = 0; i < itemCount; i++) {
				ChatMessage2 item = msgs.get(i);
				if (item instanceof PictureMessage) {
					// Other message types are skipped, so the count below is pictures only.
					activity.imageItems.add((PictureMessage)item);
				}
			}
			
			int length = activity.imageItems.size();  // 图片的数目
	        activity.imageUrls.clear();
	        
	        // Example: messages [text, picA, picB] give imageItems [picA, picB], reversed to
	        // [picB, picA], so imageUrls lists picB's URL first.
	        Collections.reverse(activity.imageItems);
	        for (int i = 0; i < length; i++) {
	        	// getImageUrl is called only after the reverse, so each URL index matches the item
	        	// at that index.
	        	activity.imageUrls.add(activity.getImageUrl(i));
	        }
	        
	        // indexOf gives -1 when the current URL is not among the images, and that value is
	        // passed on as is.
	        int startCur = activity.imageUrls.indexOf(activity.url);
	        Log.d(activity.logTag, "index = " + startCur);

	        // Nothing is shown when the activity is finishing or no picture was found.
	        if (activity.finishing || activity.imageItems.size() == 0) {
	        	
	        } else {
		        activity.showPageIndicator(startCur, length);
		        
		        activity.imageAdapter =  activity.new ImageAdapter();
		        activity.viewFlow.setAdapter(activity.imageAdapter, startCur);
	        }
		}
	}

	@Override
	public void onBetweenResult(int resMode, ArrayList<ChatMessage2> msgs) {
		
	}

	@Override
	public void onTargetFound(ChatMessage2 target) {
		
	}
}
