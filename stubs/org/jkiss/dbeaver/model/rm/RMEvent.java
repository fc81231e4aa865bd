package org.jkiss.dbeaver.model.rm;

/** Stand-in for the host platform's resource-manager event. */
public class RMEvent {

    public enum Action {
        PROJECT_ADD,
        PROJECT_DELETE,
        RESOURCE_ADD,
        RESOURCE_DELETE
    }

    private final Action action;
    private final RMProject project;
    private final String resourcePath;

    public RMEvent(Action action, RMProject project) {
        this(action, project, null);
    }

    public RMEvent(Action action, RMProject project, String resourcePath) {
        this.action = action;
        this.project = project;
        this.resourcePath = resourcePath;
    }

    public Action getAction() {
        return action;
    }

    public RMProject getProject() {
        return project;
    }

    public String getResourcePath() {
        return resourcePath;
    }
}
