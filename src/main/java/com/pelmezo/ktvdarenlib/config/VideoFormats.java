/*
 * Classifies a URL as video when its lowercased text ends with one of five extensions; null or
 * empty input gives false.
 */
package com.pelmezo.ktvdarenlib.config;

import android.text.TextUtils;

public final class VideoFormats
{
	public enum VideoFormat 
	{
		TYPE_MP4("mp4"), TYPE_MPEG("mpeg"), TYPE_MPG("mpg"), TYPE_FLV("flv"), TYPE_TS("ts");
		private String extension;
		private VideoFormat(String ext) { extension = ext; }
	}

	public static boolean isVideoFile(String url)
	{
		boolean isVideo = false;

		if (!TextUtils.isEmpty(url)) 
		{
			for (VideoFormat videoFormat : VideoFormat.values()) 
			{
				// A query string after the extension prevents a match.
				if (url.toLowerCase().endsWith(videoFormat.extension)) 
				{
					isVideo = true;
					break;
				}
			}
		}

		return isVideo;
	}
}
