/*
 * A card view shows the current user's name, head image and city, and starts background tasks for
 * the city and the QR image. It keeps the last user id and the last bitmap, so that binding the
 * same user again reuses the image. The list of styles is decoded once on first bind. refresh only
 * advances styleIndex and clears qrBitmap, so the new style appears on the next bindData.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.qrcode.config.QrCodeStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's QR card: photo, name, city and a QR code of the user's id and name, drawn
 * in one of several styles. refresh switches to the next style.
 */
public class QRCardItemView extends LinearLayout {

    /** Left and top of the module area on the styled cards (57 modules of 3 px on 280 px). */
    private static final int STYLED_OFFSET = (280 - 57 * 3) / 2;

    int userId;
    String userName;
    Bitmap qrBitmap;
    /**
     * Filled lazily by loadStyles. It holds 1 or 2 entries.
     */
    List<QrCodeStyle> qrStyles;
    /**
     * An index into qrStyles that wraps around in refresh.
     */
    int styleIndex;
    ImageView qrImageView;
    TextView cityView;

    private BaseImageView headImage;
    private TextView nameView;

    public QRCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headImage = (BaseImageView) findViewById(R.id.qrcodecard_item_head);
        nameView = (TextView) findViewById(R.id.qrcodecard_item_name);
        cityView = (TextView) findViewById(R.id.qrcodecard_item_city);
        qrImageView = (ImageView) findViewById(R.id.qrcodecard_item_qrcode);
    }

    private List<QrCodeStyle> loadStyles() {
        List<QrCodeStyle> styles = new ArrayList<QrCodeStyle>();
        // The plain black-on-white code first, then the picture styles.
        styles.add(new QrCodeStyle(null, null, null, 0, 0));
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_style_background);
        Bitmap foreground = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_style_foreground);
        // The picture style is added only when both drawables decode. Otherwise only the plain
        // style is kept.
        if (background != null && foreground != null) {
            styles.add(new QrCodeStyle(background, foreground, null, STYLED_OFFSET, STYLED_OFFSET));
        }
        return styles;
    }

    /** Shows the signed-in user's card; nothing is shown for a guest. */
    public void bindData() {
        UserInfoEntity user = AccountManager.getInstance().getCurrentUser(getContext());
        if (user == null) {
            return;
        }
        // The drawables are decoded only on the first bind.
        if (qrStyles == null) {
            qrStyles = loadStyles();
        }
        // This is computed before userId is overwritten. Binding the same user with a cached
        // bitmap skips the QR task.
        boolean changed = userId != user.getUserid() || qrBitmap == null;
        userId = user.getUserid();
        userName = user.getUsernick();
        nameView.setText(userName);
        headImage.loadUrlWithResource(user.getUserhead(), R.drawable.personalinfo_defaultheadimage_style2);
        // The city is looked up again on every bind, even when the user has not changed.
        new QRCardCityTask(this).executeParallel();
        if (changed) {
            new QRCodeTask(this).executeParallel();
        } else {
            qrImageView.setImageBitmap(qrBitmap);
        }
    }

    /** Draws the code again in the next style. */
    public void refresh() {
        if (qrStyles == null || qrStyles.isEmpty()) {
            return;
        }
        // With 2 styles the index goes 0, 1, 0. With 1 style it stays at 0.
        styleIndex = (styleIndex + 1) % qrStyles.size();
        // A null bitmap makes changed true in the next bindData, which starts a new QRCodeTask.
        qrBitmap = null;
    }

    public Bitmap getBitmap() {
        return qrBitmap;
    }

    /** The city of the last known location, or null. */
    String queryCity() {
        // Saved app state is loaded again on each call rather than being cached.
        LocationInfo info = new SharedPrefsConfig(getContext()).loadAppState().getMediaConfig();
        return info == null ? null : info.getCity();
    }
}
