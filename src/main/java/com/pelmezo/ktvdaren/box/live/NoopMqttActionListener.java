package com.pelmezo.ktvdaren.box.live;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Asynchronous notifications from the DMS
 * 
 */
class NoopMqttActionListener implements IMqttActionListener {
  /** The activity. */
  final ThunderBoxLiveRoomAty activity;

  /**
   * Instantiates a new noop mqtt action listener.
   * 
   * @param activity
   *          the activity
   */
  NoopMqttActionListener(ThunderBoxLiveRoomAty activity) {
    // Listener for broker actions whose outcome does not matter; both callbacks do nothing.
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onFailure(org.eclipse.paho.client.mqttv3.IMqttToken, java.lang.Throwable)
   */
  @Override
  public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
    /* Do nothing */
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.IMqttActionListener#onSuccess(org.eclipse.paho.client.mqttv3.IMqttToken)
   */
  @Override
  public void onSuccess(IMqttToken asyncActionToken) {
    /* Do nothing */
  }
}
