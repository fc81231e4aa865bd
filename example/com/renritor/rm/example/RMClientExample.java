/*
 * Runs each client once against an in-process RMServerStandIn: it creates a project with one
 * script, saves and reads back plain and secure configuration files, a data file and a task file,
 * and prints each result. The server accepts only "session-2", but the credentials provider starts
 * with "session-1". The first request therefore gets 401, the refresh function writes "session-2"
 * into token[0], and the request is sent again. All four clients are built from the same
 * configuration, whose credentials provider reads that shared token[0].
 */
package com.renritor.rm.example;

import com.renritor.rm.client.RMClient;
import com.renritor.rm.client.RMClientConfiguration;
import com.renritor.rm.client.RemoteConfigurationController;
import com.renritor.rm.client.RemoteFileController;
import com.renritor.rm.client.RemoteTaskController;
import com.renritor.rm.server.RMServerStandIn;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.rm.RMEventManager;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The host's part against the stand-in RM server. The session starts expired, so the first call refreshes it.
 */
public class RMClientExample {

    public static void main(String[] args) throws Exception {
        RMServerStandIn server = new RMServerStandIn("session-2");
        // A one-element array lets the credentials and refresh lambdas read and change the token,
        // because a captured local variable must be effectively final.
        String[] token = {"session-1"};
        RMClientConfiguration config = RMClientConfiguration.builder()
            .apiUrl(server.start())
            .credentialsProvider(() -> token[0])
            .refreshSMSessionFunction(() -> token[0] = "session-2")
            .dcCertificate("-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----")
            .applicationId("rm-client-example")
            .build();
        // The listener is registered before the first call so that the add events of the project
        // and resource below are printed; it is registered through a static method and is never
        // removed.
        RMEventManager.addEventListener(e -> System.out.println("event: " + e.getAction() + " " + e.getProject().getId() + " " + e.getResourcePath()));
        RMClient rm = new RMClient(config);
        RemoteConfigurationController configs = new RemoteConfigurationController(config, Path.of("config"));
        RemoteFileController files = new RemoteFileController(config);
        RemoteTaskController tasks = new RemoteTaskController(config);
        try {
            System.out.println("ping: " + rm.ping());
            // The id comes back from the server, and the in-process server turns the space into
            // '_', so the id here is "Sales_reports".
            String id = rm.createProject("Sales reports", "Monthly scripts").getId();
            rm.createResource(id, "scripts", true);
            rm.setResourceContents(id, "scripts/totals.sql", "select sum(amount) from sales".getBytes(UTF_8), false);
            // The "scripts" folder holds only totals.sql at this point, so element [0] of the
            // listing is that file.
            System.out.println("resource: " + rm.listResources(id, "scripts", null, false, false, false)[0].getName()
                + ": " + new String(rm.getResourceContents(id, "scripts/totals.sql"), UTF_8));
            configs.saveConfigurationFile("ui/settings.json", "{\"theme\": \"dark\"}");
            System.out.println("configuration: " + configs.loadConfigurationFile("ui/settings.json"));
            configs.saveSecureConfigurationFile("credentials.json", "{\"user\": \"report\"}");
            System.out.println("secure configuration: " + configs.loadSecureConfigurationFile("credentials.json"));
            // The file is saved under a backslash path and read back under the slash form of the
            // same path.
            files.saveFileData("drivers", "jdbc\\driver.properties", "version=42".getBytes(UTF_8));
            System.out.println("data file: " + new String(files.loadFileData("drivers", "jdbc/driver.properties"), UTF_8)
                + " in jdbc/: " + String.join(", ", files.listFiles("drivers", "jdbc")));
            tasks.saveTaskConfigurationFile(id, "tasks.json", "{\"nightly\": {\"type\": \"export\"}}");
            System.out.println("task file: " + tasks.loadTaskConfigurationFile(id, "tasks.json")
                + ", task nightly: " + tasks.loadTaskConfiguration(id, "nightly", "tasks.json"));
        } finally {
            // Stopping the server in finally frees its port even when a call above throws
            // DBException.
            server.stop();
        }
    }
}
