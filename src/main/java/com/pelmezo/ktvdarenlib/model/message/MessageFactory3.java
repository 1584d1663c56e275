package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.live.LiveMessageFactory;

public class MessageFactory3 {
	public static ChatMessage2 create(int kind, int mode, int msgType, String title, String body,
			String subtitle, double distance, double score, String json, int sendState) {
		ChatMessage2 message;
		
		// Kinds 1 to 5 pick a factory; any other kind yields null, so callers must check for it.
		switch (kind) {
		case 1:
			message = MessageFactory.create(mode, msgType, title, body, subtitle, distance, score, json, sendState);
			break;
		case 2:
			message = ItemFactory.create(mode, msgType, title, body, subtitle, distance, score, json, sendState);
			break;
		case 3:
			message = ContentFactory.create(mode, msgType, title, body, subtitle, distance, score, json, sendState);
			break;
		case 4:
			message = UserMessageFactory.create(mode, msgType, title, body, subtitle, distance, score, json, sendState);
			break;
		case 5:
			message = LiveMessageFactory.create(mode, msgType, title, body, subtitle, distance, score, json, sendState);
			break;
		default:
			message = null;
		}

		return message;
	}
}
