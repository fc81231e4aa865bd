package org.jkiss.dbeaver.model.rm;

import java.util.Map;

/** Stand-in for the host platform's resource: the JSON shape the RM server sends. */
public class RMResource {
    private String name;
    private boolean folder;
    private long length;
    private Map<String, Object> properties;

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return folder;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
