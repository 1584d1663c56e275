/*
 * Hosts activities inside a MyViewGroup that holds a main content area and sidebars. onCreate
 * builds the view group once and gives it the screen size. It then lets the subclass configure
 * states 1, 2 and 0, in that order, through setupSidebarState, starts with the sidebar hidden and
 * makes the group the content view. openInSidebar launches activities into the main area with a
 * clear-top intent. dispatchKeyEvent uses the menu and back keys to open or close the sidebar
 * before passing them on.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;

import com.pelmezo.ktvdaren.model.MyViewGroup;
import com.pelmezo.ktvdaren.model.SidebarPanel;

public abstract class BasicSidebarActivityGroup extends ActivityGroup
{
  private MyViewGroup sidebarView;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // An existing view group is kept, so it is built at most once per instance.
    if (this.sidebarView == null) {
      this.sidebarView = new MyViewGroup(this, savedInstanceState);
    }
    Display display = getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    this.sidebarView.setScreenSize(width, height);

    setupSidebarState(1);
    setupSidebarState(2);
    setupSidebarState(0);

    this.sidebarView.hideSidebar(false);
    setContentView(this.sidebarView);
  }

  protected Intent buildIntent(Class<?> cls, Bundle extras)
  {
    // Adds CLEAR_TOP, and attaches an empty Bundle when extras is null, so the target always
    // receives extras.
    Intent intent = new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (extras != null) {
      intent.putExtras(extras);
    } else {
      intent.putExtras(new Bundle());
    }
    return intent;
  }

  public void openInSidebar(Class<?> cls, Bundle extras)
  {
    Intent intent = buildIntent(cls, extras);
    if (this.sidebarView != null) this.sidebarView.startMainActivity(intent);
  }

  public void setSidebarContent(SidebarPanel content)
  {
    if (this.sidebarView != null) this.sidebarView.addSidebar(content);
  }

  abstract void setupSidebarState(int state);

  public boolean dispatchKeyEvent(KeyEvent event)
  {
    switch (event.getKeyCode())
    {
    default:
      break;
    case KeyEvent.KEYCODE_MENU:
      Activity viewGroup = sidebarView.getMainActivity();
      // The menu key toggles the sidebar only when the main activity is a MainActivityGroup whose
      // current id is 52; otherwise the key falls through to the default handling.
      if ((viewGroup != null) && ((viewGroup instanceof MainActivityGroup)) && (((MainActivityGroup)viewGroup).getCurrentId() == 52))
      {
        // Non-up events are consumed, so the toggle happens once, on key release; state 0 is
        // handled as closed.
        if (event.getAction() != KeyEvent.ACTION_UP)
          return true;
        if (sidebarView.getNowState() == 0)
          sidebarView.showLeftSidebar(false);
        else {
          sidebarView.hideSidebar(false);
        }
        return true;
      }
      break;
    case KeyEvent.KEYCODE_BACK:
      // Back first closes an open sidebar. With the sidebar closed, the event goes to the main
      // activity, and it reaches the superclass only when there is no main activity.
      if (sidebarView.getNowState() != 0)
      {
        sidebarView.hideSidebar(false);
        return true;
      }
      viewGroup = sidebarView.getMainActivity();
      if (viewGroup != null) return viewGroup.dispatchKeyEvent(event);
      break;
    }

    return super.dispatchKeyEvent(event);
  }

  public void setSidebarEnable(boolean flag)
  {
    if (sidebarView != null) sidebarView.setSidebarEnable(flag);
  }

  public void setLeftSidebarEnable(boolean flag)
  {
    if (sidebarView != null) sidebarView.setmEnableLeftSidebar(flag);
  }

  public void setRightSidebarEnable(boolean flag)
  {
    if (sidebarView != null) sidebarView.setmEnableRightSidebar(flag);
  }

  /**
   * Unlike the setters above, this method and closeSidebar use sidebarView without a null check,
   * so onCreate must have run first.
   */
  public void openSidebar()
  {
    if (sidebarView.getNowState() == 0) sidebarView.showLeftSidebar(false);
  }

  public void closeSidebar()
  {
    if (sidebarView.getNowState() != 0) sidebarView.hideSidebar(false);
  }

  public SidebarPanel getLeftSidebarView()
  {
    return sidebarView != null ? sidebarView.getLeftSidebarView() : null;
  }

  public Activity getMainActivity()
  {
    return sidebarView != null ? sidebarView.getMainActivity() : null;
  }

  public abstract interface SidebarListener
  {
    public abstract void onSidebarAttached(BasicSidebarActivityGroup basicSidebarActivityGroup);

    public abstract void onSidebarChanged(int what, int arg1, int arg2);
  }
}
