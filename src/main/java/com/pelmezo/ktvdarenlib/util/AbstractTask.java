/*
 * Declares an abstract class implementing Task with no members of its own.
 */
package com.pelmezo.ktvdarenlib.util;

public abstract class AbstractTask implements Task {

}
