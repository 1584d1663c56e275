/*
 * Reads and writes eight numbered boolean flags held as static fields of LocationHolder, with each
 * accepted number tied to one field.
 */
package com.pelmezo.ktvdaren.util;

import com.pelmezo.ktvdaren.net.LocationHolder;

public class FlagSwitch {
	/**
	 * Numbers other than 7, 10, 11, 42, 43, 50, 63 and 72 fall to the default branch and change
	 * nothing.
	 */
	public static void setFlag(int flag, boolean value) {
		switch (flag) {
		case 7:
			LocationHolder.flag7 = value;
			break;
		case 10:
			LocationHolder.flag10 = value;
			break;
		case 11:
			LocationHolder.flag11 = value;
			break;
		case 42:
			LocationHolder.flag42 = value;
			break;
		case 43:
			LocationHolder.flag43 = value;
			break;		
		case 63:
			LocationHolder.flag63 = value;
			break;
		case 50:
			LocationHolder.flag50 = value;
			break;
		case 72:
			LocationHolder.flag72 = value;
			break;
		default:
			break;
		}
	}
	
	public static boolean getFlag(int flag) {
		// Starts at true, so any unmapped number reads as true; for example setFlag(5, false)
		// followed by getFlag(5) still yields true.
		boolean ret = true;
		switch (flag) {
		case 7:
			ret = LocationHolder.flag7;
			break;
		case 10:
			ret = LocationHolder.flag10;
			break;
		case 11:
			ret = LocationHolder.flag11;
			break;
		case 42:
			ret = LocationHolder.flag42;
			break;
		case 43:
			ret = LocationHolder.flag43;
			break;		
		case 63:
			ret = LocationHolder.flag63;
			break;
		case 50:
			ret = LocationHolder.flag50;
			break;
		case 72:
			ret = LocationHolder.flag72;
			break;
		default:
			break;
		}
		return ret;
	}
}
