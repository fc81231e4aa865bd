/*
 * Runs RMClient and the remote controllers against a fresh RMServerStandIn for each test. That
 * server listens on a new port, accepts only "token-1", and starts with project "p". One static
 * listener, registered once, records each event as "ACTION projectId resourcePath". Setup clears
 * the list after creating "p", so each test sees only the events of its own calls. The tests also
 * check the HTTP headers against a MockWebServer, and check how a 401 reply and a refused request
 * are handled.
 */
package com.renritor.rm.client;

import com.renritor.remote.client.RefreshSMSessionFunction;
import com.renritor.rm.server.RMServerStandIn;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.rm.RMEventManager;
import org.jkiss.dbeaver.model.rm.RMProject;
import org.jkiss.dbeaver.model.rm.RMResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class RMClientTest {
    private static final String CERTIFICATE = "PEM line 1\nPEM line 2";
    private static final List<String> events = new CopyOnWriteArrayList<>();

    private final RMServerStandIn server = new RMServerStandIn("token-1");
    /**
     * Tests set this to "expired" to make the server reply 401, and the refresh lambdas set it
     * back.
     */
    private final String[] token = {"token-1"};
    private String apiUrl;
    private RMClientConfiguration config;
    private RMClient rm;

    @BeforeAll
    static void listen() {
        RMEventManager.addEventListener(e -> events.add(e.getAction() + " " + e.getProject().getId() + " " + e.getResourcePath()));
    }

    @BeforeEach
    void start() throws Exception {
        apiUrl = server.start();
        config = config(apiUrl, () -> token[0] = "token-1");
        rm = new RMClient(config);
        rm.createProject("p", null);
        // The list is cleared after project "p" is created, so the PROJECT_ADD event of "p" never
        // appears in a test's expectations.
        events.clear();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private RMClientConfiguration config(String url, RefreshSMSessionFunction refresh) {
        return RMClientConfiguration.builder().apiUrl(url).credentialsProvider(() -> token[0]).refreshSMSessionFunction(refresh)
            .dcCertificate(CERTIFICATE).applicationId("app-1").build();
    }

    private static List<String> names(RMResource[] resources) {
        return Arrays.stream(resources).map(RMResource::getName).toList();
    }

    @Test
    void pingSendsTokenUserAgentCertificateAndApplicationId() throws Exception {
        // A MockWebServer records the raw request, so the test can read the path and headers that
        // the in-process server only checks.
        try (MockWebServer mock = new MockWebServer()) {
            mock.enqueue(new MockResponse().setBody("\"pong\""));
            // The refresh function is null here, and the reply "\"pong\"" is JSON, so it is read
            // back as pong.
            assertEquals("pong", new RMClient(config(mock.url("/api/").toString(), null)).ping());
            var request = mock.takeRequest();
            assertEquals("/api/projects/ping", request.getPath());
            assertEquals("Bearer token-1", request.getHeader("Authorization"));
            assertTrue(request.getHeader("User-Agent").startsWith("Renritor-RM-Client/"));
            // The certificate arrives Base64-encoded; decoding it gives back the two PEM lines
            // with their line break.
            assertEquals(CERTIFICATE, new String(Base64.getDecoder().decode(request.getHeader("X-Service-Certificate")), UTF_8));
            assertEquals("app-1", request.getHeader("X-Application-Id"));
        }
    }

    @Test
    void projects() throws Exception {
        // The server builds the id by replacing each character other than a word character, '.' or
        // '-' with '_', so "Team A" becomes "Team_A".
        assertEquals("Team_A", rm.createProject("Team A", "scripts").getId());
        rm.setProjectProperty("Team_A", "color", "blue");
        rm.createResource("Team_A", "docs", true);
        // Projects are listed in the server's TreeMap order by id, and 'T' sorts before 'p', so
        // Team_A comes before p.
        assertEquals("Team_A", rm.listAccessibleProjects()[0].getId());
        // Two shared projects: "p" from setup and "Team_A".
        assertEquals(2, rm.listAllSharedProjects().length);
        RMProject read = rm.getProject("Team_A", true, true);
        assertEquals("scripts", read.getDescription());
        assertEquals(List.of("docs"), names(read.getResources()));
        assertEquals(Map.of("color", "blue"), read.getProperties());
        rm.deleteProject("Team_A");
        assertEquals(1, rm.listAccessibleProjects().length);
        assertEquals(List.of("PROJECT_ADD Team_A null", "RESOURCE_ADD Team_A docs", "PROJECT_DELETE Team_A null"), events);
    }

    @Test
    void projectProperties() throws Exception {
        rm.setProjectProperty("p", "limits", Map.of("rows", 100));
        // Without a declared type, Gson reads JSON numbers back as doubles, so 100 returns as
        // 100.0.
        assertEquals(Map.of("rows", 100.0), rm.getProjectProperty("p", "limits"));
    }

    @Test
    void projectDataSources() throws Exception {
        rm.createProjectDataSources("p", "{\"connections\": {\"a\": {}, \"b\": {}}}", null);
        // Only the listed id is taken, so c is added and d is dropped. An empty or null id list
        // takes every connection, as in the call above.
        rm.createProjectDataSources("p", "{\"connections\": {\"c\": {}, \"d\": {}}}", List.of("c"));
        assertEquals("{\"folders\":{},\"connections\":{\"a\":{},\"b\":{},\"c\":{}}}", rm.getProjectsDataSources("p", null));
        assertTrue(rm.updateProjectDataSources("p", "{\"connections\": {\"a\": {\"x\": 1}}}", null));
        // Only connection a is applied, and its value equals the stored one, so nothing changes
        // and the call returns false.
        assertFalse(rm.updateProjectDataSources("p", "{\"connections\": {\"a\": {\"x\": 1}, \"b\": {\"x\": 2}}}", List.of("a")));
        rm.deleteProjectDataSources("p", new String[] {"c"});
        // c was deleted above, so asking for a and c returns only a.
        assertEquals("{\"folders\":{},\"connections\":{\"a\":{\"x\":1}}}", rm.getProjectsDataSources("p", new String[] {"a", "c"}));
    }

    @Test
    void dataSourceFolders() throws Exception {
        rm.createProjectDataSourceFolder("p", "old");
        rm.createProjectDataSourceFolder("p", "empty");
        rm.createProjectDataSources("p", "{\"connections\": {\"a\": {\"folder\": \"old\"}}}", null);
        rm.moveProjectDataSourceFolder("p", "old", "new");
        // The move removes "old" and adds "new" at the end, so "empty" comes first, and connection
        // a is re-tagged from folder old to folder new.
        assertEquals("{\"folders\":{\"empty\":{},\"new\":{}},\"connections\":{\"a\":{\"folder\":\"new\"}}}", rm.getProjectsDataSources("p", null));
        // "empty" holds no connections, so it goes away even without dropping contents; "new"
        // holds a, and the call below must pass true to remove a with it.
        rm.deleteProjectDataSourceFolders("p", new String[] {"empty"}, false);
        rm.deleteProjectDataSourceFolders("p", new String[] {"new"}, true);
        assertEquals("{\"folders\":{},\"connections\":{}}", rm.getProjectsDataSources("p", null));
    }

    @Test
    void resources() throws Exception {
        assertEquals("docs", rm.createResource("p", "docs", true));
        rm.createResource("p", "docs/a.sql", false);
        rm.createResource("p", "docs/b.txt", false);
        rm.createResource("p", "docs/sub", true);
        rm.createResource("p", "docs/sub/c.sql", false);
        // Index 0 is the event for the "docs" folder, so the first file's event is at index 1.
        assertEquals("RESOURCE_ADD p docs/a.sql", events.get(1));
        // The mask is matched against the last name only, so the recursive listing includes
        // sub/c.sql, named relative to "docs".
        assertEquals(List.of("a.sql", "sub/c.sql"), names(rm.listResources("p", "docs", "*.sql", false, false, true)));
        // '?' matches exactly one character and the listing is not recursive, so a.sql is the only
        // match.
        assertEquals(List.of("a.sql"), names(rm.listResources("p", "docs", "?.sql", false, false, false)));
        assertTrue(rm.getResource("p", "docs/sub").isFolder());
        assertEquals(List.of("docs", "sub", "c.sql"), names(rm.getResourcePath("p", "docs/sub/c.sql")));
        events.clear();
        assertEquals("archive", rm.moveResource("p", "docs", "archive"));
        rm.deleteResource("p", "archive", true);
        // The test expects a move to be reported as a delete of the old path followed by an add of
        // the new one.
        assertEquals(List.of("RESOURCE_DELETE p docs", "RESOURCE_ADD p archive", "RESOURCE_DELETE p archive"), events);
        // The server answers 204 for a missing resource, and the client turns that into null.
        assertNull(rm.getResource("p", "archive"));
    }

    @Test
    void resourceContents() throws Exception {
        assertEquals("q.sql", rm.setResourceContents("p", "q.sql", "select 1".getBytes(UTF_8), false));
        rm.setResourceContents("p", "q.sql", "select 2".getBytes(UTF_8), true);
        assertEquals("select 2", new String(rm.getResourceContents("p", "q.sql"), UTF_8));
        // Overwriting an existing resource is not expected to fire a second add event.
        assertEquals(List.of("RESOURCE_ADD p q.sql"), events);
    }

    @Test
    void resourceProperties() throws Exception {
        rm.createResource("p", "q.sql", false);
        rm.setResourceProperties("p", "q.sql", Map.of("owner", "ann", "tag", "x"));
        // Setting a property to null removes it, because the server drops JSON nulls from the
        // properties.
        assertEquals("q.sql", rm.setResourceProperty("p", "q.sql", "tag", null));
        rm.setResourceProperty("p", "q.sql", "size", 3);
        // tag is gone, and size is read back as 3.0 because numbers without a declared type come
        // back as doubles.
        assertEquals(Map.of("owner", "ann", "size", 3.0), rm.listResources("p", null, null, true, false, false)[0].getProperties());
    }

    @Test
    void projectConfiguration() throws Exception {
        rm.saveProjectConfiguration("p", "conf/project.json", "{\"a\": 1}");
        assertEquals("{\"a\": 1}", rm.readProjectConfiguration("p", "conf/project.json"));
    }

    @Test
    void backupAndRestore() throws Exception {
        rm.setResourceContents("p", "q.sql", "v1".getBytes(UTF_8), false);
        String backupId = rm.backupProject("p");
        rm.setResourceContents("p", "q.sql", "v2".getBytes(UTF_8), true);
        rm.restoreBackup("p", backupId);
        assertEquals("v1", new String(rm.getResourceContents("p", "q.sql"), UTF_8));
    }

    @Test
    void configurationFiles() throws Exception {
        RemoteConfigurationController controller = new RemoteConfigurationController(config, Path.of("unused"));
        controller.saveConfigurationFile("conf/a.json", "plain");
        // The same path is kept apart in the plain and the secure store, so each load returns its
        // own value.
        controller.saveSecureConfigurationFile("conf/a.json", "secret");
        assertEquals("plain", controller.loadConfigurationFile("conf/a.json"));
        assertEquals("secret", controller.loadSecureConfigurationFile("conf/a.json"));
    }

    @Test
    void dataFiles() throws Exception {
        RemoteFileController files = new RemoteFileController(config);
        // The test expects a backslash path to name the same file as its slash form, lib/a.jar.
        files.saveFileData("drivers", "lib\\a.jar", new byte[] {1, 2});
        files.saveFileData("drivers", "lib/b.jar", new byte[] {3});
        assertArrayEquals(new byte[] {1, 2}, files.loadFileData("drivers", "lib/a.jar"));
        assertArrayEquals(new String[] {"a.jar", "b.jar"}, files.listFiles("drivers", "lib"));
        files.deleteFile("drivers", "lib\\a.jar", false);
        // With the recursive flag, deleting the folder path also removes b.jar, which leaves the
        // listing empty.
        files.deleteFile("drivers", "lib", true);
        assertEquals(0, files.listFiles("drivers", "lib").length);
    }

    @Test
    void taskConfiguration() throws Exception {
        RemoteTaskController tasks = new RemoteTaskController(config);
        tasks.saveTaskConfigurationFile("p", "tasks.json", "{\"t1\": {\"type\": \"export\"}}");
        assertEquals("{\"t1\": {\"type\": \"export\"}}", tasks.loadTaskConfigurationFile("p", "tasks.json"));
        assertEquals("{\"type\":\"export\"}", tasks.loadTaskConfiguration("p", "t1", "tasks.json"));
        // Task t2 is not in tasks.json, so the server answers 204 and the client returns null.
        assertNull(tasks.loadTaskConfiguration("p", "t2", "tasks.json"));
    }

    @Test
    void refusedRequestThrowsServerMessageAndFiresNoEvent() throws Exception {
        rm.createResource("p", "docs", true);
        rm.createResource("p", "docs/a.sql", false);
        events.clear();
        // The message is "HTTP " with the status code, followed by the server's text.
        assertEquals("HTTP 409: Project p already exists", assertThrows(DBException.class, () -> rm.createProject("p", null)).getMessage());
        assertEquals("HTTP 409: Folder docs is not empty", assertThrows(DBException.class, () -> rm.deleteResource("p", "docs", false)).getMessage());
        // A refused request is expected to fire no event.
        assertEquals(List.of(), events);
    }

    @Test
    void expiredTokenIsRefreshedAndRetriedOnce() throws Exception {
        int[] refreshes = {0};
        // Each refresh sets the token to "token-" followed by the refresh count, so only the first
        // refresh gives the token the server accepts.
        RMClient client = new RMClient(config(apiUrl, () -> token[0] = "token-" + ++refreshes[0]));
        token[0] = "expired";
        // The expired token gets 401, the first refresh sets "token-1", and the retried ping
        // succeeds.
        assertEquals("RM server stand-in, 1 projects", client.ping());
        token[0] = "expired";
        // The second refresh sets "token-2", which the server also rejects; since the retry
        // happens only once, the 401 reaches the caller.
        assertTrue(assertThrows(DBException.class, () -> client.deleteProject("p")).getMessage().startsWith("HTTP 401"));
        assertEquals(2, refreshes[0]);
        token[0] = "expired";
        // With no refresh function, the first 401 is returned at once and becomes a DBException.
        assertThrows(DBException.class, new RMClient(config(apiUrl, null))::ping);
    }
}
