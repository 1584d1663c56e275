/*
 * Listener for the unbind confirmation dialog. Confirming unbinds the chosen share platform
 * through the binding activity, which is reached via the item click listener; cancelling does
 * nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

class UnbindConfirmListener implements ConfirmPwDialog.ConfirmPwListener
{

    final UnbindItemClickListener parent;
    final SHARE_MEDIA platform;

    UnbindConfirmListener(UnbindItemClickListener parent, SHARE_MEDIA platform)
    {
        this.parent = parent;
        this.platform = platform;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener#
     * onPositiveClick(com.pelmezo.ktvdaren.popup.ConfirmPwDialog)
     */
    @Override
    public void onPositiveClick(ConfirmPwDialog dialog)
    {
        // The platform was captured when the dialog was built, so this unbinds the item that was
        // clicked.
        parent.activity.unbindPlatform(platform);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener#
     * onNegativeClick(com.pelmezo.ktvdaren.popup.ConfirmPwDialog)
     */
    @Override
    public void onNegativeClick(ConfirmPwDialog dialog)
    {

    }
}
