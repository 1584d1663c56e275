package com.pelmezo.ktvdarenlib.config;

import com.pelmezo.ktvdarenlib.util.AppConfig;

/**
 * Both branches of each ternary are identical, so SWITCH currently has no effect on the chosen
 * base URL.
 */
public class ServerUrls
{
    public static final String serviceV2Url = AppConfig.SWITCH ? "http://v2.service.karaoke.example/" : "http://v2.service.karaoke.example/";
    
    public static final String serviceV3Url = AppConfig.SWITCH ? "http://v3.service.karaoke.example/" : "http://v3.service.karaoke.example/";
    
    public static final String serviceV3SecureUrl = AppConfig.SWITCH ? "https://v3.service.karaoke.example/" : "https://v3.service.karaoke.example/";
}
