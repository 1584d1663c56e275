/*
 * Reads the server's XML reply to deleting one comment and acts on its code. Code 1 closes the
 * loading dialog with status 1 and removes the comment from the adapter by id. Codes 0 and -1
 * close it with 5 and -1. A missing result or any exception schedules a later dismiss instead.
 * onParse does nothing, so all parsing happens in onResponse, and a timeout is only logged before
 * it also schedules the dismiss.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class CommentStatusCallback extends AbstractTask{
	final PinglunBriefActivity activity;
	CodeName codeName;
	CommentStatusCallback(PinglunBriefActivity activity,int commentId){
		this.activity=activity;
		this.commentId=commentId;
	}
	final int commentId;
	@Override
	public void onResponse(byte[] data) {
		try {
			XmlParser<ResultStrHandler> xmlParser = new XmlParser<ResultStrHandler>();
			ResultStrHandler handler = new ResultStrHandler();
			handler = xmlParser.parse(handler, data);
			if (codeName == null)
				codeName = new CodeName();

			codeName = handler.getResult();
			if (codeName != null) {
				// Codes other than 1, 0 and -1 match no case and leave the dialog as it is.
				switch (codeName.getCode()) {
				case 1:
					if (activity.loadingDialog != null)
						activity.loadingDialog.dismiss(1);
					// commentId is the id given at construction, and only this success branch uses
					// it.
					activity.commentAdapter.removeCommentById(commentId);
					break;
				case 0: // 提交失败
					if (activity.loadingDialog != null)
						activity.loadingDialog.dismiss(5);
					break;
				case -1:
					if (activity.loadingDialog != null)
						activity.loadingDialog.dismiss(-1);
					break;
				}
			} else {
				if (activity.loadingDialog != null)
					activity.loadingDialog.scheduleTryDismiss();
			}
			Logger2.debug(activity.logTag, "\u83b7\u53d6\u8fd4\u56de\u6570\u636e = " + codeName.getCode());
		} catch (Exception e) {
			e.printStackTrace();
			if (activity.loadingDialog != null)
				activity.loadingDialog.scheduleTryDismiss();
		}
	}

	@Override
	public void onParse(byte[] data) {
	}

	@Override
	public void onTimeout() {
		Logger2.debug(activity.logTag, "\u7f51\u7edc\u8d85\u65f6");
		if (activity.loadingDialog != null)
			activity.loadingDialog.scheduleTryDismiss();
	}
}
