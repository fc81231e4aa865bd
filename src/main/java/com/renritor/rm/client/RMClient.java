/*
 * Maps project, resource, data-source, property, configuration and backup operations onto HTTP
 * calls against the resource manager's REST API, using the request helpers of RMClientBase.
 * Optional arguments are added to the parameter map only when present. Ids go into URL segments,
 * while paths and flags mostly go in as parameters. Calls that create, move or delete projects or
 * resources also publish RMEvents through the static RMEventManager. Each event is fired only
 * after its request returns, so a call that throws DBException publishes nothing.
 */
package com.renritor.rm.client;

import com.renritor.model.DBRMController;
import com.renritor.model.rm.RMAdminController;
import com.renritor.remote.client.BodyConverter;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.model.rm.RMEvent;
import org.jkiss.dbeaver.model.rm.RMEventManager;
import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.rm.RMResource;

public class RMClient extends RMClientBase implements RMAdminController, RMController, DBRMController {

    public RMClient(RMClientConfiguration config) {
        super(config);
    }

    ///////////////////////////////////////////////
    // Projects and resources
    
    @NotNull
    @Override
    public RMProject[] listAccessibleProjects() throws DBException
    {
        // The endpoint string is passed as is, without buildEndpointUrl, and no parameters are
        // sent.
        return executeGetRequest("projects", RMProject[].class);
    }

    @NotNull
    @Override
    public RMProject[] listAllSharedProjects() throws DBException
    {
        return executeGetRequest("projects/shared", RMProject[].class);
    }


    @Override
    public RMProject createProject(@NotNull String name, @Nullable String description) throws DBException
    {
        // A HashMap is used because the description key is added only when it is non-null.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("name", name);
        if (description != null) {
            requestParams.put("description", description);
        }
        // The event carries the project decoded from the server's response, so listeners get the
        // server's view of the new project, not just the name and description passed in.
        RMProject project = executePutRequest(buildEndpointUrl("projects", "create"), requestParams, RMProject.class);

        // Send notify
        RMEventManager.fireEvent(new RMEvent(RMEvent.Action.PROJECT_ADD, project));

        return project;
    }


    @Override
    public void deleteProject(@NotNull String projectId) throws DBException
    {
        Map<String, Object> requestParams = Map.of();
        // The delete returns no body, so the event is built from a local RMProject with only the
        // id set; it fires only if the delete did not throw.
        executeDeleteRequest(buildEndpointUrl("projects", projectId), requestParams, Void.class);
        RMEventManager.fireEvent(new RMEvent(RMEvent.Action.PROJECT_DELETE, getRmProject(projectId)));
    }
    
    
    /**
     * Both flags are always sent, false included, unlike listResources, which sends only the flags
     * that are true.
     */
    public RMProject getProject(@NotNull String projectId, boolean readResources, boolean readProperties) throws DBException {
        Map<String, Boolean> params = Map.of(
            "readResources", readResources,
            "readProperties", readProperties
        );
        return executeGetRequest(buildEndpointUrl("projects", projectId), params, RMProject.class);
    }


    @Override
    public Object getProjectProperty(@NotNull String projectId, @NotNull String propName) throws DBException
    {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("property", propName);
        // The value is decoded into a plain Object, so callers must check its runtime type.
        return executeGetRequest(buildEndpointUrl("projects", projectId, "properties"), requestParams, Object.class);
    }

    @Override
    public void setProjectProperty(@NotNull String projectId, @NotNull String propName, @NotNull Object propValue) throws DBException
    {
        Map<String, Object> requestParams = Map.of("property", propName);
        // The value is sent as the request body with the default converter, while the property
        // name is a parameter; the Void result means only failure is reported.
        executePutRequest(buildEndpointUrl("projects", projectId, "properties"), requestParams, propValue, Void.class);
    }

    
    @Override
    public String getProjectsDataSources(@NotNull String projectId, @Nullable String[] dataSourceIds) throws DBException {
        Map<String, Object> requestParams = new HashMap<>();
        // With null ids the map stays empty, so no dataSourceIds parameter is sent at all.
        if (dataSourceIds != null) {
            requestParams.put("dataSourceIds", dataSourceIds);
        }
        return executeGetRequest(buildEndpointUrl("projects", projectId, "datasources"), requestParams, String.class);
    }
    
    
    @Override
    public void createProjectDataSources(@NotNull String projectId, @NotNull String configuration, @Nullable List<String> dataSourceIds) throws DBException {
        // Passes null instead of an empty map when there are no ids, unlike
        // updateProjectDataSources; the configuration text is the plain-text body.
        executePutRequest(buildEndpointUrl("projects", projectId, "datasources"), 
            dataSourceIds == null ? null : Map.of("dataSourceIds", dataSourceIds), 
            configuration, BodyConverter.TEXT_PLAIN, Void.class
        );
    }

    @Override
    public boolean updateProjectDataSources(@NotNull String projectId, @NotNull String configuration, @Nullable List<String> dataSourceIds) throws DBException {
        // Same URL as createProjectDataSources but uses POST instead of PUT, and returns the
        // server's Boolean answer.
        return executePostRequest(buildEndpointUrl("projects", projectId, "datasources"), 
            dataSourceIds == null ? Map.of() : Map.of("dataSourceIds", dataSourceIds), 
            configuration, BodyConverter.TEXT_PLAIN, Boolean.class
        );
    }


    @Override
    public void deleteProjectDataSources(@NotNull String projectId, @NotNull String[] dataSourceIds) throws DBException {
        // Map.of rejects a null array, so dataSourceIds must be non-null as annotated.
        executeDeleteRequest(buildEndpointUrl("projects", projectId, "datasources"), Map.of("dataSourceIds", dataSourceIds), Void.class);
    }
    


    @Override
    public void createProjectDataSourceFolder(@NotNull String projectId, @NotNull String folderPath) throws DBException {
        Map<String, String> requestParams = Map.of("folderPath", folderPath);
        String url = buildEndpointUrl("projects", projectId, "datasources", "folders");
        executePostRequest(url, requestParams, Void.class);
    }


    @Override
    public void deleteProjectDataSourceFolders(@NotNull String projectId, @NotNull String[] folderPaths, boolean dropContents) throws DBException {
        // dropContents is always sent; the same "folders" URL serves create (POST), move (PUT) and
        // delete (DELETE).
        Map<String, Object> requestParams = Map.of("folderPaths", folderPaths, "dropContents", dropContents);
        String url = buildEndpointUrl("projects", projectId, "datasources", "folders");
        executeDeleteRequest(url, requestParams, Void.class);
    }


    @Override
    public void moveProjectDataSourceFolder(@NotNull String projectId, @NotNull String oldPath, @NotNull String newPath) throws DBException {
        Map<String, String> requestParams = Map.of("oldPath", oldPath, "newPath", newPath);
        String url = buildEndpointUrl("projects", projectId, "datasources", "folders");
        executePutRequest(url, requestParams, Void.class);
    }


    @NotNull
    @Override
    public RMResource[] listResources(@NotNull String projectId, @Nullable String folder, @Nullable String nameMask, boolean readProperties, boolean readHistory, boolean recursive) throws DBException {
        // Each filter is added only when set, and a boolean flag only when true, so a false flag
        // and an absent one look the same on the wire; for example folder "scripts" with only
        // recursive true yields exactly folder=scripts and recursive=true.
        HashMap<String, Object> requestParams = new HashMap<>();
        if (folder != null) {
            requestParams.put("folder", folder);
        }
        if (nameMask != null) {
            requestParams.put("nameMask", nameMask);
        }
        if (readProperties) {
            requestParams.put("readProperties", readProperties);
        }
        if (readHistory) {
            requestParams.put("readHistory", readHistory);
        }
        if (recursive) {
            requestParams.put("recursive", recursive);
        }
        return executeGetRequest(buildEndpointUrl("projects", projectId, "resources", "list"), requestParams, RMResource[].class);
    }


    @Override
    public String createResource(@NotNull String projectId, @NotNull String resourcePath, boolean isFolder) throws DBException {
        Map<String, Serializable> requestParams = Map.of("resourcePath", resourcePath, "isFolder", isFolder);
        String result = executePostRequest(buildEndpointUrl("projects", projectId, "resources"), requestParams, String.class);
        // The add event uses the requested path, not the returned string, and fires for folders as
        // well as files.
        fireResourceAddEvent(projectId, resourcePath);
        return result;
    }


    @Override
    public String moveResource(@NotNull String projectId, @NotNull String oldResourcePath, @NotNull String newResourcePath) throws DBException {
        // Prepare request params
        Map<String, String> requestParams = Map.of("oldResourcePath", oldResourcePath, "newResourcePath", newResourcePath);
        // Notifications
        RMEvent event = new RMEvent(RMEvent.Action.RESOURCE_DELETE, getRmProject(projectId), oldResourcePath);
        // The delete event for the old path is built before the request but fired only after it
        // succeeds, then an add event for the new path follows, so listeners see a move as a
        // delete plus an add.
        String result = executePutRequest(buildEndpointUrl("projects", projectId, "resources", "path"), requestParams, String.class);
        RMEventManager.fireEvent(event);
        fireResourceAddEvent(projectId, newResourcePath);
        return result;
    }


    @Override
    public void deleteResource(@NotNull String projectId, @NotNull String resourcePath, boolean recursive) throws DBException {
        // Notifications
        RMEvent event = new RMEvent(RMEvent.Action.RESOURCE_DELETE, getRmProject(projectId), resourcePath);
        // Prepare request params
        Map<String, Serializable> requestParams = Map.of("resourcePath", resourcePath, "recursive", recursive);
        // As in moveResource, the event is prepared first and fired only after the DELETE returns
        // without error.
        executeDeleteRequest(buildEndpointUrl("projects", projectId, "resources"), requestParams, Void.class);
        RMEventManager.fireEvent(event);
    }
    
    
    public RMResource[] getResourcePath(@NotNull String projectId, @NotNull String resourcePath) throws DBException {
        Map<String, String> requestParams = Map.of("resourcePath", resourcePath);
        // Same "resources/path" URL that moveResource updates with PUT, read here with GET into an
        // array.
        return executeGetRequest(buildEndpointUrl("projects", projectId, "resources", "path"), requestParams, RMResource[].class);
    }
    
    
    @Override
    @Nullable
    public RMResource getResource(@NotNull String projectId, @NotNull String resourcePath) throws DBException {
        Map<String, String> requestParams = Map.of("resourcePath", resourcePath);
        // Declared nullable, so callers must handle a null result from the "meta" endpoint.
        return executeGetRequest(buildEndpointUrl("projects", projectId, "resources", "meta"), requestParams, RMResource.class);
    }


    @Override
    public byte[] getResourceContents(@NotNull String projectId, @NotNull String resourcePath) throws DBException {
        Map<String, String> requestParams = Map.of("resourcePath", resourcePath);
        // The body is decoded to a String and turned back into bytes as UTF-8, whereas
        // setResourceContents sends raw bytes with the octet-stream converter.
        String result = executeGetRequest(buildEndpointUrl("projects", projectId, "resources"), requestParams, String.class);
        return result.getBytes(StandardCharsets.UTF_8);
    }


    @Override
    @NotNull
    public String setResourceContents(@NotNull String projectId, @NotNull String resourcePath, @NotNull byte[] data, boolean forceOverwrite) throws DBException {
        Map<String, Serializable> requestParams = Map.of("resourcePath", resourcePath, "forceOverwrite", forceOverwrite);
        String content = executePutRequest(buildEndpointUrl("projects", projectId, "resources"), requestParams, data, BodyConverter.OCTET_STREAM, String.class);
        // An add event fires only when forceOverwrite is false; an overwriting write publishes
        // nothing.
        if (!forceOverwrite) {
            fireResourceAddEvent(projectId, resourcePath);
        }
        return content;
    }


    private void fireResourceAddEvent(@NotNull String projectId, @NotNull String resourcePath) throws DBException {
        RMEventManager.fireEvent(new RMEvent(RMEvent.Action.RESOURCE_ADD, getRmProject(projectId), resourcePath));
    }

    
    @NotNull
    private RMProject getRmProject(String projectId) {
        // Makes no request: only the id is set, and other fields stay unset. The result is used
        // solely to label events.
        RMProject project = new RMProject();
        project.setId(projectId);
        return project;
    }
    
    
    @NotNull
    @Override
    public String setResourceProperty(@NotNull String projectId, @NotNull String resourcePath, @NotNull String propertyName, @Nullable Object propertyValue) throws DBException {
        Map<String, String> params = Map.of("resourcePath", resourcePath, "propertyName", propertyName);
        // The segment "resources/properties" is one argument containing a slash; the possibly null
        // value goes as the request body.
        return executePutRequest(buildEndpointUrl("projects", projectId, "resources/properties"), params, propertyValue, String.class);
    }
    

    @NotNull
    @Override
    public String setResourceProperties(@NotNull String projectId, @NotNull String resourcePath, @NotNull Map<String, Object> properties) throws DBException {
        Map<String, String> params = Map.of("resourcePath", resourcePath);
        // The whole property map is the request body, with only resourcePath as a parameter.
        return executePutRequest(buildEndpointUrl("projects", projectId, "resources/allPoperties"), params, properties, String.class);
    }
    
    
    public void saveProjectConfiguration(@NotNull String projectId, @NotNull String configurationPath, @NotNull String configuration) throws DBException {
        Map<String, String> params = Map.of("configurationPath", configurationPath);
        // Uses the "admin/projects" prefix rather than "projects"; the configuration text is the
        // plain-text body and the response is ignored.
        executePostRequest(buildEndpointUrl("admin/projects", projectId, "configuration"), 
            params, configuration, BodyConverter.TEXT_PLAIN, Void.class
        );
    }


    @Nullable
    public String readProjectConfiguration(@NotNull String projectId, @NotNull String configurationPath) throws DBException {
        Map<String, String> params = Map.of("configurationPath", configurationPath);
        return executeGetRequest(buildEndpointUrl("admin/projects", projectId, "configuration"),
            params, BodyConverter.TEXT_PLAIN, String.class
        );
    }


    @Override
    public String backupProject(@NotNull String projectId) throws DBException {
        // Unlike the other project calls, the URL begins with the project id itself, with no
        // "projects" prefix.
        return executePostRequest(buildEndpointUrl(projectId, "backup"), Map.of(), String.class);
    }


    @Override
    public void restoreBackup(@NotNull String projectId, @NotNull String backupId) throws DBException {
        // The backup id is the last URL segment; no parameters and no body are sent.
        executePostRequest(buildEndpointUrl(projectId, "backup", backupId), Map.of(), Void.class);
    }
    
    
    @Override
    public String ping() throws DBException {
        return executeGetRequest(buildEndpointUrl("projects", "ping"), String.class);
    }
    
        
}
