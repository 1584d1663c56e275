/*
 * A name with a count and a total, set through the constructor or the setters. Nothing relates
 * count to total or keeps one within the other.
 */
package com.pelmezo.ktvdarenlib.model;

public class NamedCounter {
    private String name;
    private int count;
    private int total;

    public NamedCounter( String name, int count, int total ) {
        this.name = name;
        this.count = count;
        this.total = total;
    }

    /**
     * Starts with an empty name rather than null, and with both numbers at zero.
     */
    public NamedCounter() {
        this.name ="";
        this.count = 0;
        this.total = 0;
    }
    
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    
    public int getCount() {
        return this.count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    
    public int getTotal() {
        return this.total;
    }
    public void setTotal(int total) {
        this.total = total;
    }
}
