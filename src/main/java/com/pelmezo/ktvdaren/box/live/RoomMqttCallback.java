/*
 * Client callback for the room's MQTT connection. A lost connection clears the activity's
 * connected flag and closes the room with a network error. Messages on the room's topic are handed
 * to the activity's queue as text.
 */
package com.pelmezo.ktvdaren.box.live;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

class RoomMqttCallback implements MqttCallback {
  final ThunderBoxLiveRoomAty activity;

  RoomMqttCallback(ThunderBoxLiveRoomAty activity) {
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.MqttCallback#connectionLost(java.lang.Throwable)
   */
  @Override
  public void connectionLost(Throwable cause) {
    activity.connected = false;
    // Skipping an activity that is already finishing avoids a second toast and finish when the
    // connection drops during a normal close.
    if (!activity.isFinishing()) {
      activity.showToast("网络错误");
      activity.finish();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.MqttCallback#deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken)
   */
  @Override
  public void deliveryComplete(IMqttDeliveryToken token) {
    /* Called when a message has been delivered to the server. */
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.paho.client.mqttv3.MqttCallback#messageArrived(java.lang.String, org.eclipse.paho.client.mqttv3.MqttMessage)
   */
  @Override
  public void messageArrived(String topic, MqttMessage message) throws Exception {
    if (topic.equals(activity.roomKey)) {
      // new String(byte[]) decodes with the platform default charset; messages on any other topic
      // are dropped.
      activity.onQueueMessage(new String(message.getPayload()));
    }
  }
}
