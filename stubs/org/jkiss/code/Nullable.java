package org.jkiss.code;

/** Stand-in for the host platform's Nullable annotation: marks a value that may be null. */
public @interface Nullable {
}
