/*
 * Sends a fixed room-list query; DataLoader matches the 96-byte room records against
 * NetworkState.roomIp. The adapter is only held and returned, and buildCommand never uses it.
 */
package com.pelmezo.ktvdaren.command;

import com.pelmezo.ktvdaren.adapter.BaseItemArrayAdapter;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class RoomRequestCommand extends Command {
    BaseItemArrayAdapter room;

    public RoomRequestCommand(BaseItemArrayAdapter room){
        super(0, 0);
        this.room=room;
    }

    public BaseItemArrayAdapter getRoom(){
        return room;
    }

    /**GET ROOM WHERE DEPARTMENTID 1 type 0**/
    @Override
    public String buildCommand() {
        Logger2.verbose("RoomDataRequest","getCMD");
        return "GET ROOM WHERE DEPARTMENTID 1 type 0\r\n\r\n";
    }
}
