package com.belremex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in's salvage-yard and repair-shop back end: the users' password logons, the
 * inspections of a yard and of repair-shop locations, the companies' quick-valuation configs, the
 * vehicles' equipment options and the ones chosen, the odometer readings, the VIN decode, the
 * states and locations, and the inspections' photos and videos. Its data (users, inspections,
 * configs, vehicles, states and locations) comes from the data file; what the app sends is kept
 * per inspection (claimRefId).
 */
public final class Salvage {

    private interface UserHandler {
        void handle(HttpExchange exchange, JsonNode user, JsonNode body) throws IOException;
    }

    private final ClaimsServer server;
    private final ObjectMapper mapper;
    private final JsonNode data;
    private final Map<String, JsonNode> sessions = new ConcurrentHashMap<>();
    /** The equipment options chosen, per inspection. */
    public final Map<String, JsonNode> chosenOptions = new ConcurrentHashMap<>();
    /** The odometer readings, per inspection. */
    public final Map<String, Integer> odometers = new ConcurrentHashMap<>();
    /** The photos and videos sent, per inspection. */
    public final Map<String, List<ClaimsServer.Upload>> images = new ConcurrentHashMap<>();
    public final Map<String, List<ClaimsServer.Upload>> videos = new ConcurrentHashMap<>();

    Salvage(ClaimsServer server, ObjectMapper mapper, JsonNode data) {
        this.server = server;
        this.mapper = mapper;
        this.data = data;
    }

    void register(HttpServer http) {
        http.createContext("/auth/user/logon", this::logon);
        http.createContext("/quickval/v2/salvor/assignments", on((exchange, user, body) -> {
            long yard = body.path("yardNum").asLong();
            if (!"salvageYard".equals(user.path("kind").asText()) || user.path("yardNumber").asLong() != yard) {
                server.error(exchange, 403, "SLV-403", "User " + user.path("user").asText() + " does not inspect at yard " + yard + ".");
                return;
            }
            json(exchange, assignments("yardNumber", yard + ""));
        }));
        http.createContext("/quickval/v2/salvor/assignment", on((exchange, user, body) -> {
            ArrayNode found = mapper.createArrayNode();
            for (JsonNode location : body.path("shopLocationIds")) {
                if (mayUse(user, location.asText())) {
                    found.addAll((ArrayNode) assignments("shopLocationId", location.asText()).path("assignments"));
                }
            }
            json(exchange, mapper.createObjectNode().set("assignments", found));
        }));
        http.createContext("/config/v1/configValues/slv", on((exchange, user, body) -> {
            ArrayNode configs = mapper.createArrayNode();
            for (JsonNode config : data.path("companyConfigs").path(body.path("configType").asText())) {
                for (JsonNode company : body.path("companies")) {
                    if (company.asText().equals(config.path("companyCode").asText())) {
                        configs.add(((ObjectNode) config.deepCopy()).put("configType", body.path("configType").asText()));
                    }
                }
            }
            json(exchange, configs);
        }));
        http.createContext("/quickval/v2/salvor/options", on((exchange, user, body) -> {
            ObjectNode options = data.path("equipmentOptions").deepCopy();
            JsonNode chosen = chosenOptions.get(body.path("claimRefId").asText());
            if (chosen != null) {
                for (JsonNode group : options.path("optionGroups")) {
                    for (JsonNode option : group.path("options")) {
                        for (JsonNode item : chosen.path("selectedOptions")) {
                            if (item.path("optionCode").asText().equals(option.path("optionCode").asText())) {
                                ((ObjectNode) option).put("selected", item.path("selected").asBoolean());
                            }
                        }
                    }
                }
            }
            json(exchange, options);
        }));
        http.createContext("/quickval/v2/salvor/saveoptions", on((exchange, user, body) -> {
            chosenOptions.put(body.path("claimRefId").asText(), body);
            json(exchange, mapper.createObjectNode());
        }));
        http.createContext("/quickval/v2/salvor/odometer", on((exchange, user, body) -> {
            odometers.put(body.path("claimRefId").asText(), body.path("odometer").asInt());
            server.send(exchange, 200, new byte[0], "application/json");
        }));
        http.createContext("/quickval/v2/salvor/vindecode", on((exchange, user, body) -> {
            String vin = body.path("vin").asText();
            JsonNode vehicles = data.path("vehicles").path(vin);
            if (vehicles.size() == 0) {
                server.error(exchange, 404, "VIN-404", "No vehicle is known for VIN " + vin + ".");
                return;
            }
            ArrayNode infos = mapper.createArrayNode();
            for (JsonNode vehicle : vehicles) {
                infos.add(((ObjectNode) vehicle.deepCopy()).put("vin", vin));
            }
            json(exchange, mapper.createObjectNode().set("infos", infos));
        }));
        http.createContext("/quickval/v2/salvor/drp/states", on((exchange, user, body) -> json(exchange, data.path("states"))));
        http.createContext("/quickval/v2/salvor/drp/locations", on((exchange, user, body) -> {
            ArrayNode locations = mapper.createArrayNode();
            for (JsonNode location : data.path("drpLocations")) {
                if (location.path("state").asText().equals(body.path("state").asText()) && mayUse(user, location.path("locationId").asText())) {
                    locations.add(location);
                }
            }
            json(exchange, locations);
        }));
        http.createContext("/video/v1/mobileslv", exchange -> {
            if (user(exchange) != null) {
                ClaimsServer.Upload video = Multipart.read(exchange);
                JsonNode claim = mapper.readTree(Base64.getDecoder().decode(String.valueOf(exchange.getRequestHeaders().getFirst("claim"))));
                keep(exchange, videos, claim.path("claimRefId").asText(), video);
            }
        });
    }

    /**
     * A photo or video upload from a salvage yard or repair shop, kept with its inspection; false
     * when the request is not from one.
     */
    boolean upload(HttpExchange exchange, boolean video) throws IOException {
        String ssid = exchange.getRequestHeaders().getFirst(ClaimsServer.SESSION_HEADER);
        if (ssid == null || !sessions.containsKey(ssid)) {
            return false;
        }
        ClaimsServer.Upload upload = Multipart.read(exchange);
        keep(exchange, video ? videos : images, upload.fields.get("claimRefId"), upload);
        return true;
    }

    private void keep(HttpExchange exchange, Map<String, List<ClaimsServer.Upload>> kept, String claimRefId, ClaimsServer.Upload upload) throws IOException {
        if (assignments("claimRefId", claimRefId).path("assignments").size() == 0) {
            server.error(exchange, 404, "SLV-404", "Unknown inspection " + claimRefId + ".");
            return;
        }
        kept.computeIfAbsent(claimRefId, id -> new CopyOnWriteArrayList<>()).add(upload);
        server.send(exchange, 200, new byte[0], "application/json");
    }

    /** Basic auth against the users of the data; a requestSource must fit the user's kind. */
    private void logon(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String credentials = authorization.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8) : ":";
        String name = credentials.substring(0, Math.max(0, credentials.indexOf(':')));
        String password = credentials.substring(credentials.indexOf(':') + 1);
        for (JsonNode user : data.path("users")) {
            if (user.path("user").asText().equals(name) && user.path("password").asText().equals(password)) {
                String source = exchange.getRequestHeaders().getFirst("requestSource");
                String kind = user.path("kind").asText();
                if (source != null && !("DRP".equals(source) && "repairShop".equals(kind) || "QESTF".equals(source) && "staff".equals(kind))) {
                    server.error(exchange, 403, "AUTH-403", "User " + name + " can't log on to this app.");
                    return;
                }
                String ssid = UUID.randomUUID().toString();
                sessions.put(ssid, user);
                json(exchange, mapper.createObjectNode().put("ssid", ssid));
                return;
            }
        }
        server.error(exchange, 401, "AUTH-401", "The user name or password is wrong.");
    }

    private boolean mayUse(JsonNode user, String locationId) {
        for (JsonNode location : user.path("locations")) {
            if (location.asText().equals(locationId)) {
                return true;
            }
        }
        return false;
    }

    /** The inspections whose field has the value, as {"assignments": [...]}. */
    private ObjectNode assignments(String field, String value) {
        ArrayNode found = mapper.createArrayNode();
        for (JsonNode assignment : data.path("salvageAssignments")) {
            if (assignment.path(field).asText().equals(value)) {
                found.add(assignment);
            }
        }
        return (ObjectNode) mapper.createObjectNode().set("assignments", found);
    }

    private JsonNode user(HttpExchange exchange) throws IOException {
        String ssid = exchange.getRequestHeaders().getFirst(ClaimsServer.SESSION_HEADER);
        JsonNode user = ssid == null ? null : sessions.get(ssid);
        if (user == null) {
            server.error(exchange, 401, "AUTH-401", "No valid session; log on first.");
        }
        return user;
    }

    private com.sun.net.httpserver.HttpHandler on(UserHandler handler) {
        return exchange -> {
            JsonNode user = user(exchange);
            if (user != null) {
                handler.handle(exchange, user, server.readJson(exchange));
            }
        };
    }

    private void json(HttpExchange exchange, JsonNode body) throws IOException {
        server.send(exchange, 200, mapper.writeValueAsBytes(body), "application/json");
    }
}
