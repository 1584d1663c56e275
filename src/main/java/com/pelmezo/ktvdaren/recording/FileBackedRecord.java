package com.pelmezo.ktvdaren.recording;

import com.pelmezo.ktvdaren.recording.scan.DirectoryItem;

import java.io.File;

/**
 * An adapter class, simply holds a reference to a record file
 */
public class FileBackedRecord extends DirectoryItem {

    /**
     * Wraps the given file through DirectoryItem and adds no state of its own.
     */
    public FileBackedRecord(File recordFile) {
        super(recordFile);
    }
}
