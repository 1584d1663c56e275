/*
 * Contract for whatever shows the singer queue: look up, remove or clear singers, read the current
 * and next singer, refresh, and react to a singer update.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;

public interface SingerQueueListener {
    
    public boolean hasSinger(String userId);
    
    public boolean removeSinger(String userId);
    
    public void clearQueue();
    
    public RoomSessionInfo getCurrentSinger();
    
    public RoomSessionInfo getNextSinger();
    
    public void refresh();
    
    public void onSingerUpdated(final RoomSessionInfo singer);
    
}
