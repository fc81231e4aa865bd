/*
 * Handles one request at a time under the instance lock, sends each to a route chosen by method
 * and path over in-memory maps, and answers a refused request with its status code and the message
 * as plain text.
 */
package com.renritor.rm.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.IntStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the RM server, which can't be had here: its REST API in memory on 127.0.0.1, for the example and
 * the tests. Each request needs the bearer token it was started with. Replies are JSON, or raw text and data files.
 */
public class RMServerStandIn {
    private static final Gson GSON = new Gson();

    private final String accessToken;
    private final Map<String, Project> projects = new TreeMap<>();
    private final Map<String, String> backups = new HashMap<>();
    private final Map<String, byte[]> textFiles = new HashMap<>();
    private final TreeMap<String, byte[]> dataFiles = new TreeMap<>();
    private HttpServer server;

    static class Project {
        String id;
        String name;
        String description;
        Map<String, JsonElement> properties = new TreeMap<>();
        JsonObject dataSources = JsonParser.parseString("{\"folders\": {}, \"connections\": {}}").getAsJsonObject();
        TreeMap<String, Resource> resources = new TreeMap<>();
        Map<String, byte[]> configurations = new HashMap<>();
    }

    static class Resource {
        boolean folder;
        byte[] data = new byte[0];
        Map<String, JsonElement> properties = new TreeMap<>();
    }

    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Call(String method, String[] path, Map<String, List<String>> query, byte[] body) {
        String param(String name) {
            return query.containsKey(name) ? query.get(name).get(0) : null;
        }

        List<String> params(String name) {
            return query.getOrDefault(name, List.of());
        }

        boolean flag(String name) {
            return "true".equals(param(name));
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, UTF_8));
        }
    }

    public RMServerStandIn(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Returns the API URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        try {
            if (!("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                throw new Refused(401, "Missing or expired access token");
            }
            Map<String, List<String>> query = new HashMap<>();
            for (String pair : Objects.toString(exchange.getRequestURI().getRawQuery(), "").split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(nameValue[0], UTF_8), name -> new ArrayList<>())
                    .add(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
            }
            String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
            Object result = route(new Call(exchange.getRequestMethod(), path, query, exchange.getRequestBody().readAllBytes()));
            reply = result == null ? new byte[0] : result instanceof byte[] bytes ? bytes : GSON.toJson(result).getBytes(UTF_8);
            status = result == null ? 204 : status;
        } catch (RuntimeException e) {
            status = e instanceof Refused refused ? refused.status : 400;
            reply = String.valueOf(e.getMessage()).getBytes(UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private Object route(Call c) {
        String[] s = c.path();
        String route = c.method() + " " + String.join("/", s);
        switch (route) {
            case "GET projects", "GET projects/shared":
                return projects.values().stream().map(p -> projectView(p, false, false)).toList();
            case "GET projects/ping":
                return "RM server stand-in, " + projects.size() + " projects";
            case "PUT projects/create":
                Project project = new Project();
                project.id = c.param("name").replaceAll("[^\\w.-]", "_");
                project.name = c.param("name");
                project.description = c.param("description");
                if (projects.putIfAbsent(project.id, project) != null) {
                    throw new Refused(409, "Project " + project.id + " already exists");
                }
                return projectView(project, false, false);
            default:
        }
        if (s[0].matches("config-files|secure-config-files|tasks")) {
            return textFile(c, s, s[0] + ":" + s[1].replace('|', '/') + ":" + c.param("filePath"));
        }
        if (s[0].equals("data-files")) {
            return dataFile(c, s[1], s[2], strip(c.param("filePath")));
        }
        // projects/{id}/..., admin/projects/{id}/... and {id}/backup/...
        int idIndex = s[0].equals("projects") ? 1 : s[0].equals("admin") ? 2 : 0;
        Project project = held(projects.get(s.length > idIndex ? s[idIndex] : ""), "project or route for " + route);
        String rest = String.join("/", Arrays.copyOfRange(s, idIndex + 1, s.length));
        return projectRoute(c, project, c.method() + " " + (idIndex == 2 ? "admin/" : "") + rest);
    }

    private Object projectRoute(Call c, Project p, String route) {
        String path = strip(c.param("resourcePath"));
        JsonObject connections = p.dataSources.getAsJsonObject("connections");
        JsonObject folders = p.dataSources.getAsJsonObject("folders");
        List<String> ids = c.params("dataSourceIds");
        switch (route) {
            case "GET " -> {
                return projectView(p, c.flag("readResources"), c.flag("readProperties"));
            }
            case "DELETE " -> projects.remove(p.id);
            case "GET properties" -> {
                return p.properties.get(c.param("property"));
            }
            case "PUT properties" -> p.properties.put(c.param("property"), c.json());
            case "GET datasources" -> {
                JsonObject config = p.dataSources.deepCopy();
                config.getAsJsonObject("connections").keySet().removeIf(id -> !ids.isEmpty() && !ids.contains(id));
                return config.toString();
            }
            case "PUT datasources", "POST datasources" -> {
                JsonObject before = connections.deepCopy();
                c.json().getAsJsonObject().getAsJsonObject("connections").entrySet().stream()
                    .filter(e -> ids.isEmpty() || ids.contains(e.getKey())).forEach(e -> connections.add(e.getKey(), e.getValue()));
                return !before.equals(connections);
            }
            case "DELETE datasources" -> ids.forEach(connections::remove);
            case "POST datasources/folders" -> folders.add(c.param("folderPath"), new JsonObject());
            case "PUT datasources/folders" -> {
                folders.add(c.param("newPath"), held(folders.remove(c.param("oldPath")), "folder " + c.param("oldPath")));
                connectionsIn(connections, c.param("oldPath")).forEach(id -> connections.getAsJsonObject(id).addProperty("folder", c.param("newPath")));
            }
            case "DELETE datasources/folders" -> {
                for (String folder : c.params("folderPaths")) {
                    if (!connectionsIn(connections, folder).isEmpty() && !c.flag("dropContents")) {
                        throw new Refused(409, "Folder " + folder + " still holds connections");
                    }
                    connectionsIn(connections, folder).forEach(connections::remove);
                    folders.remove(folder);
                }
            }
            case "POST resources" -> {
                checkNew(p, path);
                p.resources.computeIfAbsent(path, key -> new Resource()).folder = c.flag("isFolder");
                return path;
            }
            case "GET resources" -> {
                return new String(resource(p, path).data, UTF_8);
            }
            case "PUT resources" -> {
                if (!c.flag("forceOverwrite") || !p.resources.containsKey(path)) {
                    checkNew(p, path);
                }
                p.resources.computeIfAbsent(path, key -> new Resource()).data = c.body();
                return path;
            }
            case "DELETE resources" -> {
                resource(p, path);
                if (!below(p.resources, path + "/").isEmpty() && !c.flag("recursive")) {
                    throw new Refused(409, "Folder " + path + " is not empty");
                }
                below(p.resources, path + "/").clear();
                p.resources.remove(path);
            }
            case "GET resources/list" -> {
                return listResources(p, strip(c.param("folder")), c.param("nameMask"), c.flag("readProperties"), c.flag("recursive"));
            }
            case "GET resources/path" -> {
                String[] names = path.split("/");
                return IntStream.range(0, names.length)
                    .mapToObj(i -> resourceView(names[i], resource(p, String.join("/", Arrays.copyOf(names, i + 1))), false)).toList();
            }
            case "PUT resources/path" -> {
                String from = strip(c.param("oldResourcePath"));
                String to = strip(c.param("newResourcePath"));
                resource(p, from);
                checkNew(p, to);
                for (String name : new ArrayList<>(below(p.resources, from + "/").keySet())) {
                    p.resources.put(to + name.substring(from.length()), p.resources.remove(name));
                }
                p.resources.put(to, p.resources.remove(from));
                return to;
            }
            case "GET resources/meta" -> {
                Resource found = p.resources.get(path);
                return found == null ? null : resourceView(path.substring(path.lastIndexOf('/') + 1), found, true);
            }
            case "PUT resources/properties" -> {
                resource(p, path).properties.put(c.param("propertyName"), c.json());
                resource(p, path).properties.values().removeIf(JsonElement::isJsonNull);
                return path;
            }
            case "PUT resources/allPoperties" -> {
                resource(p, path).properties = new TreeMap<>(c.json().getAsJsonObject().asMap());
                return path;
            }
            case "POST admin/configuration" -> p.configurations.put(c.param("configurationPath"), c.body());
            case "GET admin/configuration" -> {
                return p.configurations.get(c.param("configurationPath"));
            }
            case "POST backup" -> {
                String backupId = "backup-" + (backups.size() + 1);
                backups.put(p.id + "/" + backupId, GSON.toJson(p));
                return backupId;
            }
            default -> {
                String backupId = route.startsWith("POST backup/") ? route.substring("POST backup/".length()) : "";
                projects.put(p.id, GSON.fromJson(held(backups.get(p.id + "/" + backupId), "backup or route for " + route), Project.class));
            }
        }
        return null;
    }

    private Object textFile(Call c, String[] s, String key) {
        byte[] text = textFiles.get(key);
        switch (c.method() + " " + s.length) {
            case "PUT 2" -> textFiles.put(key, c.body());
            case "GET 2" -> {
                return text;
            }
            case "GET 3" -> {
                JsonElement task = text == null ? null : JsonParser.parseString(new String(text, UTF_8)).getAsJsonObject().get(s[2]);
                return task == null ? null : task.toString().getBytes(UTF_8);
            }
            default -> held(null, "such route");
        }
        return null;
    }

    private Object dataFile(Call c, String kind, String type, String path) {
        String key = type + "/" + path;
        String prefix = strip(key) + "/";
        SortedMap<String, byte[]> folder = below(dataFiles, prefix);
        switch (c.method() + " " + kind) {
            case "GET content" -> {
                return dataFiles.get(key);
            }
            case "PUT content" -> dataFiles.put(key, c.body());
            case "DELETE content" -> {
                if (dataFiles.remove(key) == null && !c.flag("recursive")) {
                    held(null, "file " + path);
                }
                folder.clear();
            }
            case "GET list" -> {
                return folder.keySet().stream().map(name -> name.substring(prefix.length())).filter(name -> !name.contains("/")).toList();
            }
            default -> held(null, "such route");
        }
        return null;
    }

    private static List<Object> listResources(Project p, String folder, String nameMask, boolean readProperties, boolean recursive) {
        if (!folder.isEmpty()) {
            resource(p, folder);
        }
        String prefix = folder.isEmpty() ? "" : folder + "/";
        String mask = nameMask == null ? ".*" : ("\\Q" + nameMask + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        List<Object> result = new ArrayList<>();
        below(p.resources, prefix).forEach((path, resource) -> {
            String name = path.substring(prefix.length());
            if ((recursive || !name.contains("/")) && name.substring(name.lastIndexOf('/') + 1).matches(mask)) {
                result.add(resourceView(name, resource, readProperties));
            }
        });
        return result;
    }

    private static List<String> connectionsIn(JsonObject connections, String folder) {
        return connections.keySet().stream()
            .filter(id -> new JsonPrimitive(folder).equals(connections.getAsJsonObject(id).get("folder"))).toList();
    }

    private static Map<String, Object> projectView(Project p, boolean readResources, boolean readProperties) {
        return view("id", p.id, "name", p.name, "description", p.description, "properties", readProperties ? p.properties : null,
            "resources", readResources ? listResources(p, "", null, false, false) : null);
    }

    private static Map<String, Object> resourceView(String name, Resource resource, boolean readProperties) {
        return view("name", name, "folder", resource.folder, "length", resource.data.length, "properties", readProperties ? resource.properties : null);
    }

    private static Map<String, Object> view(Object... namesAndValues) {
        Map<String, Object> view = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            view.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return view;
    }

    private static Resource resource(Project p, String path) {
        return held(p.resources.get(path), "resource " + path);
    }

    private static void checkNew(Project p, String path) {
        if (p.resources.containsKey(path)) {
            throw new Refused(409, "Resource " + path + " already exists");
        }
        if (path.contains("/")) {
            resource(p, path.substring(0, path.lastIndexOf('/')));
        }
    }

    private static <T> T held(T value, String what) {
        if (value == null) {
            throw new Refused(404, "No " + what);
        }
        return value;
    }

    private static <V> SortedMap<String, V> below(TreeMap<String, V> map, String prefix) {
        return map.subMap(prefix, prefix + Character.MAX_VALUE);
    }

    private static String strip(String path) {
        return path == null ? "" : path.replaceAll("^/+|/+$", "");
    }
}
