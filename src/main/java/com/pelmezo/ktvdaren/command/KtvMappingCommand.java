/*
 * Asks the box for the KTV mapping of an STB IP; DataLoader stores the reply as the device list.
 */
package com.pelmezo.ktvdaren.command;

public class KtvMappingCommand extends Command {
    private String ip;

    public KtvMappingCommand(String ip) {
        super(0, 0);
        this.ip = ip;
    }

    @Override
    public String buildCommand() {
        return String.format("Lookup_KTVMapping STB_IP:%s\r\n\r\n", ip);
    }
}
