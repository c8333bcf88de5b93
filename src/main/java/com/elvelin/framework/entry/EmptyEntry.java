/*
 * Declares a class with no fields, constructors or methods.
 */
package com.elvelin.framework.entry;

public class EmptyEntry {
}
