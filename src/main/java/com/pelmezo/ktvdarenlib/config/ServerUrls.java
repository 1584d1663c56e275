package com.pelmezo.ktvdarenlib.config;

import com.pelmezo.ktvdarenlib.util.AppConfig;

/**
 * Both branches of each ternary are identical, so SWITCH currently has no effect on the chosen
 * base URL. The fields are not final (not constants inlined into callers), so that a test can
 * point them at a local server.
 */
public class ServerUrls
{
    public static String serviceV2Url = AppConfig.SWITCH ? "http://v2.service.karaoke.example/" : "http://v2.service.karaoke.example/";
    
    public static String serviceV3Url = AppConfig.SWITCH ? "http://v3.service.karaoke.example/" : "http://v3.service.karaoke.example/";
    
    public static String serviceV3SecureUrl = AppConfig.SWITCH ? "https://v3.service.karaoke.example/" : "https://v3.service.karaoke.example/";
}
