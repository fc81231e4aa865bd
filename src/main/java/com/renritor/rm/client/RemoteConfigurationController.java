/*
 * Sends configuration file reads and writes, normal and secure, to the remote server through a
 * ConfigurationControllerClient. Everything else is inherited from LocalConfigurationController,
 * which is built on a local path. Each overridden method delegates unchanged, so path encoding and
 * the requests happen in the client.
 */
package com.renritor.rm.client;

import com.renritor.model.DBSecureConfigurationController;

import java.nio.file.Path;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.registry.LocalConfigurationController;

public class RemoteConfigurationController extends LocalConfigurationController implements DBSecureConfigurationController {
    /**
     * Created once in the constructor from the supplied configuration and owned by this
     * controller.
     */
    private final ConfigurationControllerClient ccClient;


    public RemoteConfigurationController(RMClientConfiguration rmClientConfiguration, Path clientConfig) {
        // The local path goes only to the superclass; the four overrides here never use it.
        super(clientConfig);
        ccClient = new ConfigurationControllerClient(rmClientConfiguration);
    }


    @Override
    public String loadConfigurationFile(@NotNull String filePath) throws DBException {
        return ccClient.loadConfigurationFile(filePath);
    }


    @Override
    public void saveConfigurationFile(@NotNull String filePath, @NotNull String data) throws DBException {
        ccClient.saveConfigurationFile(filePath, data);
    }


    @Override
    public String loadSecureConfigurationFile(@NotNull String filePath) throws DBException {
        return ccClient.loadSecureConfigurationFile(filePath);
    }


    @Override
    public void saveSecureConfigurationFile(@NotNull String filePath, @NotNull String data) throws DBException {
        ccClient.saveSecureConfigurationFile(filePath, data);
    }

}
