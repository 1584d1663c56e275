/*
 * Splits a box message of the form type, colon, body into a number and a text, held in two public
 * fields that the command listener reads. Only the first colon separates them, so the body may
 * itself hold colons.
 */
package com.pelmezo.protocol.message;

/**
 * A message from the room box. Its text reads "NN:fields", NN being the message type, like the
 * commands that {@code com.pelmezo.command.CommandBuilder} sends. The app also builds one itself,
 * with a type only, to ask the {@link com.pelmezo.command.CommandListener} for the current state.
 */
public class MessageData {

    /** the number before the first colon */
    public int type;

    /** the text after the first colon, trimmed */
    public String body;

    /**
     * @return null when the content does not start with a number followed by a colon
     */
    public static MessageData parse(String content) {
        // A null content gets colon -1 and so returns null below, the same as text without a
        // colon.
        int colon = content == null ? -1 : content.indexOf(':');
        // Colon 0 means nothing comes before it, as in ":5", so both -1 and 0 are rejected.
        if (colon <= 0) {
            return null;
        }
        MessageData msg = new MessageData();
        try {
            // The type text is trimmed first, so " 07 :x" gives 7; a non-number such as "xx"
            // returns null.
            msg.type = Integer.parseInt(content.substring(0, colon).trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // Everything after the first colon: "03:nIndex:1 nNewIndex:2" gives the body "nIndex:1
        // nNewIndex:2".
        msg.body = content.substring(colon + 1).trim();
        return msg;
    }
}
