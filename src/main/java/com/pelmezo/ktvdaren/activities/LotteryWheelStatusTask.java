package com.pelmezo.ktvdaren.activities;

import android.content.Context;

/**
 * Spin-end handler for the lottery wheel. Negative targetIndex values are status codes, each
 * mapped to a toast and a wheel state; any other value is a segment index.
 */
class LotteryWheelStatusTask extends LotteryWheelAty.WheelAnimation 
{
	final LotteryWheelAty handleLotteryStatus;
	
	LotteryWheelStatusTask(LotteryWheelAty paramLotteryWheelAty, Context paramContext) 
	{
		super(paramContext);
		handleLotteryStatus = paramLotteryWheelAty;
	}

	@Override
	public void onSpinEnd() 
	{
		// -1 returns to READY so the user can spin again; -2, -3 and -4 leave the wheel in a state
		// other than READY.
		if (handleLotteryStatus.targetIndex == -1) 
		{
			 com.pelmezo.ktvdarenlib.util.ToastUtils.showLong(handleLotteryStatus, "似乎出了点小故障，一会儿再来试试吧!");
			 handleLotteryStatus.state = LotteryWheelAty.SpinState.READY;
		 }
	      else if (handleLotteryStatus.targetIndex == -2)
	      {
	    	  com.pelmezo.ktvdarenlib.util.ToastUtils.showLong(handleLotteryStatus, "今天的抽奖机会用完啦，上传歌曲，明天还有机会哦！");
	          handleLotteryStatus.state = LotteryWheelAty.SpinState.DONE;
	      }
	      else if (handleLotteryStatus.targetIndex == -3)
	      {
	    	  com.pelmezo.ktvdarenlib.util.ToastUtils.showLong(handleLotteryStatus, "昨天上传并分享了歌曲，今天才有机会抽奖哦！快去唱歌吧！");
	          handleLotteryStatus.state = LotteryWheelAty.SpinState.NOCHANCE;
	      }
	      else if (handleLotteryStatus.targetIndex == -4)
	      {
	    	  com.pelmezo.ktvdarenlib.util.ToastUtils.showLong(handleLotteryStatus, "幸运大转盘暂不可用！");
	          handleLotteryStatus.state = LotteryWheelAty.SpinState.UNUSABLE;
	      }
	      else
	      {
	    	  // State is set before startSpin so this final spin counts as the last one;
	    	  // targetIndex must be a valid row of wheelSegments here.
	    	  handleLotteryStatus.state = LotteryWheelAty.SpinState.DONE;
	          handleLotteryStatus.startSpin(LotteryWheelAty.wheelSegments[handleLotteryStatus.targetIndex][0]);
	      }
	 }
}
