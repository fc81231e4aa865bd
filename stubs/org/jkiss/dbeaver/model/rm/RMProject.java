package org.jkiss.dbeaver.model.rm;

import java.util.Map;

/** Stand-in for the host platform's project: the JSON shape the RM server sends. */
public class RMProject {
    private String id;
    private String name;
    private String description;
    private Map<String, Object> properties;
    private RMResource[] resources;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public RMResource[] getResources() {
        return resources;
    }
}
