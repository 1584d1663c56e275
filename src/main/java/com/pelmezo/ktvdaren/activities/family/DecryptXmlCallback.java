/*
 * Task callback that takes the text between the decrypt tags in onParse and keeps it in value,
 * then shows it in the activity's familyNumberView in onResponse. onResponse writes whatever
 * onParse last stored, which stays null if parsing never produced a non-empty string.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdarenlib.util.AbstractTask;

class DecryptXmlCallback extends AbstractTask {
    final FamilyQuitManageAty activity;
    
    private String value;
    
    DecryptXmlCallback(FamilyQuitManageAty a) {
        activity = a;
    }
    
    @Override
    public void onTimeout() {
    }

    @Override
    public void onResponse(byte[] data) {
        activity.familyNumberView.setText(value);
    }

    @Override
    @SuppressLint("ParserError")
    public void onParse(byte[] data) {
        try {
            String xmlString = new String(data);
            int valueBegin = xmlString.indexOf("<decrypt>");
            int valueEnd = xmlString.lastIndexOf("</decrypt>");
            // 9 is the length of "<decrypt>"; when the tags are absent, substring throws and the
            // catch below swallows it.
            String value = xmlString.substring(valueBegin + 9, valueEnd);
            if(null != value && !value.equals("")){
            	this.value = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
