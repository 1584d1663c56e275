/*
 * Receives the outcome of subscribing to the room's topic and reaches the activity through the
 * connect listener that made it. Success only logs. Failure shows a network error toast and
 * finishes the room, because RoomMqttCallback passes on messages only from that topic.
 */
package com.pelmezo.ktvdaren.box.live;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class MqttSubscribeListener implements IMqttActionListener {
  final MqttConnectListener connectListener;

  MqttSubscribeListener(MqttConnectListener connectListener) {
    this.connectListener = connectListener;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onFailure(org.eclipse.paho.client.mqttv3.IMqttToken, java.lang.Throwable)
   */
  @Override
  public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
    Log.i(ThunderBoxLiveRoomAty.TAG, "DMS subscribe failure ");
    connectListener.activity.showToast("网络错误");
    connectListener.activity.finish();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onSuccess(org.eclipse.paho.client.mqttv3.IMqttToken)
   */
  @Override
  public void onSuccess(IMqttToken asyncActionToken) {
    Log.i(ThunderBoxLiveRoomAty.TAG, "DMS subscribe success ");
  }
}
