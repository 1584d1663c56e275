/*
 * Background task started after a gift send returns result 5. It encrypts the target's id through
 * UserService. When that yields a non-empty value, it sends an IM rich message carrying the gift
 * type, name, count, goods id and the response data.
 */
package com.pelmezo.ktvdaren.popup;

import android.text.TextUtils;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.model.REntity;

class ReportGiftTask extends CompatAsyncTask {
    final GiftSendCallback callback;
    final REntity response;
    int goodsId;

    ReportGiftTask(GiftSendCallback giftSendCallback, REntity entity)
    {
        super();
        callback = giftSendCallback;
        response = entity;
        // goodsId is read when the task is created, on the caller's thread; the other popup fields
        // are read later in reportGift.
        goodsId = callback.popup.goods.getId();
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return reportGift(aobj);
    }

    protected Void reportGift(Object... aobj) {
        String targetUserId = UserService.encryptValue(callback.popup.targetId);
        if(!TextUtils.isEmpty(targetUserId)) {
            ImClient.getInstance().sendRichMessage(AppContextHolder.appContext, targetUserId,
                    callback.popup.goodsType, callback.popup.goods.getName(), callback.amount,
                    goodsId, (String)response.getData());
        }
        return null;
    }
}
