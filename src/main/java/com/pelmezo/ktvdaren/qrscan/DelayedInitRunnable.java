/*
 * Turns off the application's set-top-box discoverer. InitTask.onPostExecute posts it on the main
 * looper 50 ms after the task finishes.
 */
package com.pelmezo.ktvdaren.qrscan;

import com.pelmezo.ktvdaren.command.StbDiscoverer;

class DelayedInitRunnable implements Runnable {
	final QrResultHandler.InitTask task;
    
    DelayedInitRunnable(QrResultHandler.InitTask task) {
      this.task = task;
    }

    @Override
    public void run() {
      StbDiscoverer.getInstance(task.owner.getActivity().getApplication()).setEnabled(false);
    }
  }
