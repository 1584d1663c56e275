/*
 * Turns a scanned binding code into a BindingInfo carrying a server Config plus Wi-Fi SSID and
 * PSK. It accepts three text forms, tested in order: an "ip&ssid" string, a "TVIP|..."
 * pipe-separated string, and otherwise a JSON object. Each form sets its own ServerType and fills
 * the Config differently. Any rejected or unparsable input yields null rather than an exception.
 */
package com.pelmezo.ktvdaren.box;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.command.ServiceBridge.Config;
import com.pelmezo.command.ServiceBridge.ServerType;
import com.pelmezo.ktvdarenlib.util.AppLog;

/**
 * 绑定信息解析工具类
 */

public class BindingParser {

    public static final Pattern ipPattern = Pattern.compile("^(25[0-5]|2[0-4]\\d|\\d|[1-9]\\d|1\\d\\d)(\\.(25[0-5]|2[0-4]\\d|\\d|[1-9]\\d|1\\d\\d)){3}&.+$");

	public BindingParser() {
	}
	
	/**
	 * Returns null for null or empty input, for http/https addresses and for any form that fails
	 * its checks.
	 */
	public static BindingInfo parse(String qrcode) {
		if (qrcode != null && !"".equals(qrcode)) {
		    if (qrcode.startsWith("http://") || qrcode.startsWith("https://")) {
                // web addresses are not binding codes
            } else if (ipPattern.matcher(qrcode).matches()){
                // The pattern requires an '&', so idx is found here whenever this branch runs.
                int idx = qrcode.indexOf('&');
                if (idx >= 0) {
                    String ip   = qrcode.substring(0, idx);
                    // The SSID is everything after the first '&', so it may itself contain further
                    // '&' characters.
                    String ssid = qrcode.substring(idx + 1);
                    if (null != ip && !"".equals(ip)) {
                        try {
                            Config config = new Config();
                            config.charset = "utf-8";
                            config.transIp = ip;
                            config.roomIp = ip;
                            // The same IP is used as both transIp and roomIp.
                            config.serverType = ServerType.STB_STANDALONE;

                            BindingInfo info = new BindingInfo();
                            info.config = config;
                            info.psk = null;
                            info.ssid = ssid;
                            return info;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (qrcode.startsWith("TVIP")) {
                //TVIP|127.0.0.1|51104|SSID
                String[] infos = qrcode.split("\\|");
                // Input of just "TVIP" with no '|' leaves infos with one element, so ip is null
                // and the input yields null.
                String ip = infos.length > 1 ? infos[1] : null;
                if (null != ip && !"".equals(ip)) {
                    String ssid = null;
                    if (infos.length > 3) {
                        ssid = infos[3];
                    }
                    try {
                        Config config = new Config();
                        config.charset = "utf-8";
                        config.transIp = ip;
                        config.roomIp = ip;
                        config.serverType = ServerType.TV_SERVER;

                        BindingInfo info = new BindingInfo();
                        info.config = config;
                        info.psk = null;
                        info.ssid = ssid;
                        return info;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    // Anything that is neither a URL, an ip&ssid string nor a TVIP string is
                    // parsed as JSON; non-JSON text lands in the catch below and yields null.
                    JSONObject json = new JSONObject(qrcode);
                    // A missing "code" key defaults to 0 and is rejected like any value other than
                    // 1.
                    int code = json.optInt("code", 0);
                    if (code != 1) {
                        AppLog.error("binding", "code != 1");
                        return null;
                    }
                    // The null fallback makes a missing key come back as null, so both keys must
                    // be present for a binding.
                    String roomInfo = json.optString("roominfo", null);
                    String requestUrl = json.optString("requesturl", null);
                    if (roomInfo != null && requestUrl != null) {
                        Config config = new Config();
                        config.serverType = ServerType.HTTP_SERVER;
                        config.requestUrl = requestUrl;
                        config.roomInfo = roomInfo;

                        BindingInfo info = new BindingInfo();
                        info.config = config;
                        // The single-argument optString gives an empty string for a missing key,
                        // so psk defaults to "".
                        info.psk = json.optString("supplement_psk");
                        if (info.psk == null) {
                            info.psk = "";
                        }
                        info.ssid = json.optString("supplement_ssid");

                        // The SSID is also passed along in the config.
                        config.ssid = info.ssid;
                        // Missing "tranip" or "supplement_roomip" keys leave these addresses as
                        // empty strings.
                        config.transIp = json.optString("tranip");
                        config.roomIp = json.optString("supplement_roomip");
                        return info;
                    } else {
                        AppLog.error("binding", "roomInfo == null || requestUrl == null");
                    }
                } catch (JSONException e) {
                    AppLog.error("binding", e.toString());
                    e.printStackTrace();
                }
            }
		}
		return null;
	}
	
	/**
	 * Result holder for parse. The ip&ssid and TVIP forms leave psk null; only the JSON form fills
	 * it.
	 */
	public static class BindingInfo {
		public String psk;
		public String ssid;
		public Config config;
	}
}
