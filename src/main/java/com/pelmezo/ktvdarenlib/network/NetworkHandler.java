package com.pelmezo.ktvdarenlib.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Unpacks the Bundles that NetworkTask builds and calls the owner's callbacks on the looper
 * thread.
 */
class NetworkHandler extends Handler
{

    final NetworkTask owner;


    NetworkHandler(NetworkTask paramNetworkTask, Looper paramLooper)
    {
        super(paramLooper);
        owner = paramNetworkTask;
    }

    public void handleMessage(Message paramMessage)
    {
        Log.d("NetworkRequestTask", "接收到消息");

        ArrayList localArrayList;
        switch (paramMessage.what)
        {
            default:
                break;
            // Message -1 carries a typed result and is routed by Datatype. Unknown Datatype values
            // are dropped without notice.
            case -1:
                Bundle localBundle2 = paramMessage.getData();
                int j = localBundle2.getInt("Code");
                switch (localBundle2.getInt("Datatype"))
                {
                    case 4:
                        Bundle localBundle = localBundle2.getBundle("bundle");
                        owner.onResult(j, localBundle, owner.getExtras(),  ((NetworkTask) owner).args);
                        break;
                    case 2:
                        Serializable localSerializable = localBundle2.getSerializable("Serializable");
                        owner.onResult(j, localSerializable, owner.getExtras(),  ((NetworkTask) owner).args);
                        break;
                    // NetworkTask never sends Datatype 3, so this case runs only if another sender
                    // builds such a Bundle.
                    case 3:
                        localArrayList = localBundle2.getParcelableArrayList("ParcelableList");
                        owner.onResult(j, localArrayList, owner.getExtras(),  ((NetworkTask) owner).args);
                        break;
                    case 0:
                        int i = localBundle2.getInt("int");
                        owner.onResult(j, Integer.valueOf(i), owner.getExtras(),  ((NetworkTask) owner).args);
                        break;
                    case 1:
                        String str = localBundle2.getString("String");
                        owner.onResult(j, str, owner.getExtras(),  ((NetworkTask) owner).args);
                        break;
                }
                break;
            // Message -2 is the failure path from TaskRunnable.run and goes to onTaskResult, not
            // onResult.
            case -2:
                Bundle localBundle1 = paramMessage.getData();
                int i = localBundle1.getInt("Code");
                String str = localBundle1.getString("String");
                this.owner.onTaskResult(i, str, this.owner.getExtras(),  ((NetworkTask) owner).args);
                break;
        }

    }
}
