/*
 * Defines the action strings the library uses to label broadcasts for user activity, settings,
 * microphone, speaker filtering, chat, gifts, network and online probing. Each value is the
 * class's fully qualified name plus a suffix, for example
 * "com.pelmezo.ktvdarenlib.constants.BroadcastActions.chat".
 */
package com.pelmezo.ktvdarenlib.constants;

public class BroadcastActions {

	/**
	 * These values are computed by a getName() call when the class loads, so they are not
	 * compile-time constants and cannot be used as switch case labels.
	 */
	public static final String userActivity = BroadcastActions.class.getName() + ".userActivity";
	public static final String settings = BroadcastActions.class.getName() + ".settings";

	public static final String mic = BroadcastActions.class.getName() + ".mic";

	public static final String filterBlockSpeakingPeople = BroadcastActions.class.getName()
			+ ".filterBlockSpeakingPeople";

	public static final String chat = BroadcastActions.class.getName() + ".chat";
	public static final String gift = BroadcastActions.class.getName() + ".gift";
	public static final String network = BroadcastActions.class.getName() + ".network";
	public static final String onlineProbe = BroadcastActions.class.getName() + ".onlineProbe";
}
