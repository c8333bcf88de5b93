package com.elvelin.framework.repository.source;

/**
 * The in-memory source: it holds nothing yet, so every request falls to the others.
 */
public class MemoryDataSource extends EmptyDataSource {

    private static MemoryDataSource instance;

    public static MemoryDataSource getInstance() {
        if (instance == null) {
            instance = new MemoryDataSource();
        }
        return instance;
    }

    private MemoryDataSource() {
    }
}
