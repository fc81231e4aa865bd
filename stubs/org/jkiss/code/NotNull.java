package org.jkiss.code;

/** Stand-in for the host platform's NotNull annotation: marks a value that is never null. */
public @interface NotNull {
}
