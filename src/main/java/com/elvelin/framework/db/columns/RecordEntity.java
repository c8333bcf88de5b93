package com.elvelin.framework.db.columns;

/**
 * One search-history row: the text that was searched for.
 */
public class RecordEntity {
    public String record;
}
