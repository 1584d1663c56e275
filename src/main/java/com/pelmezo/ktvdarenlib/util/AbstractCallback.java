/*
 * Declares an abstract class implementing MenuBarPositionListener with no members of its own.
 */
package com.pelmezo.ktvdarenlib.util;

public abstract class AbstractCallback implements MenuBarPositionListener {

}
