/*
 * Reacts when the wheel spin ends by reading the activity's targetIndex. The codes -1 to -4 each
 * show a message and set the matching spin state. Any other value sets DONE and spins to the first
 * entry of that row in wheelSegments.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

class LotteryWheelStatusTask extends LotteryWheelAty.WheelAnimation 
{
	final LotteryWheelAty activity;
	
	LotteryWheelStatusTask(LotteryWheelAty wheelActivity, Context context) 
	{
		super(context);
		activity = wheelActivity;
	}

	@Override
	public void onSpinEnd() 
	{
		// -1 is the only failure code that sets READY; -2, -3 and -4 set DONE, NOCHANCE and
		// UNUSABLE.
		if (activity.targetIndex == -1) 
		{
			 com.pelmezo.ktvdarenlib.util.ToastUtils.showLong(activity, "似乎出了点小故障，一会儿再来试试吧!");
			 activity.state = LotteryWheelAty.SpinState.READY;
		 }
	      else if (activity.targetIndex == -2)
	      {
	    	  com.pelmezo.ktvdarenlib.util.ToastUtils.showLong(activity, "今天的抽奖机会用完啦，上传歌曲，明天还有机会哦！");
	          activity.state = LotteryWheelAty.SpinState.DONE;
	      }
	      else if (activity.targetIndex == -3)
	      {
	    	  com.pelmezo.ktvdarenlib.util.ToastUtils.showLong(activity, "昨天上传并分享了歌曲，今天才有机会抽奖哦！快去唱歌吧！");
	          activity.state = LotteryWheelAty.SpinState.NOCHANCE;
	      }
	      else if (activity.targetIndex == -4)
	      {
	    	  com.pelmezo.ktvdarenlib.util.ToastUtils.showLong(activity, "幸运大转盘暂不可用！");
	          activity.state = LotteryWheelAty.SpinState.UNUSABLE;
	      }
	      else
	      {
	    	  // targetIndex must be a valid row index of wheelSegments here; the state becomes
	    	  // DONE before the spin starts.
	    	  activity.state = LotteryWheelAty.SpinState.DONE;
	          activity.startSpin(LotteryWheelAty.wheelSegments[activity.targetIndex][0]);
	      }
	 }
}
