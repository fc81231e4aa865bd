package com.renritor.model;

/**
 * Marks a file controller that works through the RM server.
 */
public interface DBFileControllerClient {
}
