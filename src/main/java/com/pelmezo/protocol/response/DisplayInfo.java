/*
 * Read-only view of a reply item as a title, subtitle and URL for display.
 */
package com.pelmezo.protocol.response;

/**
 * Encapsulate the STB response that can be displayed on the UI.
 *
 */
public interface DisplayInfo {
    String getTitle();

    String getSubtitle();

    String getUrl();
}
