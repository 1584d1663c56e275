/*
 * Task callback that parses the response with ResultStrHandler into a CodeName and takes its code,
 * using -1 when there is no result. The switch has only a default branch, so no code changes any
 * state. Timeouts and responses are ignored, and parse exceptions are only printed.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class FamilyXmlCallback extends AbstractTask {
    final FamilyMembersActivity activity;
    
    FamilyXmlCallback(FamilyMembersActivity a) {
        activity = a;
    }
    
    @Override
    public void onTimeout() {
    }

    @Override
    public void onResponse(byte[] data) {
    }

    @Override
    @SuppressLint("ParserError")
    public void onParse(byte[] data) {
        try {
            final CodeName res = ((ResultStrHandler) new XmlParser<>().parse(new ResultStrHandler(), data)).getResult();
            int code = res == null ? -1 : res.getCode() ;
            
            switch (code) {
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
