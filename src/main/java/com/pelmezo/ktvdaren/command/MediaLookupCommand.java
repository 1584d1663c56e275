/*
 * Asks the box for one media record by serial number; DataLoader reads a single 92-byte reply
 * record.
 */
package com.pelmezo.ktvdaren.command;

public class MediaLookupCommand extends Command {
    private String serialNo;

    public MediaLookupCommand(String serialNo) {
        super(0, 0);
        this.serialNo = serialNo;
    }

    @Override
    public String buildCommand() {
        return String.format("Lookup_MediaBySerialNo SerialNo:%s\r\n\r\n", serialNo);
    }
}
