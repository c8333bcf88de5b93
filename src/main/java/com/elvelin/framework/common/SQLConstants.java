package com.elvelin.framework.common;

/**
 * Marks the app's SQLite open helpers.
 */
public interface SQLConstants {
}
