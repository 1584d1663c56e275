package com.pelmezo.ktvdaren.box.live;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Asynchronous notifications from the DMS
 * 
 */
class MqttConnectListener implements IMqttActionListener {
  /** The activity. */
  final ThunderBoxLiveRoomAty activity;

  /**
   * Instantiates a new mqtt connect listener.
   * 
   * @param activity
   *          the activity
   */
  MqttConnectListener(ThunderBoxLiveRoomAty activity) {
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onFailure(org.eclipse.paho.client.mqttv3.IMqttToken, java.lang.Throwable)
   */
  @Override
  public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
    // Connection failure ends the room, since it cannot work without the broker.
    Log.i("DMS", "connect failure " + exception.toString());
    activity.showToast("网络错误");
    activity.finish();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onSuccess(org.eclipse.paho.client.mqttv3.IMqttToken)
   */
  @Override
  public void onSuccess(IMqttToken asyncActionToken) {
    // Set before subscribing, so it means connected, not yet subscribed.
    activity.connected = true;
    Log.i("DMS", "connect success ");
    try {
      // The room closed while connecting: its onDestroy found no connection to end.
      if (activity.finishing) {
        MqttHelper.disconnect(new MqttDisconnectListener(activity));
        return;
      }
      // Subscribes to the room topic only after the connection succeeds; messageArrived filters on
      // the same roomKey.
      MqttHelper.subscribe(activity.roomKey, new MqttSubscribeListener(this));
    } catch (MqttException e) {
      e.printStackTrace();
      activity.showToast("网络错误");
      activity.finish();
    }
  }
}
