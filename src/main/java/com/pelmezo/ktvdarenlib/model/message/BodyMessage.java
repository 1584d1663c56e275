/*
 * Base for messages whose body text is produced and parsed by a subclass. Reading the body asks
 * getBodyText, and setting it first stores the raw string in the parent and then lets applyBody
 * decode it.
 */
package com.pelmezo.ktvdarenlib.model.message;

public abstract class BodyMessage extends ChatMessage2 {

	public BodyMessage(int msgId, int msgType, String senderCode, String mode,
                       String title, double timestamp, double value,
                       String packetInfo, int version) {
		super(msgId, msgType, senderCode, mode, title, timestamp, value,
                packetInfo, version);
	}

	@Override
    public String getBody() {
		return getBodyText();
	}

	@Override
    public void setBody(String body) {
		super.setBody(body);
		applyBody(body);
	}

	protected abstract String getBodyText();

	protected abstract void applyBody(String body);

}
