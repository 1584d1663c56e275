/*
 * Parses an XML reply into a CodeName with ResultStrHandler and logs whether its code is 0 or some
 * other value. onTimeout and onResponse are empty, so parsing is the only work done.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class FamiliesCallback extends AbstractTask {
  /**
   * Holds the parsed reply after onParse; stays null when the body yields no result.
   */
  private CodeName result;
  final FamiliesAty activity;

  FamiliesCallback(FamiliesAty activity) {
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
      result = (new XmlParser<ResultStrHandler>())
          .parse(new ResultStrHandler(), body).getResult();
      // A null result logs nothing. Any exception thrown by the parser is printed and swallowed.
      if(result != null) {
        if(result.getCode() == 0) {

          Log.d("result", "success");
        } else {
          Log.d("result", "error");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
