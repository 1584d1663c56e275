package com.pelmezo.ktvdaren.box.live;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Asynchronous notifications from the DMS
 * 
 */
class MqttDisconnectListener implements IMqttActionListener {
  /** The activity. */
  final ThunderBoxLiveRoomAty activity;

  /**
   * Instantiates a new mqtt disconnect listener.
   * 
   * @param activity
   *          the activity
   */
  MqttDisconnectListener(ThunderBoxLiveRoomAty activity) {
    // Disconnect results are only logged, because the room is already being torn down.
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onFailure(org.eclipse.paho.client.mqttv3.IMqttToken, java.lang.Throwable)
   */
  @Override
  public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
    Log.d(ThunderBoxLiveRoomAty.TAG, "disconnect failed");
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onSuccess(org.eclipse.paho.client.mqttv3.IMqttToken)
   */
  @Override
  public void onSuccess(IMqttToken iMqttToken) {
    Log.d(ThunderBoxLiveRoomAty.TAG, "disconnect successed");
  }
}
