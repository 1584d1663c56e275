/*
 * Asks for the pending song list of one STB IP; DataLoader stores the reply ids in
 * NetworkState.pendingIds.
 */
package com.pelmezo.ktvdaren.command;

public class StandbyMediasCommand extends Command {
    private String stbIp;

    public StandbyMediasCommand(String stbIp) {
        super(0, 0);
        this.stbIp = stbIp;
    }

    @Override
    public String buildCommand() {
        return String.format("GetStandby_Medias STB_IP:%s\r\n\r\n", stbIp);
    }
}
