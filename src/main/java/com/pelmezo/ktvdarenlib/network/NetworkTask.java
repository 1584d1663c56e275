/*
 * Runs a list of ApiTask items one after another on a background thread, letting a subclass steer
 * the run through processItem. Results go to the main thread through NetworkHandler. createWorker
 * runs the list on BackgroundExecutor. startSyncTask runs it on its own thread under a static lock
 * shared by all NetworkTask instances, with at most one run waiting. Values posted with the send
 * methods arrive at onResult, and an exception during a run arrives at onTaskResult.
 */
package com.pelmezo.ktvdarenlib.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelmezo.ktvdarenlib.util.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class NetworkTask < T extends ApiTask > extends HttpRequester
{
    public static HttpClient sharedClient = new DefaultHttpClient();
    private static Object SYNC_LOCK = new Object();
    /**
     * Shared by every NetworkTask instance: the SyncTask currently started and the single one
     * queued behind it.
     */
    private static Runnable runningSyncTask = null;
    private static Runnable pendingSyncTask = null;
    private ArrayList < T > items;
    private HashMap < String, Object > extras;
    /**
     * Bound to the main looper, so onResult and onTaskResult run on the main thread whatever
     * thread posts.
     */
    Handler handler = new NetworkHandler(this, Looper.getMainLooper());
    Object[] args;

    public NetworkTask (Object... args) {
        this.args = args;
    }

    /**
     * Called with index -1 at phase 0 before the run, with the item index at phase 1 before and
     * phase 2 after each execute, and with -1 at phase 3 after the loop. Returning false at phase
     * 0 skips everything; at phase 1 or 2 it ends the loop, but phase 3 still runs.
     */
    public abstract boolean processItem(ArrayList < T > items, int index, int phase, HashMap < String, Object > extras, Object... args) throws Exception;

    public void onResult(int code, Object result, HashMap < String, Object > extras, Object... args) {

    }

    public abstract void onTaskResult(int code, String result, HashMap < String, Object > extras, Object... args);

    public NetworkTask < T > .TaskRunnable createWorker() {
        NetworkTask < T >.TaskRunnable worker = new TaskRunnable(args);
        BackgroundExecutor.execute(worker);
        return worker;
    }

    /**
     * Example: with nothing running, A starts on a new thread; B arriving while A runs becomes
     * pending; C then replaces B, so after A only C runs and B never does.
     */
    public void startSyncTask() {
        if (runningSyncTask == null) {
            runningSyncTask = new SyncTask(args);
            new Thread(runningSyncTask).start();
            return;
        }
        pendingSyncTask = new SyncTask(args);
    }

    public synchronized void addItem(T item) {
        if (items == null)
            items = new ArrayList < T > ();
        // A null item is still appended, without setQueue.
        if (item != null)
            item.setQueue(this);
        items.add(item);
    }

    /**
     * Shuts down the HttpRequester clients first, then calls process() on every item.
     */
    public void cancel() {
        shutdown();
        Log.d("NetworkResquestTaskLOG", "task 取消子任务");
        if (items != null && items.size() > 0) {
            int i = 0;
            while (i < items.size()) {
                items.get(i).process();
                i += 1;
            }
        }
    }

    /**
     * Returns the index of the first item whose state is 0, or -1; that -1 makes getItem return
     * null, which ends the run loop.
     */
    public synchronized int indexOfIdle() {
        if (this.items == null || items == null) {
            return -1;
        }

        for (int i = 0; ; i++) {
            if (i >= items.size())
                return -1;
            if (items.get(i).getState() == 0)
                return i;
        }
    }

    public T getItem(int index) {
        // Any index outside 0..size-1, including -1, gives null.
        if (items == null || index < 0 || (items != null && index >= items.size()))
            return null;
        return items.get(index);
    }

    public ArrayList < T > getItems() {
        return items;
    }

    public HashMap < String, Object > getExtras() {
        // Created lazily, then shared by every processItem and execute call of a run.
        if (extras == null)
            extras = new HashMap < String, Object > ();
        return extras;
    }

    public void sendBundleResult(int code, Bundle bundle) {
        // Results use what -1; NetworkHandler decodes them by the Datatype each post helper
        // stores.
        postBundle(-1, code, bundle);
    }

    public void sendSerializableResult(int code, Serializable serializable) {
        postSerializable(-1, code, serializable);
    }

    public void sendIntResult(int code, int value) {
        postInt(-1, code, value);
    }

    public void sendStringResult(int code, String string) {
        postString(-1, code, string);
    }

    private void postBundle(int what, int code, Bundle bundle) {
        Bundle data = new Bundle();
        data.putInt("Code", code);
        data.putInt("Datatype", 4);
        data.putBundle("bundle", bundle);
        dispatchMessage(what, data);
    }

    private void postSerializable(int what, int code, Serializable serializable) {
        Bundle data = new Bundle();
        data.putInt("Code", code);
        data.putInt("Datatype", 2);
        data.putSerializable("Serializable", serializable);
        dispatchMessage(what, data);
    }

    private void postInt(int what, int code, int value) {
        Bundle data = new Bundle();
        data.putInt("Code", code);
        data.putInt("Datatype", 0);
        data.putInt("int", value);
        dispatchMessage(what, data);
    }

    private void postString(int what, int code, String string) {
        Bundle data = new Bundle();
        data.putInt("Code", code);
        data.putInt("Datatype", 1);
        data.putString("String", string);
        dispatchMessage(what, data);
    }

    private void dispatchMessage(int what, Bundle data) {
        final Message message = new Message();
        message.what = what;
        message.setData(data);
        handler.sendMessage(message);
    }

    public class TaskRunnable implements Runnable {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        boolean cancelled = false;
        Object[] args = null;

        public TaskRunnable(Object... args) {
            this.args = args;
        }

        @Override   
        public void run() {
            try {
                // Each phase gets the outer task's args, not this runnable's own field.
                if (processItem(getItems(), -1, 0, getExtras(), NetworkTask.this.args)) {

                    int i = indexOfIdle();
                    T item = getItem(i);
                    while (!cancelled) {
                        if (item == null) {
                            break;
                        }
                        item.retryIfPossible();
                        if (!processItem(getItems(), i, 1, getExtras(), NetworkTask.this.args)) {
                            break;
                        }
                        // Each attempt gets a new DefaultHttpClient.
                        int code = item.execute(new DefaultHttpClient(), getExtras(), NetworkTask.this.args);
                        if (!processItem(getItems(), i, 2, getExtras(), NetworkTask.this.args)) {
                            break;
                        }
                        item.updateState(code);
                        // retry the same item while it still has retries left
                        if (code == 3 && item.getRetryCount() > 0) {
                            // Skipping the lookup below keeps i and item unchanged, so the same
                            // item repeats while the code is 3 and getRetryCount() stays above
                            // zero.
                            continue;
                        }

                        // The next idle item is looked up fresh, so an item still in state 0 after
                        // updateState is picked again.
                        i = indexOfIdle();
                        item = getItem(i);
                    }
                    processItem(getItems(), -1, 3, getExtras(), NetworkTask.this.args);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("NetworkRequestTask",
                        "任务异常退出， 网络请求结束");
                // Reported as what -2 with code 0 and an empty string; phase 3 is skipped on this
                // path.
                postString(-2, 0, "");
            }
        }
    }

    public class SyncTask extends NetworkTask<T>.TaskRunnable{

        public SyncTask(Object... args) {
            super(args);

        }

        @Override
        public void run() {
            // The static lock keeps SyncTask runs from any NetworkTask from overlapping.
            synchronized (SYNC_LOCK) {
                Log.d("NetworkRequestTask", "网络请求同步任务方法 start");
                super.run();
                // Promotes the waiting run; it is started below, after the lock is released.
                runningSyncTask = null;
                if (pendingSyncTask != null) {
                    runningSyncTask = pendingSyncTask;
                    pendingSyncTask = null;
                }
                Log.d("NetworkRequestTask", "网络请求同步任务方法  end");
            }


            if (runningSyncTask != null) {
                new Thread(runningSyncTask).start();
            }
        }
    };
}
