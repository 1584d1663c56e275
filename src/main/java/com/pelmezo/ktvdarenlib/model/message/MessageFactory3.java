package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.live.LiveMessageFactory;

public class MessageFactory3 {
	public static ChatMessage2 create(int kind, int mode, int msgType, String title, String body,
			String subtitle, double distance, double score, String json, int sendState) {
		ChatMessage2 message;
		
		// Kinds 1 to 5 pick a factory whose messages report that kind as getOrder (1 chat, 2 social,
		// 3 user, 4 share, 5 live), as the database stores it; any other kind yields null.
		switch (kind) {
		case 1:
			message = ItemFactory.create(mode, msgType, title, body, subtitle, distance, score, json, sendState);
			break;
		case 2:
			message = ContentFactory.create(mode, msgType, title, body, subtitle, distance, score, json, sendState);
			break;
		case 3:
			message = UserMessageFactory.create(mode, msgType, title, body, subtitle, distance, score, json, sendState);
			break;
		case 4:
			message = MessageFactory.create(mode, msgType, title, body, subtitle, distance, score, json, sendState);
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
