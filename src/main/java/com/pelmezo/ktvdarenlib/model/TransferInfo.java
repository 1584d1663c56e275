/*
 * Holds the size, rank, progress, file path, name and total of one transfer. progress and filePath
 * have setters but no getters, so they cannot be read back through this class; the other fields
 * have both.
 */
package com.pelmezo.ktvdarenlib.model;

public class TransferInfo {
    private long size;
    private int rank;

    private int progress;
    private String filePath;

    private String name;

    private int total;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
