package com.pelmezo.ktvdaren.popup;

/**
 * Posted Runnable that runs the holder popup's delayed action.
 */
class DelayedRunnable implements Runnable {
    final PopupHolder owner;

    DelayedRunnable(PopupHolder popupholder) {
        super();
        this.owner = popupholder;
    }

    public void run()
    {
        owner.popup.runDelayedAction();
    }
}
