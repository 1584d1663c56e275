/*
 * Static text and resource helpers for sharing. stripHtml removes tags, decodes entities and then
 * swaps face img tags for labels taken from FaceAdapter's static map. measureLength counts that
 * stripped text with links given a fixed length. fillTemplate, parseQuery and parseUrlParams
 * handle templates and URLs, and getResourceId finds generated resource ids by reflection.
 */
package com.umeng.api.social;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.umeng.api.share.ShareService;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class ShareUtils {
    /**
     * Matching ignores case. Both "updated" and "1" map to UPDATED. Any other text, including an
     * empty string, gives NETWORK_UNAVAILABLE. status must not be null.
     */
    public static ShareService.SendStatus parseStatus(String status){
        if (status.equalsIgnoreCase("updated") || status.equalsIgnoreCase("1"))
            return ShareService.SendStatus.UPDATED;
        else if (status.equalsIgnoreCase("repeated"))
            return ShareService.SendStatus.REPEATED;
        else if (status.equalsIgnoreCase("to_large"))
            return ShareService.SendStatus.FILE_TO_LARGE;
        else if (status.equalsIgnoreCase("extends_limit"))
            return ShareService.SendStatus.SEND_TIME_EXTENDS_LIMIT;

        return ShareService.SendStatus.NETWORK_UNAVAILABLE;
    }

    /**
     * Splits on ';' and turns each "&#NNN" into its character, e.g. "a&#65;b" gives "aAb". Any ';'
     * in plain text is dropped along the way.
     */
    public static String decodeEntities(String string){         
        String[] entities = string.split(";");
        String newstr = "";

        for (int i=0; i < entities.length; i++){
            int amppos = entities[i].indexOf("&#");
            String entity = entities[i];
            if (amppos > -1){
                if (amppos > 0)
                    newstr = newstr + entity.substring(0,amppos);
                entity = entity.substring(amppos);

                // Whatever follows "&#" must be decimal digits, otherwise it is kept as plain text.
                try {
                    char converted = (char)Integer.parseInt(entity.replace("&#", ""));
                    newstr = newstr + converted;
                } catch (NumberFormatException ex) {
                    newstr = newstr + entity;
                }
            }
            else{
                newstr = newstr + entities[i];
            }
        }

        return newstr;
    }

    public static String stripHtml(String html) {
        // Removes every tag except those whose name begins with "br" or "img". Closing tags such
        // as "</br>" are removed too, because they begin with '/'. The img tags must survive this
        // step so replaceFaceImages can still find them.
        String cleared = html.replaceAll("<(?!br|img)[^>]+>", "");
        cleared = cleared.trim();
        String decoded = decodeEntities(cleared);
        return replaceFaceImages(decoded).trim();
    }

    /**
     * Replaces each "<img src=\"id\">" with the label mapped to id, and drops the tag when there
     * is no label or no map. For example, with "7" mapped to L, "hi<img src=\"7\">!" becomes
     * "hiL!".
     */
    public static String replaceFaceImages(String html) {
        String newHtml = "";
        int imgPos = -1;
        imgPos = html.indexOf("<img src=", 0);
        if (imgPos != -1) {
            while (imgPos != -1) {
                newHtml = newHtml + html.substring(0, imgPos);
                html = html.substring(imgPos);
                imgPos = "<img src=".length();
                int end = html.indexOf(">", imgPos);
                // the value sits between the quotes after "src="
                String value = html.substring(10, end-1);
                Object label = FaceAdapter.faceLabelMap == null ? null : FaceAdapter.faceLabelMap.get(value);
                if (label != null)
                    newHtml = newHtml + label;
                html = html.substring(end+1);
                imgPos = html.indexOf("<img src=");
            }
            return newHtml + html;
        } else {
            return html;
        }
    }

    /**
     * Replaces each {key} with data's value and keeps unknown placeholders as written. For
     * example, with n mapped to 1, "a{n}b{m}" gives "a1b{m}". A template with no '{' is returned
     * unchanged.
     */
    public static String fillTemplate(Map<String, String> data, String template) {
        String newTpl = "";
        int startPos = -1;
        startPos = template.indexOf("{", 0);
        if (startPos != -1) {
            while (startPos != -1) {
                newTpl = newTpl + template.substring(0, startPos);
                template = template.substring(startPos);

                int end = template.indexOf("}");
                // A '{' with no later '}' is dropped and the rest of the text is kept, so "a{b"
                // gives "ab".
                if (end == -1) {
                    template = template.substring(1);
                    break;
                }
                String key = template.substring(1, end);
                String value = data.get(key);
                if (value != null) {
                    newTpl += value;
                } else {
                    newTpl += '{' + key + '}';
                }
                if (end < template.length() - 1) {
                    template = template.substring(end + 1);
                } else {
                    template = "";
                    break;
                }
                startPos = template.indexOf("{");
            }
            return newTpl + template;
        } else {
            return template;
        }
    }

    public static int measureLength(String content) {
        content = stripHtml(content);
        int contentLen = content.length();

        String URL_IDENTIFIER = "http://";
        int urlLen = URL_IDENTIFIER.length();
        int startPos = content.indexOf(URL_IDENTIFIER, 0);
        if (startPos != -1) {
            int countedLen = 0;
            while (startPos != -1) {
                countedLen += startPos;
                if (startPos + urlLen == content.length()) {
                    content = content.substring(startPos);
                    break;
                }

                int end = startPos + urlLen;
                char ch = content.charAt(end);
                while( (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z' ) || (ch >= '0' && ch <= '9')
                        || ch == '_' || ch == '.' || ch == '?' || ch == '/' || ch == '%'
                            || ch == '&' || ch == ':' || ch == '=' || ch == '-') {
                     end++;
                     if (end >= content.length()) {
                         end--;
                         countedLen--;
                         break;
                     }
                     ch = content.charAt(end);
                }

                // each link counts as a fixed length
                countedLen += 10;

                content = content.substring(end);
                startPos = content.indexOf(URL_IDENTIFIER, 0);
            }
            contentLen = content.length() + countedLen;
        }

        return contentLen;
    }

    /**
     * A null string gives an empty Bundle, and an empty string gives the key "" with value "". A
     * repeated key keeps its last value.
     */
    public static Bundle parseQuery(String paramString) {
        Bundle params = new Bundle();
        if (paramString == null)
            return params;

        String[] kvPairs = paramString.split("&");
        for (String kvPair : kvPairs) {
            // A pair with no '=' or an empty value gets an empty value. A value
            // that itself contains '=' is cut at the first '='.
            String[] kv = kvPair.split("=");
            params.putString(URLDecoder.decode(kv[0]),
                                kv.length > 1 ? URLDecoder.decode(kv[1]) : "");
        }
        return params;
    }

    public static Bundle parseUrlParams(String urlString) {
        try {
            URL url = new URL(urlString);
            Bundle params = parseQuery(url.getQuery());
            params.putAll(parseQuery(url.getRef()));
            return params;
        } catch (MalformedURLException ex) {
            Bundle params = new Bundle();
            return params;
        }
    }


    /**
     * Reads the static field name from the class <package>.R$<className>, e.g. R$drawable. On any
     * failure it logs, shows a short toast and returns 0 instead of throwing.
     */
    public static int getResourceId(Context context, String className, String name){
        int id;
        try {
            @SuppressWarnings("rawtypes")
            Class rClass = Class.forName(context.getPackageName() + ".R$" + className);
            Field field = rClass.getField(name);
            id = field.getInt(name);

        } catch (Exception ex) {
            Log.e("UMengShare Error", ex.getMessage());
            String message = "resource not found, " + ex.getMessage();
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 150);
            toast.show();
            id = 0;
        }
        return id;
    }

    /**
     * A missing resource gives id 0, which makes getString throw. The caught exception turns the
     * result into "resource not found, " plus its message.
     */
    public static String getStringResource(Context context, String name) {
        String string;
        try {
            int id = ShareUtils.getResourceId(context, "string", name);
            string = context.getResources().getString(id);
        } catch (Exception ex) {
            ex.printStackTrace();
            string = "resource not found, " + ex.getMessage();
        }
        return string;
    }
}
