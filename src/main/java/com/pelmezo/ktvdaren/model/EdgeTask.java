/*
 * Base for work tied to one edge of a pull-and-release container. run calls the subclass's
 * execute, and notifyContainer reports completion to the container callback that matches the edge.
 */
package com.pelmezo.ktvdaren.model;

public abstract class EdgeTask implements Runnable {

    PullnReleaseContainer container;
    private Edge edge;

    private volatile boolean isReleased;

    public EdgeTask(Edge edge) {
        this.edge = edge;
    }

    void setContainer(PullnReleaseContainer container) {
        this.container = container;
    }

    /**
     * Does nothing until setContainer has supplied a container; TOP maps to onTopTaskFinished and
     * BOTTOM to onBottomTaskFinished.
     */
    public void notifyContainer() {
        if (container != null) {
            switch (this.edge) {
                case BOTTOM:
                    container.onBottomTaskFinished();
                    break;
                case TOP:
                    container.onTopTaskFinished();
                    break;
            }
        }
    }

    @Override
    public void run() {
        execute();
        if (isReleased) {
            notifyContainer();
        }
    }

    /**
     * Subclass work; it runs synchronously on whatever thread calls run.
     */
    public abstract void execute();

    public enum Edge {
        TOP, BOTTOM
    }
}
