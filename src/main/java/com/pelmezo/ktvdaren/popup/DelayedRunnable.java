/*
 * Adapts a PopupHolder into a Runnable whose run calls runDelayedAction on that holder's popup.
 */
package com.pelmezo.ktvdaren.popup;

class DelayedRunnable implements Runnable {
    final PopupHolder owner;

    DelayedRunnable(PopupHolder popupHolder) {
        super();
        this.owner = popupHolder;
    }

    public void run()
    {
        owner.popup.runDelayedAction();
    }
}
