/*
 * Parses an XML reply into a CodeName with ResultStrHandler. onTimeout and onResponse are empty,
 * and the parsed code reaches only a switch whose default branch breaks.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class FamilyQuitCallback extends AbstractTask {
  final FamilyQuitManageAty activity;
  FamilyQuitCallback(FamilyQuitManageAty activity) {
    this.activity = activity;
  }
  @Override
  public void onTimeout() {

  }

  @Override
  public void onResponse(byte[] result) {

  }

  @SuppressLint("ParserError")
  @Override
  public void onParse(byte[] body) {
    try {
      CodeName result = (new XmlParser<ResultStrHandler>()).parse(new ResultStrHandler(),
          body).getResult();
      // A null result maps to -1, so getCode is never called on null.
      switch(result != null?result.getCode():-1) {
      default:
        break;
      }
    } catch (Exception e) {
      // Any exception from parsing is printed and swallowed.
      e.printStackTrace();
    }
  }  
}
