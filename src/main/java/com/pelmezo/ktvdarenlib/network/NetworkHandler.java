/*
 * Turns Messages posted by NetworkTask back into calls on that task, on the Looper it was built
 * with. what -1 carries a result whose value type is chosen by Datatype and goes to onResult. what
 * -2 carries a code and string for onTaskResult. Both pass along the task's extras and args, and
 * any other what is ignored.
 */
package com.pelmezo.ktvdarenlib.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

class NetworkHandler extends Handler
{

    /**
     * The task whose callbacks receive every decoded message.
     */
    final NetworkTask owner;


    NetworkHandler(NetworkTask task, Looper looper)
    {
        super(looper);
        owner = task;
    }

    public void handleMessage(Message msg)
    {
        Log.d("NetworkRequestTask", "接收到消息");

        ArrayList list;
        switch (msg.what)
        {
            default:
                break;
            case -1:
                Bundle resultData = msg.getData();
                int code = resultData.getInt("Code");
                // Datatype codes match NetworkTask's post helpers: 0 int, 1 String, 2
                // Serializable, 3 parcelable list, 4 Bundle; any other value produces no callback.
                switch (resultData.getInt("Datatype"))
                {
                    case 4:
                        Bundle bundle = resultData.getBundle("bundle");
                        owner.onResult(code, bundle, owner.getExtras(),  owner.args);
                        break;
                    case 2:
                        Serializable serializable = resultData.getSerializable("Serializable");
                        owner.onResult(code, serializable, owner.getExtras(),  owner.args);
                        break;
                    case 3:
                        list = resultData.getParcelableArrayList("ParcelableList");
                        owner.onResult(code, list, owner.getExtras(),  owner.args);
                        break;
                    case 0:
                        int i = resultData.getInt("int");
                        // Boxed so that every result type reaches the same Object-typed onResult.
                        owner.onResult(code, Integer.valueOf(i), owner.getExtras(),  owner.args);
                        break;
                    case 1:
                        String str = resultData.getString("String");
                        owner.onResult(code, str, owner.getExtras(),  owner.args);
                        break;
                }
                break;
            case -2:
                Bundle failureData = msg.getData();
                // A failure from TaskRunnable's exception path arrives here as code 0 with an
                // empty string.
                int i = failureData.getInt("Code");
                String str = failureData.getString("String");
                this.owner.onTaskResult(i, str, this.owner.getExtras(),  owner.args);
                break;
        }

    }
}
