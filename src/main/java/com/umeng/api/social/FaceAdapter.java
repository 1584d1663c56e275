/*
 * Supplies a list of twelve face icons for one share platform and builds the lookup that turns
 * those icons back into text. The constructor finds each drawable id by name through
 * ShareUtils.getResourceId and pairs it with the same-index entry of the platform's label array.
 * Its results are stored in static fields. faceLabelMap, keyed by the id's decimal string, is what
 * ShareUtils.replaceFaceImages reads, and getView draws from the static faceIcons, so each new
 * adapter replaces what earlier adapters and the text helpers see.
 */
package com.umeng.api.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.umeng.api.share.ShareService;

import java.util.HashMap;

public class FaceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Index i here, in each label array below and in faceIcons all refer to one face, so every
     * array must keep the same length.
     */
    private String[] faceResNames = {"umeng_share_face_01","umeng_share_face_02","umeng_share_face_03","umeng_share_face_04",
            "umeng_share_face_05","umeng_share_face_06","umeng_share_face_07","umeng_share_face_08",
            "umeng_share_face_09","umeng_share_face_10","umeng_share_face_11","umeng_share_face_12"};

    public final static String[] sinaFaceNames = { 
        "[\u5475\u5475]", "[\u998b\u5634]", "[\u82b1\u5fc3]",
        "[\u54c8\u54c8]", "[\u6cea]","[\u5bb3\u7f9e]",
        "[\u95ed\u5634]","[\u6c57]","[\u53ef\u7231]",
        "[\u6012]", "[\u56f0]", "[\u5403\u60ca]"
    };

    public final static String[] renrenFaceNames = { 
        "(\u8c04\u7b11)", "(\u8c03\u76ae)", "(\u8272)",
        "(\u5927\u7b11)", "(\u54ed)","(\u5bb3\u7f9e)",
        "(\u4f4f\u5634)","(\u6c57)","(\u53ef\u7231)",
        "(\u751f\u6c14)", "(\u751f\u75c5)", "(\u60ca\u6050)"
    };

    public final static String[] tencentFaceNames = { 
        "/\u5fae\u7b11", "/\u6487\u5634", "/\u8272",
        "/\u5f97\u610f", "/\u6d41\u6cea","/\u5bb3\u7f9e",
        "/\u95ed\u5634","/\u51b7\u6c57","/\u53ef\u7231",
        "/\u53d1\u6012", "/\u7761", "/\u60ca\u8bb6"
    };

    public static String[] faceLabels;
    /**
     * Keys are drawable ids as decimal strings, e.g. id 2130837504 gives key "2130837504". A
     * failed lookup yields 0, so missing drawables share the key "0" and the last label wins.
     */
    public static HashMap<String, String> faceLabelMap;
    public static Integer[] faceIcons;
    private int faceCount;

    public FaceAdapter(Context c, ShareService.Platform platform) {
        this.context = c;
        // The map is replaced on every construction, even for a platform with no branch below. In
        // that case the map stays empty, faceCount stays 0, and faceIcons and faceLabels keep what
        // an earlier adapter stored.
        faceLabelMap = new HashMap<String, String>();
        if (platform == ShareService.Platform.SINA) {
            faceCount = faceResNames.length;
            faceIcons = new Integer[faceCount];
            faceLabels = new String[faceCount];
            for (int i = 0; i < faceCount; i++) {
                faceIcons[i] = ShareUtils.getResourceId(c, "drawable", faceResNames[i]);
                faceLabels[i] = sinaFaceNames[i];
                faceLabelMap.put(faceIcons[i].toString(), faceLabels[i]);
            }
        } else if (platform == ShareService.Platform.TENC) {
            faceCount = faceResNames.length;
            faceIcons = new Integer[faceCount];
            faceLabels = new String[faceCount];
            for (int i = 0; i < faceCount; i++) {
                faceIcons[i] = ShareUtils.getResourceId(c, "drawable", faceResNames[i]);
                faceLabels[i] = tencentFaceNames[i];
                faceLabelMap.put(faceIcons[i].toString(), faceLabels[i]);
            }
        } else if (platform == ShareService.Platform.RENR) {
            faceCount = faceResNames.length;
            faceIcons = new Integer[faceCount];
            faceLabels = new String[faceCount];
            for (int i = 0; i < faceCount; i++) {
                faceIcons[i] = ShareUtils.getResourceId(c, "drawable", faceResNames[i]);
                faceLabels[i] = renrenFaceNames[i];
                faceLabelMap.put(faceIcons[i].toString(), faceLabels[i]);
            }
        }
    }

    @Override
    public int getCount() {
        return faceCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused, so its size and image are set again below.
        if (convertView == null) {
            imageView = new ImageView(context);
        } else {
            imageView = (ImageView) convertView;
        }
        // This is 32 density-independent pixels rounded up to whole pixels: density 1.5 gives 48,
        // and 1.33 gives ceil(42.56) = 43.
        int imageSize = (int) Math.ceil(32 * context.getResources().getDisplayMetrics().density);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        imageView.setImageResource(faceIcons[position]);
        return imageView;
    }

}
