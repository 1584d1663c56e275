/*
 * A read-only view of what a share action takes; implementations supply each value, and nothing
 * here sets them.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * Something that can be shared: a title (label), a text (hint), a target (value), a picture URL
 * (icon), the kind of share (order) and an optional picture (payload, a Bitmap when set).
 */
public interface Choice {
	String getValue();

	String getLabel();

	String getHint();

	String getIcon();

	int getOrder();

	Object getPayload();
}
