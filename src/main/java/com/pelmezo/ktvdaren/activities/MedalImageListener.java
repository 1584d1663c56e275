/*
 * Volley image listener for the badge image. A delivered bitmap hides statusText and is either set
 * directly, when the response came during the load call, or cross-faded in from the default badge
 * drawable. A null bitmap goes down the error path, which puts the failure text in statusText.
 */
package com.pelmezo.ktvdaren.activities;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

class MedalImageListener
  implements ImageLoader.ImageListener
{

  final DetailMedalActivity activity;
  /**
   * Decoded once in the constructor; it is the starting image of the cross-fade.
   */
  private Drawable defaultDrawable;

  MedalImageListener(DetailMedalActivity aDetailMedalActivity)
  {
    activity = aDetailMedalActivity;
    defaultDrawable = new BitmapDrawable(BitmapFactory.decodeResource(aDetailMedalActivity.getResources(), R.drawable.default_badge));
  }

  @Override
  public void onResponse(ImageLoader.ImageContainer responses, boolean isImmediate)
  {
    if (responses.getBitmap() != null)
    {
      activity.statusText.setVisibility(View.INVISIBLE);
      BitmapDrawable tempBitmap = new BitmapDrawable(responses.getBitmap());
      // Immediate responses skip the fade, so an image ready at once appears without animation.
      if (isImmediate)
        activity.badgeImage.setImageDrawable(tempBitmap);
      else
        CacheImageUtil.crossFadeDrawables(activity.badgeImage, defaultDrawable, tempBitmap);
    }
    else
    {
      onErrorResponse(null);
    }
  }

  @Override
  public void onErrorResponse(VolleyError error)
  {
    activity.statusText.setText("亲，勋章图片没有加载成功");
  }
}
