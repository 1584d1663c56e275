/*
 * Builds a share message whose preview tells the user their space was visited, naming the visitor
 * when a sender is known.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.ChatUser;

public class SpaceVisitedMessage extends MessageShare {

	private final String notice;
	
	public SpaceVisitedMessage(int mode, String title, String body,
			double distance, double score, String query,
			int sendState) {
		super(mode, 1, null, title, body,
				distance, score, query, sendState);
		
		ChatUser sender = getSender();
		// With no sender, the notice is anonymous.
		if (sender == null) {
			notice = "有人踩了你的空间，快去回访吧！";
		}
		else {
			notice = sender.getNickname() + "踩了你的空间，快去回访吧！";
		}
	}
	
	@Override
	public String getPreview() {
		return notice;
	}
}
