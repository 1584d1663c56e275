/*
 * Posted by RoomIpHandler's receiver once wifi connects, and starts a new InitTask of that
 * handler.
 */
package com.pelmezo.ktvdaren.qrscan;

class WifiAsyncStarter implements Runnable {
    final RoomIpHandler owner;

    WifiAsyncStarter(RoomIpHandler owner) {this.owner = owner;}

    @Override
    public void run() {
        owner.new InitTask().execute();
    }
}
