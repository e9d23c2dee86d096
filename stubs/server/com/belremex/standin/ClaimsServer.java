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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the claims back end, which can't be had here, and for the salvage-yard and
 * repair-shop back end (Salvage). It keeps its own state: the claims and users it knows come from a
 * data file (stubs/claims.json) and the sessions it opened. Every answer is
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
    private final Appointments appointments;
    private final ClaimProgress progress;
    /** The salvage-yard and repair-shop back end, and what was sent to it. */
    public final Salvage salvage;
    private final JsonNode survey;
    /** The survey answers sent, per claim. */
    public final Map<String, List<JsonNode>> surveyAnswers = new ConcurrentHashMap<>();

    /** A claim the server knows, and what was sent for it. */
    public static class Claim {
        public String claimReferenceId;
        public String lastName;
        public String companyCode;
        /** The estimate, once the claim has one. */
        public JsonNode estimate;
        /** The claim's owner and adjuster ({recipientName, recipientPhone, ...}). */
        public JsonNode owner;
        public JsonNode adjuster;
        public final List<Upload> images = new CopyOnWriteArrayList<>();
        public final List<Upload> videos = new CopyOnWriteArrayList<>();
        /** A status code the adjuster set (such as QV_WAIT_IMG); otherwise it follows the claim's state. */
        public String status;
        /** The photos the adjuster asks for again ({retakeReason, label, retakeComments}). */
        public JsonNode retake;
        public JsonNode requestVideo;
        /** The estimate's heat maps ({label, image as base64}). */
        public JsonNode heatMaps;
        /** What the app sent: claim details, the chosen shop, the booked appointment, the valuation. */
        public JsonNode details;
        public JsonNode selectedShop;
        public JsonNode appointment;
        public JsonNode equipmentOptions;
        public Integer odometer;
        public boolean paymentRequested;
        public boolean cancelled;
    }

    /** One uploaded file with the form fields sent beside it. */
    public static class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String fileName;
        public byte[] content;
    }

    public ClaimsServer(int port, File dataFile) throws IOException {
        JsonNode data = mapper.readTree(dataFile);
        appointments = new Appointments(this, mapper, data);
        survey = data.path("survey");
        progress = new ClaimProgress(this, mapper, data);
        for (JsonNode node : data.path("claims")) {
            Claim claim = mapper.treeToValue(node, Claim.class);
            claims.put(claim.claimReferenceId, claim);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/auth/claim/logon", this::logon);
        server.createContext("/mcep/claim/images", exchange -> upload(exchange, false));
        server.createContext("/mcep/claim/videos", exchange -> upload(exchange, true));
        server.createContext("/mcep/claim/tcor", this::tcor);
        server.createContext("/mcep/claim/estimate.pdf", this::estimatePdf);
        server.createContext("/appraisersearch/smartsearch", appointments::smartSearch);
        server.createContext("/appraisersearch/schedule", appointments::schedule);
        server.createContext("/appraisersearch/appointment", appointments::book);
        server.createContext("/appraisersearch/shops/", appointments::photo);
        server.createContext("/survey", this::survey);
        progress.register(server);
        salvage = new Salvage(this, mapper, data);
        salvage.register(server);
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

    public Claim claim(String claimReferenceId) {
        return claims.get(claimReferenceId);
    }

    /** The appointments booked for a claim. */
    public List<JsonNode> bookings(String claimReferenceId) {
        return appointments.bookings.getOrDefault(claimReferenceId, new CopyOnWriteArrayList<>());
    }

    /** GET the survey of a type; POST the answers to it, which are kept per claim. */
    private void survey(HttpExchange exchange) throws IOException {
        Claim claim = sessionClaim(exchange);
        if (claim == null) {
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            surveyAnswers.computeIfAbsent(claim.claimReferenceId, id -> new CopyOnWriteArrayList<>()).add(readJson(exchange));
            send(exchange, 200, new byte[0], "application/json");
            return;
        }
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (!query.equals("type=" + survey.path("type").asText())) {
            error(exchange, 404, "SURVEY-404", "There is no survey of that type.");
            return;
        }
        send(exchange, 200, mapper.writeValueAsBytes(survey), "application/json");
    }

    /** The claim that a request's session belongs to; without a valid session it answers 401. */
    Claim sessionClaim(HttpExchange exchange) throws IOException {
        String ssid = exchange.getRequestHeaders().getFirst(SESSION_HEADER);
        String claimId = ssid == null ? null : sessions.get(ssid);
        if (claimId == null) {
            error(exchange, 401, "AUTH-401", "No valid session; log on first.");
            return null;
        }
        return claims.get(claimId);
    }

    /** A multipart photo or video upload, kept with the session's claim. */
    private void upload(HttpExchange exchange, boolean video) throws IOException {
        if (salvage.upload(exchange, video)) {
            return;
        }
        Claim claim = sessionClaim(exchange);
        if (claim == null) {
            return;
        }
        Upload upload = Multipart.read(exchange);
        String claimRefId = upload.fields.get("claimRefId");
        if (claimRefId != null && !claimRefId.equals(claim.claimReferenceId)) {
            error(exchange, 404, "MCEP-404", "Unknown claim " + claimRefId + ".");
            return;
        }
        if (upload.content == null) {
            error(exchange, 400, "MCEP-400", "The upload has no file part.");
            return;
        }
        (video ? claim.videos : claim.images).add(upload);
        send(exchange, 200, new byte[0], "application/json");
    }

    /** The session's claim when it has an estimate; else answers 401, or QE-120 "not ready". */
    private Claim estimatedClaim(HttpExchange exchange) throws IOException {
        Claim claim = sessionClaim(exchange);
        if (claim != null && claim.estimate == null) {
            error(exchange, 404, "QE-120", "The estimate is not ready yet.");
            return null;
        }
        return claim;
    }

    private void tcor(HttpExchange exchange) throws IOException {
        Claim claim = estimatedClaim(exchange);
        if (claim != null) {
            send(exchange, 200, mapper.writeValueAsBytes(claim.estimate), "application/json");
        }
    }

    private void estimatePdf(HttpExchange exchange) throws IOException {
        Claim claim = estimatedClaim(exchange);
        if (claim != null) {
            String text = "Estimate for claim " + claim.claimReferenceId + ": total "
                    + claim.estimate.path("totalAmount").asText();
            send(exchange, 200, Pdf.of(text), "application/pdf");
        }
    }

    private void logon(HttpExchange exchange) throws IOException {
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
