/*
 * Unchecked exception with no message, thrown when taking from an empty queue.
 */
package com.pelmezo.ktvdaren.util;

class EmptyQueueException extends RuntimeException {
    public EmptyQueueException() {
        super();
    }
}
