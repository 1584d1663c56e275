/*
 * Posts empty message 2 to LocationProcessor's handler; downloadRegionFile passes it to the region
 * file download.
 */
package com.pelmezo.ktvdaren.util;

import com.pelmezo.ktvdaren.location.LocationProcessor;

final class SendMessageTask implements Runnable {
    @Override
    public void run() {
        LocationProcessor.getInstance().handler.sendEmptyMessage(2);
    }
}
