package com.pelmezo.ktvdarenlib.loader;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Groups several loading tasks. <li>use addTask to add a LoadingTarget</li> <li>use startTask to
 * bind a loading target to this task and add it</li> <li>use startAll to start all loading
 * tasks</li> <li>use checkAllDone to check whether all tasks are done</li> <li>to cancel all
 * loading tasks, use cancelAll</li> <br/> <b>===When all tasks have finished, onComplete or
 * onCancel is called</b>
 */
public abstract class DataLoadingTask {
  private boolean cancelled = false;
  /**
   * Keyed by the task id as a string. Adding a target with an existing id replaces the earlier
   * one.
   */
  HashMap<String, LoadingTarget> tasks;

  /**
   * add a loading task to queue
   * 
   * @param loadingtask
   */
  public synchronized void addTask(LoadingTarget loadingtask) {
    if (tasks == null) {// if tasksqueue is null ,then new it
      tasks = new HashMap<String, LoadingTarget>();
    }
    if (loadingtask != null) {// add this loadingtask into tasksqueue
      // Adding always resets the target to status 0.
      loadingtask.setStatus(0);
      tasks.put("" + loadingtask.getTaskId(), loadingtask);
    }
  }

  /**
   * change loading (by task Id) task status
   * 
   * @param id
   *          : task ID
   * @param status
   */
  public synchronized void setStatus(int id, int status) {
    Log.d("DataLoadingTaskLOG", "ChangeLoadingStatus ID = " + id + "    status = " + status);
    if (tasks == null) {// if tasksqueue is null ,then new it
      tasks = new HashMap<String, LoadingTarget>();
    }
    // Unknown ids are ignored.
    LoadingTarget task = tasks.get("" + id);// find this task
    if (task != null) {// if not null
      // if status is bigger than 3 or less than 0, it's finished!
      if (status <= 3 && status >= 0) {
        task.setStatus(status);// set status,for LoadingTarget's status
        tasks.put("" + id, task);// update queue
      } else {
        // Out-of-range statuses such as -1 or 7 are stored as 3, counted as finished.
        task.setStatus(3);
        tasks.put("" + id, task);// update queue
      }
    }
  }

  /**
   * check if all loading task is done
   * 
   * @return 1 if all tasks are done, -1 otherwise
   */
  public synchronized int checkAllDone() {
    // Only statuses 0 and 1 count as unfinished. A null or empty map counts as all done.
    if (tasks != null) {
      // status 0 and 1 mark a task that is not finished yet
      for (String ss : tasks.keySet()) {
        LoadingTarget t = tasks.get(ss);
        if (t != null
            && (t.getStatus() == 0 || t.getStatus() == 1)) {
          // if one or more loading task is not done ,then return -1
          return -1;
        }
      }
      // all task is done then return 1
      return 1;
    } else {
      // can't find a queue, all task can be seen as done.
      return 1;
    }
  }

  /** cancel all unfinished loading tasks */
  public void cancelAll() {
    cancelled = true;
    if (tasks != null) {
      // if tasksqueue is not null then search all task in this queue
      for (String ss : tasks.keySet()) {
        LoadingTarget task = tasks.get(ss);
        // if task not finished then cancel it
        if (task != null && (task.getStatus() == 0 || task.getStatus() == 1)) {
          task.cancel();
        }
      }
    }
  }

  /**
   * @return whether cancelAll has been called
   */
  protected boolean isCancelled() {
    return cancelled;
  }

  /**
   * attach a loading task to this task and add it to the queue
   * 
   * @param loadingtask
   */
  public void startTask(LoadingTarget loadingtask) {
    // Attached before adding so the target can report to this controller.
    loadingtask.attach(this);
    addTask(loadingtask);

  }

  /**
   * start loading all task in task's queue
   */
  public void startAll() {
    // if queue is not null
    if (tasks != null) {
      // Starts every target regardless of its status.
      for (Object ss : tasks.keySet()) {
        // get before detect if the key is null
        if (ss != null) {
          LoadingTarget task = tasks.get(ss);
          // seach all task
          if (task != null) {
            // start load task
            task.start();
          }
        }
      }
    }
  }

  /** if all task is done and success,this method will be invoke! */
  public abstract void onComplete();

  /** if all tasks are done after the task controller was cancelled,this method will be invoke! */
  public abstract void onCancel();

}
