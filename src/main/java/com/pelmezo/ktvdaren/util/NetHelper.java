package com.pelmezo.ktvdaren.util;

import java.util.Vector;

import com.pelmezo.ktvdaren.packet.UserInfoPacket;

/**
 * FIFO queue of UserInfoPacket built on Vector. enqueue appends to the tail; dequeue and peek read
 * the head.
 */
public class NetHelper extends Vector {
    /**
     * Add a part to the queue.
     * 
     * @param packet
     */
    public synchronized void enqueue(UserInfoPacket packet) {
        super.addElement(packet);
    }

    /**
     * Return the next part in the queue and remove it from the queue.
     * 
     * @return UserInfoPacket
     * @throws EmptyQueueException
     *             if queue is empty
     */
    public synchronized UserInfoPacket dequeue() {
        // The check and the read share the instance lock, so another synchronized caller cannot
        // empty the queue between them.
        if (this.isQueueEmpty()) {
            EmptyQueueException eqe = new EmptyQueueException();
            throw eqe;
        }

        UserInfoPacket p = (UserInfoPacket) super.elementAt(0);
        // Removing index 0 shifts every remaining element, so each dequeue costs O(n).
        super.removeElementAt(0);
        return p;
    }

    /**
     * Provide a view of the next part at the head of the queue without removing
     * the part.
     * 
     * @return UserInfoPacket
     * @throws EmptyQueueException
     *             if queue is empty
     */
    public synchronized UserInfoPacket peek() {
        if (this.isQueueEmpty()) {
            EmptyQueueException eqe = new EmptyQueueException();
            throw eqe;
        }
        return (UserInfoPacket) super.elementAt(0);
    }

    /**
     * Determine whether the queue is empty.
     * 
     * @return boolean true if queue is empty, or false
     */
    public boolean isQueueEmpty() {
        return super.isEmpty();
    }

    @Override
    public synchronized void clear() {
        super.removeAllElements();
    }
}
