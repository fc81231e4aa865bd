package com.renritor.remote.client;

/**
 * How a request body is sent and a reply read. Without one, both are JSON.
 */
public enum BodyConverter {
    /**
     * The body is sent as UTF-8 text, and a String reply is returned unparsed.
     */
    TEXT_PLAIN,
    OCTET_STREAM
}
