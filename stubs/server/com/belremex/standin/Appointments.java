/*
 * Answers appraiser searches, free-time queries, bookings and shop photo requests from appraisers
 * loaded once from the data file, with each slot's day counted from the date the object is built.
 * A search returns each appraiser of a requested type, except STAP. A non-STAP appraiser is listed
 * once, with one photo URL per colour. A STAP appraiser is listed only when it serves the
 * request's postal code, once per free slot starting in the search window. The schedule query
 * groups one appraiser's free slots by date. Booking an exact free start adds "code@start" to the
 * booked set and files the request under the session's claim. Because isFree reads that set, later
 * searches and schedule queries leave the slot out, and a second booking of it gets 409.
 */
package com.belremex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The stand-in's appraiser search, free time slots, booking and shop photos. The appraisers and
 * their slots come from the data file, slots as days from today; a booked slot is no longer free.
 */
final class Appointments {

    /** One free or booked time slot of an appraiser. */
    static final class Slot {
        final LocalDateTime start;
        final LocalDateTime end;

        Slot(LocalDateTime start, LocalDateTime end) {
            this.start = start;
            this.end = end;
        }
    }

    private final ClaimsServer server;
    private final ObjectMapper mapper;
    private final Map<String, JsonNode> appraisers = new LinkedHashMap<>();
    private final Map<String, List<Slot>> slots = new LinkedHashMap<>();
    private final Set<String> booked = ConcurrentHashMap.newKeySet();
    /** The appointments booked, per claim. */
    final Map<String, List<JsonNode>> bookings = new ConcurrentHashMap<>();

    Appointments(ClaimsServer server, ObjectMapper mapper, JsonNode data) {
        this.server = server;
        this.mapper = mapper;
        LocalDate today = LocalDate.now();
        for (JsonNode appraiser : data.path("appraisers")) {
            String code = appraiser.path("code").asText();
            appraisers.put(code, appraiser);
            List<Slot> free = new ArrayList<>();
            for (JsonNode slot : appraiser.path("slots")) {
                LocalDate day = today.plusDays(slot.path("day").asInt());
                free.add(new Slot(day.atTime(LocalTime.parse(slot.path("start").asText())),
                        day.atTime(LocalTime.parse(slot.path("end").asText()))));
            }
            slots.put(code, free);
        }
    }

    private boolean isFree(String code, Slot slot) {
        return !booked.contains(code + "@" + slot.start);
    }

    void smartSearch(HttpExchange exchange) throws IOException {
        if (server.sessionClaim(exchange) == null) {
            return;
        }
        JsonNode search = server.readJson(exchange);
        List<String> types = new ArrayList<>();
        search.path("appraiserType").forEach(type -> types.add(type.asText()));
        LocalDateTime from = LocalDateTime.parse(search.path("searchStartDate").asText());
        LocalDateTime to = from.plusDays(search.path("noOfDaysToSearch").asInt(7));
        String zip = search.path("address").path("postalCode").asText();
        String base = "http://localhost:" + server.port();

        ObjectNode answer = mapper.createObjectNode();
        ArrayNode found = answer.putArray("allAppraisers").addObject().putArray("appraiser");
        for (JsonNode appraiser : appraisers.values()) {
            String type = appraiser.path("type").asText();
            if (!types.contains(type)) {
                continue;
            }
            if (!"STAP".equals(type)) {
                ObjectNode shop = summary(appraiser);
                ArrayNode photos = shop.putArray("photoUrls");
                for (int i = 0; i < appraiser.path("photos").size(); i++) {
                    photos.add(base + "/appraisersearch/shops/" + shop.path("code").asText() + "/photos/" + i);
                }
                found.add(shop);
                continue;
            }
            boolean serves = false;
            for (JsonNode served : appraiser.path("serviceZips")) {
                serves |= served.asText().equals(zip);
            }
            if (!serves) {
                continue;
            }
            for (Slot slot : slots.get(appraiser.path("code").asText())) {
                if (isFree(appraiser.path("code").asText(), slot) && !slot.start.isBefore(from) && slot.start.isBefore(to)) {
                    found.add(summary(appraiser)
                            .put("appointmentWindowStartTime", slot.start.toString())
                            .put("appointmentWindowEndTime", slot.end.toString()));
                }
            }
        }
        server.send(exchange, 200, mapper.writeValueAsBytes(answer), "application/json");
    }

    private ObjectNode summary(JsonNode appraiser) {
        ObjectNode summary = mapper.createObjectNode();
        for (String field : new String[]{"code", "name", "type", "address", "phone"}) {
            if (appraiser.has(field)) {
                summary.set(field, appraiser.get(field));
            }
        }
        return summary.put("hasRepairAppointmentScheduling", appraiser.path("hasRepairAppointmentScheduling").asBoolean());
    }

    void schedule(HttpExchange exchange) throws IOException {
        if (server.sessionClaim(exchange) == null) {
            return;
        }
        JsonNode request = server.readJson(exchange);
        String code = request.path("code").asText();
        if (!slots.containsKey(code)) {
            server.error(exchange, 404, "APPT-404", "No appraiser " + code + ".");
            return;
        }
        LocalDateTime from = LocalDateTime.parse(request.path("fromDate").asText());
        LocalDateTime to = LocalDateTime.parse(request.path("toDate").asText());
        Map<LocalDate, ArrayNode> days = new TreeMap<>();
        ObjectNode answer = mapper.createObjectNode();
        ArrayNode dayList = answer.putArray("days");
        for (Slot slot : slots.get(code)) {
            if (isFree(code, slot) && !slot.start.isBefore(from) && !slot.start.isAfter(to)) {
                days.computeIfAbsent(slot.start.toLocalDate(), day -> {
                    ObjectNode entry = dayList.addObject().put("date", day.toString());
                    return entry.putArray("slots");
                }).addObject().put("startTime", slot.start.toString()).put("endTime", slot.end.toString());
            }
        }
        server.send(exchange, 200, mapper.writeValueAsBytes(answer), "application/json");
    }

    void book(HttpExchange exchange) throws IOException {
        ClaimsServer.Claim claim = server.sessionClaim(exchange);
        if (claim == null) {
            return;
        }
        JsonNode appointment = server.readJson(exchange);
        String code = appointment.path("appraiserCode").asText();
        LocalDateTime start = LocalDateTime.parse(appointment.path("appointmentStartTime").asText());
        Slot match = null;
        for (Slot slot : slots.getOrDefault(code, new ArrayList<>())) {
            if (slot.start.equals(start) && isFree(code, slot)) {
                match = slot;
            }
        }
        if (match == null) {
            server.error(exchange, 409, "APPT-409", "This time is no longer available.");
            return;
        }
        booked.add(code + "@" + match.start);
        bookings.computeIfAbsent(claim.claimReferenceId, id -> new ArrayList<>()).add(appointment);
        server.send(exchange, 200, "{}".getBytes(), "application/json");
    }

    /** GET /appraisersearch/shops/{code}/photos/{index}: the photo as a PNG of its colour. */
    void photo(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        JsonNode photos = appraisers.getOrDefault(parts[3], mapper.createObjectNode()).path("photos");
        int index = Integer.parseInt(parts[5]);
        if (index >= photos.size()) {
            server.error(exchange, 404, "APPT-404", "No such photo.");
            return;
        }
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(photos.get(index).asText()));
        graphics.fillRect(0, 0, 320, 240);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.send(exchange, 200, png.toByteArray(), "image/png");
    }
}
