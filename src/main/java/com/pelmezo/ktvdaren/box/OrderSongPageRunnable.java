/*
 * Restarts the order-song list from page 1 and requests that page through the activity.
 */
package com.pelmezo.ktvdaren.box;

class OrderSongPageRunnable implements Runnable {

    final ThunderBoxOrderSongBaseAty activity;

    OrderSongPageRunnable(ThunderBoxOrderSongBaseAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setPage(1);
        // 执行每页请求
        activity.requestSongs(activity.getPage());
    }
}
