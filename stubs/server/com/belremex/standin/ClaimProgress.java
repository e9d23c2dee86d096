package com.belremex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/**
 * The stand-in's view of a claim: its contacts and, after its photos, its status, the adjuster's retake request, the
 * heat maps, the app config, the post-estimate operations and the quick valuation. Every answer
 * follows from the claim's state and what the app sent.
 */
final class ClaimProgress {

    private interface ClaimHandler {
        void handle(HttpExchange exchange, ClaimsServer.Claim claim) throws IOException;
    }

    private final ClaimsServer server;
    private final ObjectMapper mapper;
    private final JsonNode appConfig;
    private final JsonNode equipmentOptions;
    private final JsonNode qvConfig;

    ClaimProgress(ClaimsServer server, ObjectMapper mapper, JsonNode data) {
        this.server = server;
        this.mapper = mapper;
        appConfig = data.path("appConfig");
        equipmentOptions = data.path("equipmentOptions");
        qvConfig = data.path("qvConfig");
    }

    void register(HttpServer http) {
        http.createContext("/mcep/claim/status", on((exchange, claim) -> json(exchange, mapper.createObjectNode()
                .put("statusCode", status(claim)))));
        http.createContext("/mcep/claim/info", on((exchange, claim) -> {
            ObjectNode answer = mapper.createObjectNode();
            answer.set("owner", claim.owner);
            answer.set("adjuster", claim.adjuster);
            json(exchange, answer);
        }));
        http.createContext("/mcep/claim/retake", on((exchange, claim) -> {
            ObjectNode answer = mapper.createObjectNode();
            answer.set("retake", claim.retake == null ? mapper.createArrayNode() : claim.retake);
            answer.set("requestVideo", claim.requestVideo);
            json(exchange, answer);
        }));
        http.createContext("/mcep/claim/heatmaps", on((exchange, claim) -> {
            ObjectNode answer = mapper.createObjectNode();
            answer.set("heatMaps", claim.heatMaps == null ? mapper.createArrayNode() : claim.heatMaps);
            json(exchange, answer);
        }));
        http.createContext("/mcep/claim/details", on((exchange, claim) -> {
            claim.details = server.readJson(exchange);
            json(exchange, mapper.createObjectNode());
        }));
        http.createContext("/appconfig", on((exchange, claim) -> {
            String type = server.readJson(exchange).path("configType").asText();
            ObjectNode answer = mapper.createObjectNode().put("configType", type);
            answer.set("configValues", appConfig.path(type));
            json(exchange, answer);
        }));
        http.createContext("/postestimate/appraiser/select", on((exchange, claim) -> {
            claim.selectedShop = server.readJson(exchange);
            empty(exchange);
        }));
        http.createContext("/postestimate/appraiser/deselect", on((exchange, claim) -> {
            server.readJson(exchange);
            claim.selectedShop = null;
            empty(exchange);
        }));
        http.createContext("/postestimate/assignment", on((exchange, claim) -> {
            JsonNode body = server.readJson(exchange);
            claim.selectedShop = body.path("appraiser");
            claim.appointment = body.path("appointment");
            empty(exchange);
        }));
        http.createContext("/postestimate/appointment", on((exchange, claim) -> {
            if (claim.appointment == null) {
                server.error(exchange, 404, "APPT-404", "No appointment is booked for the claim.");
            } else {
                json(exchange, claim.appointment);
            }
        }));
        http.createContext("/postestimate/payment", on((exchange, claim) -> {
            server.readJson(exchange);
            claim.paymentRequested = true;
            empty(exchange);
        }));
        http.createContext("/postestimate/cancel", on((exchange, claim) -> {
            server.readJson(exchange);
            claim.cancelled = true;
            empty(exchange);
        }));
        http.createContext("/qv/options", on((exchange, claim) -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                claim.equipmentOptions = server.readJson(exchange);
                empty(exchange);
            } else {
                json(exchange, equipmentOptions);
            }
        }));
        http.createContext("/qv/odometer", on((exchange, claim) -> {
            claim.odometer = server.readJson(exchange).path("odometer").asInt();
            empty(exchange);
        }));
        http.createContext("/qv/config", on((exchange, claim) -> {
            ObjectNode answer = mapper.createObjectNode().put("configType", "QV_CONFIG");
            answer.set("configValues", qvConfig);
            json(exchange, answer);
        }));
    }

    /**
     * The status the adjuster set, else the furthest step the claim reached.
     */
    static String status(ClaimsServer.Claim claim) {
        if (claim.status != null) {
            return claim.status;
        }
        if (claim.cancelled) {
            return "QE_CANC_CLAIM";
        }
        if (claim.appointment != null) {
            return "QE_APPR_APT_BOOKED";
        }
        if (claim.selectedShop != null) {
            return "QE_APPR_SELECT";
        }
        if (claim.estimate != null) {
            return "QE_EST_AVAIL";
        }
        if (claim.retake != null && claim.retake.size() > 0) {
            return "QE_RETAKE_REQ";
        }
        return "QE_SUBMITTED";
    }

    private HttpHandler on(ClaimHandler handler) {
        return exchange -> {
            ClaimsServer.Claim claim = server.sessionClaim(exchange);
            if (claim != null) {
                handler.handle(exchange, claim);
            }
        };
    }

    private void json(HttpExchange exchange, JsonNode body) throws IOException {
        server.send(exchange, 200, mapper.writeValueAsBytes(body), "application/json");
    }

    private void empty(HttpExchange exchange) throws IOException {
        server.send(exchange, 200, new byte[0], "application/json");
    }
}
