/*
 * Keeps the single process-wide paho asynchronous client of the live room in a static field. Every
 * method is synchronized on the class. init must run first: connect, subscribe and unsubscribe
 * throw while no client exists, and results come back through the listeners passed in. release,
 * which init also calls, forcibly disconnects and closes the client, so a new room never reuses an
 * old connection.
 */
package com.pelmezo.ktvdaren.box.live;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The one broker connection of the box live room (paho's asynchronous client). The room sets it up
 * with the broker address the room server gives, connects, and subscribes to its room topic; the
 * results come to the listeners passed in.
 */
public class MqttHelper {

    private static MqttAsyncClient client;

    /**
     * Replaces any earlier client with one for the broker (e.g. "tcp://host:1883").
     */
    public static synchronized void init(String serverUri, String clientId, MqttCallback callback)
            throws MqttException {
        // Closes and drops any previous client before the new one replaces it, so two broker
        // connections never coexist.
        release();
        // Memory persistence keeps no in-flight QoS state across process restarts, which matches
        // the clean session set in connect.
        client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        client.setCallback(callback);
    }

    public static synchronized void connect(IMqttActionListener listener) throws MqttException {
        // Clean session, a 10-second connect timeout and a 30-second keep-alive; the result
        // reaches the listener asynchronously.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(30);
        requireClient().connect(options, null, listener);
    }

    public static synchronized void subscribe(String topic, IMqttActionListener listener) throws MqttException {
        // Subscribes at QoS 1, so the broker may deliver a room message more than once.
        requireClient().subscribe(topic, 1, null, listener);
    }

    public static synchronized void unsubscribe(String topic, IMqttActionListener listener) throws MqttException {
        requireClient().unsubscribe(topic, null, listener);
    }

    public static synchronized void disconnect(IMqttActionListener listener) throws MqttException {
        // Does nothing when there is no client or it is not connected, so onDestroy can call it
        // unconditionally.
        if (client != null && client.isConnected()) {
            client.disconnect(null, listener);
        }
    }

    public static synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    /** Drops the client; a connected one is disconnected first. */
    public static synchronized void release() {
        if (client != null) {
            try {
                if (client.isConnected()) {
                    // Waits up to 1000 ms for the disconnect before close.
                    client.disconnectForcibly(1000);
                }
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            // Cleared even when disconnecting or closing throws, so a broken client is never
            // handed out again.
            client = null;
        }
    }

    private static MqttAsyncClient requireClient() throws MqttException {
        if (client == null) {
            // Reported as "client not connected" when init was never called or release has run.
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        return client;
    }
}
