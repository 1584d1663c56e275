/*
 * Hook that takes a file's duration, size, name, upload type, box IP and song name, plus three
 * string getters.
 */
package com.pelmezo.command;

public interface UdpListener {
    public boolean onMessage(long duration, long fileSize, String fileName, int uploadType, String boxIp, String
            songName);

    public String getEntryUrl();

    public String getUploadUrl();

    public String getUploadPolicy();
}
