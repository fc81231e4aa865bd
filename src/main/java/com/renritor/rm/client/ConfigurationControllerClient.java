/*
 * Reads and writes plain-text configuration files on the remote resource manager, with a parallel
 * pair of calls for secure configuration files. Each method builds an endpoint URL from a fixed
 * segment plus the encoded file path and sends an empty parameter map. It uses the plain-text body
 * converter for both request and response bodies, and leaves transport and the interceptors to
 * RMClientBase.
 */
package com.renritor.rm.client;

import com.renritor.model.DBSecureConfigurationController;
import com.renritor.remote.client.BodyConverter;

import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBConfigurationController;

public class ConfigurationControllerClient extends RMClientBase implements DBConfigurationController, DBSecureConfigurationController {

    public ConfigurationControllerClient(RMClientConfiguration config) {
        super(config);
    }

    @Override
    public String loadConfigurationFile(@NotNull String filePath) throws DBException {
        Map<String, Object> params = Map.of();
        // The path goes in as a URL segment, not a query parameter, so it is encoded first; for
        // example "a/b.json" becomes the single segment "a|b.json".
        return executeGetRequest(buildEndpointUrl("config-files", encodePath(filePath)), params, BodyConverter.TEXT_PLAIN, String.class);
    }

    @Override
    public void saveConfigurationFile(@NotNull String filePath, @NotNull String data) throws DBException {
	    Map<String, Object> params = Map.of();
        // The response is typed as String but discarded, so only a thrown DBException tells the
        // caller the save failed.
        executePutRequest(buildEndpointUrl("config-files", encodePath(filePath)), params, data, BodyConverter.TEXT_PLAIN, String.class);
    }

    @Override
    public String loadSecureConfigurationFile(@NotNull String filePath) throws DBException {
        Map<String, Object> params = Map.of();
        // Identical to loadConfigurationFile except for the "secure-config-files" segment.
        return executeGetRequest(buildEndpointUrl("secure-config-files", encodePath(filePath)), params, BodyConverter.TEXT_PLAIN, String.class);
    }

    @Override
    public void saveSecureConfigurationFile(@NotNull String filePath, @NotNull String data) throws DBException {
        Map<String, Object> params = Map.of();
        executePutRequest(buildEndpointUrl("secure-config-files", encodePath(filePath)), params, data, BodyConverter.TEXT_PLAIN, String.class);
    }

    /**
     * Replaces every slash with '|' so a nested path such as "x/y/z" stays one segment "x|y|z";
     * backslashes and any existing '|' pass through unchanged.
     */
    private static String encodePath(String filePath) {
        return filePath.replace('/', '|');
    }

}
