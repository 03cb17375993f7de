// Stand-in for Foursquare's venues API (api.foursquare.com/v2/venues): a small HTTP server on this
// machine answering GET <base>/search/?ll=lat,lng&client_id=..&client_secret=..&v=.. from a venue
// file in the v2 response shape, nearest venues first, with each venue's distance in metres; the
// venues' category icons are served from <origin>/img/. Start (classes and Gson on the class path):
// java com.foursquare.VenuesServer [venues.json]; it prints the base URL to set as fireapp.foursquare.url.
package com.foursquare;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class VenuesServer {
    public static final String DEFAULT_VENUES = "stubs/com/foursquare/venues.json";
    private static final int DEFAULT_LIMIT = 30;
    private static final int MAX_LIMIT = 50;

    private final HttpServer server;
    private final JsonArray venues;

    private VenuesServer(File venuesFile) throws IOException {
        String json = new String(Files.readAllBytes(venuesFile.toPath()), StandardCharsets.UTF_8);
        venues = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("response").getAsJsonArray("venues");
        // Listens only on the loopback address, at a port the system picks, so the base URL
        // differs per run and must be taken from getBaseUrl or from main's output.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/venues/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                search(exchange);
            }
        });
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                icon(exchange);
            }
        });
        server.start();
    }

    public static VenuesServer start(File venuesFile) throws IOException {
        return new VenuesServer(venuesFile);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(new File(args.length > 0 ? args[0] : DEFAULT_VENUES)).getBaseUrl());
    }

    public String getBaseUrl() {
        return origin() + "/v2/venues/";
    }

    public void stop() {
        server.stop(0);
    }

    private String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (isBlank(query.get("client_id")) || isBlank(query.get("client_secret"))) {
            sendError(exchange, 401, "invalid_auth", "Missing access credentials.");
            return;
        }
        // The version date in v is only checked for presence; the real API also uses it to choose
        // how responses behave.
        if (isBlank(query.get("v"))) {
            sendError(exchange, 400, "param_error", "Missing parameter v.");
            return;
        }
        double lat;
        double lng;
        int limit;
        try {
            String[] ll = query.get("ll").split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
            limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : DEFAULT_LIMIT;
        } catch (RuntimeException e) {
            sendError(exchange, 400, "param_error", "Must provide a valid ll.");
            return;
        }

        // Every venue in the file is scored and returned nearest first, cut to limit. Filters the
        // real API applies, such as query, radius or categoryId, are ignored here.
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : venues) {
            JsonObject venue = element.getAsJsonObject().deepCopy();
            JsonObject location = venue.getAsJsonObject("location");
            location.addProperty("distance", Math.round(distance(lat, lng,
                    location.get("lat").getAsDouble(), location.get("lng").getAsDouble())));
            if (venue.has("categories")) {
                for (JsonElement category : venue.getAsJsonArray("categories")) {
                    JsonObject icon = category.getAsJsonObject().getAsJsonObject("icon");
                    // Prefixes in the file are paths, made absolute against this server so icons
                    // come from its /img/ handler instead of the real image host.
                    icon.addProperty("prefix", origin() + icon.get("prefix").getAsString());
                }
            }
            found.add(venue);
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.getAsJsonObject("location").get("distance").getAsLong(),
                        b.getAsJsonObject("location").get("distance").getAsLong());
            }
        });
        JsonArray answer = new JsonArray();
        for (JsonObject venue : found.subList(0, Math.min(found.size(), Math.max(0, Math.min(limit, MAX_LIMIT))))) {
            answer.add(venue);
        }
        JsonObject response = new JsonObject();
        response.add("venues", answer);
        send(exchange, 200, envelope(200, response));
    }

    // Each icon is a plain square whose colour follows from its path.
    private void icon(HttpExchange exchange) throws IOException {
        int rgb = exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        sendBytes(exchange, 200, png.toByteArray());
    }

    private static JsonObject envelope(int code, JsonObject response) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.add("response", response);
        return body;
    }

    private static void sendError(HttpExchange exchange, int code, String type, String detail) throws IOException {
        JsonObject body = envelope(code, new JsonObject());
        body.getAsJsonObject("meta").addProperty("errorType", type);
        body.getAsJsonObject("meta").addProperty("errorDetail", detail);
        send(exchange, code, body);
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, code, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    // Great-circle distance in metres.
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
