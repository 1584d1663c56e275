/*
 * Runnable posted 10 ms after the menubar animation ends. Under the menubar lock it sets idle to
 * true and, if a position listener is set, reports the offset for zero movement.
 */
package com.pelmezo.ktvdaren.model;

class MenubarResetRunnable implements Runnable {
    final MenubarAnimationListener listener;


    MenubarResetRunnable(MenubarAnimationListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        // Uses the same lock as onAnimationStart, so the start report and this reset never run at
        // the same time on different threads.
        synchronized (listener.menubar.lock) {
            // 恢复菜单栏的位置
            listener.menubar.idle = true;
            if (listener.menubar.positionListener != null) {
                int offset = listener.menubar.getMenubarOffset(0);
                listener.menubar.positionListener
                        .onWindowReady(offset, 3);
            }
        }
    }
}
