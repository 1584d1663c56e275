package com.pelmezo.ktvdarenlib.loader;

import android.util.Log;

public abstract class LoadingTarget {
  private int taskId;// task ID

  private int status;// Task status

  private DataLoadingTask controller;// Task controller
  
  public LoadingTarget() {
    // generateId runs from this constructor, before a subclass's own fields are initialized.
    taskId = generateId();
    status = 0;

  }

  /**
   * To attach a loading task and data loading task
   * 
   * @param taskController
   */
  public void attach(DataLoadingTask taskController) {
    this.controller = taskController;
  }

  /**
   * Get task's ID
   * 
   * @return int:task ID
   */
  public int getTaskId() {
    return taskId;
  }

  /**
   * Change data loading task's status
   * 
   * @param status
   */
  public void updateStatus(int status) {
    this.status = status;
    // if controller!=null then notice the taskController to change this task
    // status
    Log.d("LoadingTargetLOG", "statue = " + status);
    if (controller != null) {
      Log.d("LoadingTargetLOG", "调用任务方法");
      controller.setStatus(taskId, status);// notice change status
      // check whether all tasks are done
      if (controller.checkAllDone() > 0) {
        if (controller.isCancelled()) {
          controller.onCancel();
        } else {
          controller.onComplete();
        }
      } else {
        Log.d("LoadingTarget", "还有任务未完成");
      }
    }

  }

  public int getStatus() {
    return status;
  }

  public abstract int generateId();

  public abstract void start();

  public abstract void cancel();

  /**
   * Unlike updateStatus, this does not notify the controller.
   */
  public void setStatus(int status) {
    this.status = status;
  }
}
