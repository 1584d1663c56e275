/*
 * Reports bad QR room data with a long toast and then closes the owning handler's activity.
 * WifiStateReceiver passes it to runOnUiThread.
 */
package com.pelmezo.ktvdaren.qrscan;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class InfoErrorRunnable implements Runnable {
	final WifiBindHandler.WifiStateReceiver receiver;
	
	InfoErrorRunnable(WifiBindHandler.WifiStateReceiver wifiStateReceiver) {
		receiver = wifiStateReceiver;
	}
	@Override
	public void run() {
		ToastUtils.showLong(receiver.owner.getActivity(), "二维码提供的信息有误，请重试！");
		receiver.owner.getActivity().finish();
	}
}
