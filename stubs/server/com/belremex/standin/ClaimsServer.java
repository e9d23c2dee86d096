package com.belremex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the claims back end, which can't be had here. It keeps its own state: the claims
 * it knows come from a data file (stubs/claims.json) and the sessions it opened. Every answer is
 * computed from that state and from what was sent.
 *
 * Run alone: mvn test-compile exec:java (see README).
 */
public class ClaimsServer {

    public static final String SESSION_HEADER = "X-Session-Token";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Claim> claims = new LinkedHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** A claim the server knows. */
    public static class Claim {
        public String claimReferenceId;
        public String lastName;
        public String companyCode;
    }

    public ClaimsServer(int port, File dataFile) throws IOException {
        for (JsonNode node : mapper.readTree(dataFile).path("claims")) {
            Claim claim = mapper.treeToValue(node, Claim.class);
            claims.put(claim.claimReferenceId, claim);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/auth/claim/logon", this::logon);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The claim that a request's session belongs to, or null without a valid session. */
    Claim sessionClaim(HttpExchange exchange) {
        String ssid = exchange.getRequestHeaders().getFirst(SESSION_HEADER);
        String claimId = ssid == null ? null : sessions.get(ssid);
        return claimId == null ? null : claims.get(claimId);
    }

    private void logon(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "HTTP-405", "Use POST");
            return;
        }
        JsonNode body = readJson(exchange);
        Claim claim = claims.get(body.path("claimreferenceid").asText());
        if (claim == null
                || !claim.lastName.equalsIgnoreCase(body.path("lname").asText())
                || !claim.companyCode.equals(body.path("insurancecompanycode").asText())) {
            error(exchange, 400, "AUTH-100", "The claim reference id and last name do not match a claim.");
            return;
        }
        String ssid = UUID.randomUUID().toString();
        sessions.put(ssid, claim.claimReferenceId);
        ObjectNode answer = mapper.createObjectNode().put("ssid", ssid);
        send(exchange, 200, mapper.writeValueAsBytes(answer), "application/json");
    }

    JsonNode readJson(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            return bytes.length == 0 ? mapper.createObjectNode() : mapper.readTree(bytes);
        }
    }

    void error(HttpExchange exchange, int status, String code, String detail) throws IOException {
        ObjectNode body = mapper.createObjectNode();
        body.putArray("errors").addObject().put("code", code).put("detail", detail);
        send(exchange, status, mapper.writeValueAsBytes(body), "application/json");
    }

    void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/claims.json");
        ClaimsServer server = new ClaimsServer(port, data);
        server.start();
        System.out.println("Stand-in claims server on http://localhost:" + server.port() + " with " + data);
    }
}
