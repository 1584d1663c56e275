package com.pelmezo.ktvdaren.util;

/**
 * Broadcast actions shared between screens.
 */
public class ActionID {
	/** The K-coin balance changed; the own space reloads its points. Sent as "UPDATEGETKCOINS". */
	public static final String UPDATE_POINT_SUM = "UPDATEGETKCOINS";
}
