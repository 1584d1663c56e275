/*
 * Four constants whose ordinals follow the order LEFT, MID, RIGHT, OUT.
 */
package com.pelmezo.ktvdaren.wear.view;

/**
 * Where a touch on the shifter started: beside the front child (LEFT, RIGHT), on it (MID) or outside
 * the shifter (OUT).
 */
enum TouchZone {
	LEFT, MID, RIGHT, OUT
}
