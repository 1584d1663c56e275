/*
 * Handles the server's reply to a chorus action sent from ChorusZuopinActivity. All the work
 * happens in onResponse, which parses the XML result and shows a toast for codes -1, 0 and 1.
 * After a successful operation 3 it also reloads the list; onParse does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class ChorusZuopinDeleteCallback extends AbstractTask {

  final ChorusZuopinActivity activity;
  final int operation;
  CodeName result;

  ChorusZuopinDeleteCallback(ChorusZuopinActivity activity, int operation) {
    this.activity = activity;
    this.operation = operation;
  }

  @Override
  public void onResponse(byte[] stream) {
    XmlParser parser = new XmlParser();
    try {
      ResultStrHandler parseHandler = new ResultStrHandler();
      parseHandler = (ResultStrHandler) parser.parse(parseHandler, stream);
      if (result == null) {
        result = new CodeName();
      }
      result = parseHandler.getResult();
      // Codes other than -1, 0 and 1 show nothing. A null result would throw, and the catch below
      // only prints the stack trace.
      if (result.getCode() == -1) {
        ToastUtils.showShort(activity, "该合唱歌曲不存在");
      } else if (result.getCode() == 0) {
        ToastUtils.showShort(activity, "操作失败");
      } else if (result.getCode() == 1) {
        ToastUtils.showShort(activity, "操作成功");
        switch (operation) {
          // Only operation 3 reloads the list, in mode 0 with no callback.
          case 3: {
            activity.adapter.loadPage(null, 0);
            break;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onParse(byte[] stream) {
  }

  @Override
  public void onTimeout() {
    Logger2.log("ChorusZuopinActivity", "网络超时");
  }

}
