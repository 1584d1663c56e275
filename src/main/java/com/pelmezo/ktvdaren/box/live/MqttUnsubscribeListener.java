package com.pelmezo.ktvdaren.box.live;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Asynchronous notifications from the DMS
 * 
 */
class MqttUnsubscribeListener implements IMqttActionListener {
  /** The activity. */
  final ThunderBoxLiveRoomAty activity;

  /**
   * Instantiates a new mqtt unsubscribe listener.
   * 
   * @param activity
   *          the activity
   */
  MqttUnsubscribeListener(ThunderBoxLiveRoomAty activity) {
    // Unsubscribe results are only logged; teardown goes on either way and the user is never told.
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onFailure(org.eclipse.paho.client.mqttv3.IMqttToken, java.lang.Throwable)
   */
  @Override
  public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
    Log.d(ThunderBoxLiveRoomAty.TAG, "unsubscribe failed");
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onSuccess(org.eclipse.paho.client.mqttv3.IMqttToken)
   */
  @Override
  public void onSuccess(IMqttToken asyncActionToken) {
    Log.d(ThunderBoxLiveRoomAty.TAG, "unsubscribe successed");
  }
}
