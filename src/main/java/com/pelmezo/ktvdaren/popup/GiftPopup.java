/*
 * Shows a centered popup for sending one gift. buildView fills it with the goods' price, name,
 * popularity, description and large image, and starts the count at 1. The picker icon opens
 * GiftNumberPicker, which writes back into numberEdit. The positive button opens KCoinChargeAty.
 * The negative button runs sendGift, which reads the count and message, picks the request by gift
 * type and dispatches it through GiftSendCallback. That callback later reads context, goods,
 * goodsType and targetId from this object.
 */
package com.pelmezo.ktvdaren.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.KCoinChargeAty;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.message.GiftMessage;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class GiftPopup implements View.OnClickListener
{
    private ViewPopup dialog;

    Context context;
    private View rootView;

    private LinearLayout operatePanel;

    /**
     * goods, goodsType and targetId are package-visible because GiftSendCallback and
     * ReportGiftTask read them after the request completes.
     */
    GoodsEntityV1 goods;
    GiftMessage.GiftType goodsType;
    int targetId;
    private int scene;

    private BaseImageView bigImage;
    private TextView kCoinView;
    private TextView giftNameView;
    private EditText messageEdit;
    EditText numberEdit;
    private ImageView pickerButton;
    private TextView popularityView;
    private TextView descriptionView;

    private TextView positiveButton;
    private TextView negativeButton;
    private CharSequence positiveLabel = "充值K币";
    private CharSequence negativeLabel = "送出礼物";

    /**
     * Counts offered by the picker; the first entry, 1, is the starting count.
     */
    private static final int[] presetCounts = new int[] { 1, 9, 10, 66, 99, 188, 365, 520, 1314 };

    public GiftPopup(Context context, GoodsEntityV1 gift, GiftMessage.GiftType giftType, int targetId, int scene) {
        this.context = context;

        this.goods = gift;
        this.goodsType = giftType;
        this.targetId = targetId;
        this.scene = scene;

        // With no goods, no view is built and dialog stays null. show checks for this, but
        // dismiss and sendGift do not.
        if (this.goods == null) {
            showToast("数据为空");
            return;
        }

        // A missing type only warns here. The view is still built, and sendGift checks the type
        // again and refuses to send.
        if (this.goodsType == null) {
            showToast("礼物类型有误");
        }

        buildView();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.use_gift_pw_ivPicker:
                new GiftNumberPicker(this, context, presetCounts, 0).show();

                break;
            case R.id.use_gift_pw_btn_positive: {
                Intent intent = new Intent(context, KCoinChargeAty.class);
                context.startActivity(intent);
                break;
            }
            case R.id.use_gift_pw_btn_negative: {
                sendGift();
                break;
            }
            default:
                break;
        }
    }

    private void sendGift() {

        int count = 0;

        try {
            // A blank count stops here with a prompt. Non-numeric or out-of-int-range text such as
            // "12a" or "3000000000" makes parseInt throw, and the catch reports it.
            if (TextUtils.isEmpty(numberEdit.getText())) {
                showToast("请输入购买数量");
                return;
            }

            count = Integer.parseInt(numberEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            showToast("购买数量有误，请重试");
            return;
        }

        String wuyu;
        // An empty message falls back to the goods' default text from getWuyu; otherwise the typed
        // text is sent trimmed.
        if (TextUtils.isEmpty(messageEdit.getText())) {
            wuyu = goods.getWuyu();
        } else {
            wuyu = messageEdit.getText().toString().trim();
        }

        if (goodsType == null) {
            showToast("礼物类型有误");
            return;
        }

        RequestSpec spec = null;
        // Any type other than the two below leaves spec null.
        switch (goodsType) {
            // Gifts for a song pass scene; gifts for a person use the request that takes no scene.
            case FOR_MUSIC:
                messageEdit.setVisibility(View.GONE);
                spec = ApiRequests.buyGift(AccountManager.getInstance().getCurrentUid(context), goods.getId(), count,
                        targetId, scene, wuyu);
                break;
            case FOR_PERSON:
                messageEdit.setVisibility(View.VISIBLE);
                spec = ApiRequests.buyGiftWithoutMusic(AccountManager.getInstance().getCurrentUid(context), goods.getId(), count,
                        targetId, wuyu);
                break;
            default:
                break;
        }

        final ApiRequest2<REntity<String>> request = new GiftSendCallback(this, spec, count);
        // Volley's DefaultRetryPolicy with a 3000 ms timeout, 0 retries and backoff multiplier
        // 1.0. A send slower than three seconds goes to handleError with no second attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1.0f));
        // The request's own error toast is turned off because GiftSendCallback.handleError shows
        // one.
        request.setShowErrorToast(false);
        request.dispatch(null);

        // The popup closes right after dispatch without waiting for the response. The callback
        // still uses this object for toasts and calls dismiss again on result 5.
        dialog.dismiss();
    }

    final void showToast(String message)
    {
        ToastUtils.showShort(context, message);
    }

    @SuppressLint("InflateParams")
    private void buildView()
    {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root gets no layout params from XML. They are set
        // explicitly below as full width, content height and centered.
        rootView = inflater.inflate(R.layout.use_gift_pw, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        rootView.setLayoutParams(layoutParams);

        dialog = new ViewPopup(context, rootView);

        bigImage = (BaseImageView) rootView.findViewById(R.id.use_gift_pw_ivBigImg);
        kCoinView = (TextView) rootView.findViewById(R.id.use_gift_pw_tvKCoin);
        giftNameView = (TextView) rootView.findViewById(R.id.use_gift_pw_tvGiftName);

        pickerButton = (ImageView) rootView.findViewById(R.id.use_gift_pw_ivPicker);
        pickerButton.setOnClickListener(this);

        messageEdit = (EditText) rootView.findViewById(R.id.use_gift_pw_etMsg);
        numberEdit = (EditText) rootView.findViewById(R.id.use_gift_pw_etNumber);
        numberEdit.setText("" + presetCounts[0]);
        numberEdit.setSelection(numberEdit.getText().length());

        popularityView = (TextView) rootView.findViewById(R.id.use_gift_pw_tvPopularityIndex);
        descriptionView = (TextView) rootView.findViewById(R.id.use_gift_pw_tvDescription);

        operatePanel = (LinearLayout) rootView.findViewById(R.id.use_gift_pw_llytOperatePanel);
        positiveButton = (TextView) rootView.findViewById(R.id.use_gift_pw_btn_positive);
        positiveButton.setOnClickListener(this);
        negativeButton = (TextView) rootView.findViewById(R.id.use_gift_pw_btn_negative);
        negativeButton.setOnClickListener(this);

        // A null label hides its button. Here the positive button opens KCoinChargeAty and the
        // negative one sends the gift.
        if (positiveLabel == null) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveLabel);
        }

        if (negativeLabel == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeLabel);
        }

        kCoinView.setText("" + goods.getPrice());
        giftNameView.setText(goods.getName());
        popularityView.setText("" + goods.getHot());
        // getDesc may be null, so it is trimmed only when present.
        descriptionView.setText(goods.getDesc() == null ? null : goods.getDesc().trim());

        // Resets the count to 1 and moves the caret to its end. Selection needs a Spannable, so
        // the caret is left alone if the text is not one.
        numberEdit.setText("1");
        final Editable editable = numberEdit.getText();
        if(editable instanceof Spannable)
        {
            Selection.setSelection((Spannable) editable, numberEdit.getText().length());//移动光标到最后
        }

        loadBigImage();
    }

    private void loadBigImage() {
        int resId = 0;
        // Goods id 1000001 gets the bundled present_flower_large drawable as its resource; all
        // other goods pass 0.
        if (goods.getId() == 1000001) {
            resId = R.drawable.present_flower_large;
        }

        bigImage.loadUrlWithResource(goods.getBigImgUrl(), resId);
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    /**
     * Nothing is shown when goods is null, since no view was built then.
     */
    public void show() {
        if (goods != null) {
            dialog.showAtGravity(Gravity.CENTER);
        }
    }

}
