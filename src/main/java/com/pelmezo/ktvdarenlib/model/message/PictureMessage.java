/*
 * Represents a picture message built on PhotoMessage. It adds the full and thumbnail sizes to the
 * JSON hint and reports message type 6. The parent keeps the file names and URLs under the entry
 * keys main and thumb. This class only names those entries and, in resolveFile, picks the hidden
 * image or thumbnail directory for each key.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureMessage extends PhotoMessage
{
    private int height, width;
    private int thumbWidth, thumbHeight;

    public PictureMessage(int messageId, int type, String from, String to, String source,
            double distance, double time, String data, int order)
    {
        super(messageId, type, from, to, source, distance, time, data, order);
    }

    @Override
    protected JSONObject getHint()
    {
        JSONObject json = null;
        // Sizes are added only when the parent produced a hint. A failed put turns the whole hint
        // into null.
        json = super.getHint();
        if (json != null)
        {
            try
            {
                json.put("w", width);
                json.put("h", height);
                json.put("thmbw", thumbHeight);
                json.put("thmbh", thumbWidth);
            }
            catch (JSONException e)
            {
                json = null;
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    protected void fromJson(JSONObject json)
    {
        super.fromJson(json);
        if (json != null)
        {
            // Missing size keys read as 0.
            height = json.optInt("h");
            width = json.optInt("w");

            thumbHeight = json.optInt("thmbw");
            thumbWidth = json.optInt("thmbh");
        }
    }

    @Override
    public int getMsgType()
    {
        return 6;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    @Override
    public String getPreview()
    {
        return "[\u037c\u01ac]";
    }

    public void setThumbPath(String thumbPath)
    {
        // The thumb entry is the one that resolveFile maps to the hidden thumbnails directory.
        setEntryName("thumb", thumbPath);
    }

    public String getThumbPath()
    {
        return getEntryName("thumb");
    }

    public String getThumbFile()
    {
        return getEntryUrl("thumb");
    }

    /**
     * Any key other than main or thumb has no directory and returns null.
     */
    @Override
    protected File resolveFile(String key)
    {
        if ("main".equals(key))
        {
            return StoragePaths.hiddenImgsDir;
        }
        else if ("thumb".equals(key))
        {
            return StoragePaths.hiddenThumbsDir;
        }
        return null;
    }

    public void setThumbWidth(int thumbWidth)
    {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbHeight(int thumbHeight)
    {
        this.thumbHeight = thumbHeight;
    }

    public int getThumbWidth()
    {
        return thumbWidth;
    }

    public int getThumbHeight()
    {
        return thumbHeight;
    }

    /*
     * The picture itself is the "main" entry: its local file name and, once uploaded, its address.
     */

    public void setFilePath(String filePath)
    {
        setMainName(filePath);
    }

    public String getFileName()
    {
        return getMainName();
    }

    public String getUrl()
    {
        return getMainUrl();
    }

    public String getRemoteUrl()
    {
        return getMainUrl();
    }
}
