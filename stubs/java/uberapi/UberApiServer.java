// Stand-in for Uber's rider API, its sandbox and its OAuth service (the hosts behind riders.uber.Uber.HOST
// and OAUTH_HOST): a small working replacement on the JDK's HTTP server. Products and drivers come from
// stubs/data/uberapi; fares, etas and each ride's state (processing -> accepted -> arriving -> in_progress
// -> completed, one step per stepSeconds or as the sandbox sets it) are computed from the calls and stored.
package uberapi;

import backend.LocalServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UberApiServer extends LocalServer {

    private static final Pattern REQUEST_PATH = Pattern.compile("/v1/requests/([^/]+)");
    private static final Pattern SANDBOX_PATH = Pattern.compile("/v1/sandbox/(products|requests)/([^/]+)");
    /** the statuses a ride goes through by itself, in order */
    private static final List<String> FLOW = Arrays.asList("processing", "accepted", "arriving", "in_progress", "completed");
    private static final List<String> STATUSES = Arrays.asList("processing", "no_drivers_available", "accepted",
            "arriving", "in_progress", "driver_canceled", "rider_canceled", "completed");

    private final File dir;
    private final JSONObject data;
    private final Map<String, JSONObject> products = new HashMap<>();
    /** product id -> sandbox surge multiplier and driver availability */
    private final Map<String, Double> surges = new HashMap<>();
    private final Map<String, Boolean> driversAvailable = new HashMap<>();
    /** surge confirmation id -> product id it confirms */
    private final Map<String, String> surgeConfirmations = new HashMap<>();
    /** access token -> rider; refresh token -> rider */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Ride> rides = new HashMap<>();
    private final long stepMillis;

    private static class Ride {
        String id, rider, productId, status;
        double startLat, startLng, endLat, endLng, surge;
        JSONObject driver;
        /** when the status last changed */
        long since;
    }

    public static UberApiServer start() {
        try {
            return new UberApiServer(new File("stubs/data/uberapi"));
        } catch (IOException e) {
            throw new IllegalStateException("Uber API stand-in failed to start", e);
        }
    }

    private UberApiServer(File dir) throws IOException {
        super("uberapi-stand-in");
        this.dir = dir;
        data = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "uberapi.json").toPath()), StandardCharsets.UTF_8));
        stepMillis = data.getLongValue("stepSeconds") * 1000;
        for (Object o : data.getJSONArray("products")) {
            JSONObject p = (JSONObject) o;
            products.put(p.getString("product_id"), p);
            surges.put(p.getString("product_id"), 1.0);
            driversAvailable.put(p.getString("product_id"), true);
        }
        serve();
    }

    @Override
    protected JSONObject failure(String message) {
        return errors(500, "internal_server_error", message);
    }

    @Override
    protected void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), q);
        byte[] raw = readAll(ex.getRequestBody());
        JSONObject body = raw.length > 0 ? JSON.parseObject(new String(raw, StandardCharsets.UTF_8)) : new JSONObject();

        if (path.startsWith("/oauth/")) {
            oauth(ex, path, q);
            return;
        }
        if (path.startsWith("/images/")) {
            File f = new File(dir, path.substring(8));
            if (!f.isFile() || !f.getName().endsWith(".png")) {
                error(ex, 404, "not_found", "No such image.");
                return;
            }
            send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String rider = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (rider == null) {
            error(ex, 401, "unauthorized", "Invalid OAuth 2.0 credentials provided.");
            return;
        }
        Matcher sandbox = SANDBOX_PATH.matcher(path);
        Matcher request = REQUEST_PATH.matcher(path);
        if ("GET".equals(method) && path.equals("/v1/me")) {
            json(ex, 200, ((JSONObject) data.getJSONObject("rider").clone()).fluentPut("uuid", rider));
        } else if ("GET".equals(method) && path.equals("/v1/products")) {
            json(ex, 200, new JSONObject().fluentPut("products", productsAt(num(q.get("latitude")), num(q.get("longitude")))));
        } else if ("GET".equals(method) && path.equals("/v1/estimates/price")) {
            priceEstimates(ex, num(q.get("start_latitude")), num(q.get("start_longitude")),
                    num(q.get("end_latitude")), num(q.get("end_longitude")));
        } else if ("POST".equals(method) && path.equals("/v1/requests/estimate")) {
            requestEstimate(ex, body);
        } else if ("POST".equals(method) && path.equals("/v1/requests")) {
            newRide(ex, body, rider);
        } else if (request.matches() && ("GET".equals(method) || "DELETE".equals(method))) {
            Ride ride = rides.get(request.group(1));
            if (ride == null || !ride.rider.equals(rider)) {
                error(ex, 404, "not_found", "Request not found.");
            } else if ("GET".equals(method)) {
                json(ex, 200, details(ride));
            } else if (!Arrays.asList("processing", "accepted", "arriving").contains(advance(ride))) {
                error(ex, 409, "cannot_cancel", "A ride that is " + ride.status + " can't be cancelled.");
            } else {
                setStatus(ride, "rider_canceled");
                send(ex, 204, null, new byte[0]);
            }
        } else if ("PUT".equals(method) && sandbox.matches()) {
            sandbox(ex, sandbox.group(1), sandbox.group(2), body, rider);
        } else {
            error(ex, 404, "not_found", "No such resource: " + method + " " + path);
        }
    }

    // ---- OAuth: any authorization code is granted; tokens are remembered until revoked ----

    private void oauth(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        // Authorize redirects straight back to redirect_uri with a fresh random code, with no
        // login or consent page, unlike Uber's OAuth service, which has the rider sign in and
        // approve the app before it redirects.
        if (path.equals("/oauth/v2/authorize")) {
            String redirect = q.get("redirect_uri");
            ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + UUID.randomUUID());
            send(ex, 302, null, new byte[0]);
        } else if (path.equals("/oauth/v2/token")) {
            String rider;
            if ("refresh_token".equals(q.get("grant_type"))) {
                rider = refreshTokens.remove(q.get("refresh_token"));
            } else {
                // Any non-empty authorization code is granted, with no check of the code or the
                // client's credentials as Uber's token endpoint makes, and each grant makes a new
                // random rider id, so two logins never share a rider, its rides or its
                // current-trip check.
                rider = "authorization_code".equals(q.get("grant_type")) && !empty(q.get("code")) ? UUID.randomUUID().toString() : null;
            }
            if (rider == null) {
                error(ex, 400, "invalid_grant", "The grant is not valid.");
                return;
            }
            String token = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            tokens.put(token, rider);
            refreshTokens.put(refresh, rider);
            json(ex, 200, new JSONObject().fluentPut("access_token", token).fluentPut("token_type", "Bearer")
                    .fluentPut("expires_in", 2592000).fluentPut("refresh_token", refresh)
                    .fluentPut("scope", "profile history_lite request"));
        } else if (path.equals("/oauth/revoke")) {
            // Revoking drops only the access token; the refresh token issued with it stays in
            // refreshTokens and can still be exchanged once.
            tokens.remove(q.get("token"));
            json(ex, 200, new JSONObject());
        } else {
            error(ex, 404, "not_found", "No such resource: " + path);
        }
    }

    // ---- products and fares ----

    /** the city whose service area holds the point, or null */
    private JSONObject cityAt(double lat, double lng) {
        for (Object o : data.getJSONArray("cities")) {
            JSONObject c = (JSONObject) o;
            if (km(lat, lng, c.getDoubleValue("latitude"), c.getDoubleValue("longitude")) <= data.getDoubleValue("serviceRadiusKm")) {
                return c;
            }
        }
        return null;
    }

    private JSONArray productsAt(double lat, double lng) {
        JSONArray list = new JSONArray();
        JSONObject city = cityAt(lat, lng);
        for (Object o : data.getJSONArray("products")) {
            JSONObject p = (JSONObject) o;
            if (city != null && city.getString("name").equals(p.getString("city"))) {
                list.add(new JSONObject(true).fluentPut("product_id", p.getString("product_id"))
                        .fluentPut("display_name", p.getString("display_name"))
                        .fluentPut("short_description", p.getString("short_description"))
                        .fluentPut("capacity", p.getIntValue("capacity"))
                        .fluentPut("image", url + "/images/product.png")
                        .fluentPut("price_details", new JSONObject(true).fluentPut("base", p.getDoubleValue("base"))
                                .fluentPut("minimum", p.getDoubleValue("minimum"))
                                .fluentPut("cost_per_distance", p.getDoubleValue("cost_per_distance"))
                                .fluentPut("cost_per_minute", p.getDoubleValue("cost_per_minute"))
                                .fluentPut("distance_unit", "km")
                                .fluentPut("currency_code", city.getString("currency_code"))));
            }
        }
        return list;
    }

    /** road distance (km), duration (s) and fare range of a trip in a product, surge included */
    private JSONObject fare(JSONObject p, double startLat, double startLng, double endLat, double endLng) {
        JSONObject city = cityAt(startLat, startLng);
        // Road distance is the great-circle distance times 1.3, and duration assumes the fixed
        // speedKmh from the data file, with no routing or traffic as Uber's estimates use. For
        // example, 10 km in a straight line gives 13 km, and at a speedKmh of 30 that is 1560 s.
        double distance = km(startLat, startLng, endLat, endLng) * 1.3;
        int duration = (int) Math.round(distance / data.getDoubleValue("speedKmh") * 3600);
        double surge = surges.get(p.getString("product_id"));
        double fare = p.getDoubleValue("base") + p.getDoubleValue("cost_per_distance") * distance
                + p.getDoubleValue("cost_per_minute") * duration / 60.0;
        int low = (int) Math.round(Math.max(p.getDoubleValue("minimum"), fare) * surge);
        int high = (int) Math.ceil(low * 1.2);
        String display = city.getString("symbol") + low + "-" + high;
        return new JSONObject(true).fluentPut("product_id", p.getString("product_id"))
                .fluentPut("display_name", p.getString("display_name"))
                .fluentPut("currency_code", city.getString("currency_code"))
                .fluentPut("estimate", surge > 1 ? surge + "x " + display : display)
                .fluentPut("display", display)
                .fluentPut("minimum", (int) Math.round(p.getDoubleValue("minimum") * surge))
                .fluentPut("low_estimate", low).fluentPut("high_estimate", high)
                .fluentPut("surge_multiplier", surge)
                .fluentPut("duration", duration)
                .fluentPut("distance", Math.round(distance * 100) / 100.0);
    }

    private void priceEstimates(HttpExchange ex, double startLat, double startLng, double endLat, double endLng) throws IOException {
        JSONArray prices = new JSONArray();
        for (Object o : productsAt(startLat, startLng)) {
            JSONObject f = fare(products.get(((JSONObject) o).getString("product_id")), startLat, startLng, endLat, endLng);
            f.remove("display");
            f.remove("minimum");
            prices.add(f);
        }
        json(ex, 200, new JSONObject().fluentPut("prices", prices));
    }

    /** the product of a request body when it serves the body's start, else null */
    private JSONObject product(JSONObject body) {
        JSONObject p = products.get(body.getString("product_id"));
        JSONObject city = cityAt(body.getDoubleValue("start_latitude"), body.getDoubleValue("start_longitude"));
        return p != null && city != null && city.getString("name").equals(p.getString("city")) ? p : null;
    }

    private JSONObject surgeConfirmation(String productId) {
        String id = UUID.randomUUID().toString().replace("-", "");
        surgeConfirmations.put(id, productId);
        return new JSONObject(true).fluentPut("href", url + "/surge-confirmations/" + id).fluentPut("surge_confirmation_id", id);
    }

    private void requestEstimate(HttpExchange ex, JSONObject body) throws IOException {
        JSONObject p = product(body);
        if (p == null) {
            error(ex, 422, "validation_failed", "The product does not serve the start location.");
            return;
        }
        JSONObject f = fare(p, body.getDoubleValue("start_latitude"), body.getDoubleValue("start_longitude"),
                body.getDoubleValue("end_latitude"), body.getDoubleValue("end_longitude"));
        JSONObject price = new JSONObject(true);
        if (f.getDoubleValue("surge_multiplier") > 1) {
            JSONObject confirmation = surgeConfirmation(p.getString("product_id"));
            price.fluentPut("surge_confirmation_href", confirmation.getString("href"))
                    .fluentPut("surge_confirmation_id", confirmation.getString("surge_confirmation_id"));
        }
        for (String k : new String[]{"surge_multiplier", "minimum", "low_estimate", "high_estimate", "display", "currency_code"}) {
            price.put(k, f.get(k));
        }
        JSONObject estimate = new JSONObject(true).fluentPut("price", price)
                .fluentPut("trip", new JSONObject(true).fluentPut("distance_unit", "km")
                        .fluentPut("duration_estimate", f.getIntValue("duration"))
                        .fluentPut("distance_estimate", f.getDoubleValue("distance")));
        if (driversAvailable.get(p.getString("product_id"))) {
            estimate.put("pickup_estimate", (int) Math.ceil(data.getDoubleValue("approachKm") / data.getDoubleValue("speedKmh") * 60));
        }
        json(ex, 200, estimate);
    }

    // ---- rides ----

    private void newRide(HttpExchange ex, JSONObject body, String rider) throws IOException {
        JSONObject p = product(body);
        if (p == null) {
            error(ex, 422, "validation_failed", "The product does not serve the start location.");
            return;
        }
        String productId = p.getString("product_id");
        for (Ride r : rides.values()) {
            if (r.rider.equals(rider) && FLOW.indexOf(advance(r)) >= 0 && !"completed".equals(r.status)) {
                error(ex, 409, "current_trip_exists", "The rider is already on a trip.");
                return;
            }
        }
        if (!driversAvailable.get(productId)) {
            error(ex, 409, "no_drivers_available", "No drivers are available for this product.");
            return;
        }
        double surge = surges.get(productId);
        if (surge > 1 && !productId.equals(surgeConfirmations.remove(String.valueOf(body.getString("surge_confirmation_id"))))) {
            json(ex, 409, errors(409, "surge", "Surge pricing is currently in effect for this product.")
                    .fluentPut("meta", new JSONObject().fluentPut("surge_confirmation", surgeConfirmation(productId))));
            return;
        }
        Ride ride = new Ride();
        ride.id = UUID.randomUUID().toString();
        ride.rider = rider;
        ride.productId = productId;
        ride.startLat = body.getDoubleValue("start_latitude");
        ride.startLng = body.getDoubleValue("start_longitude");
        ride.endLat = body.getDoubleValue("end_latitude");
        ride.endLng = body.getDoubleValue("end_longitude");
        ride.surge = surge;
        JSONArray drivers = data.getJSONArray("drivers");
        // Drivers come from the data file in turn by the number of rides made so far, rather than
        // by any dispatch: with three drivers, the fourth ride gets the first driver again.
        ride.driver = drivers.getJSONObject(rides.size() % drivers.size());
        setStatus(ride, "processing");
        rides.put(ride.id, ride);
        json(ex, 202, details(ride));
    }

    private void setStatus(Ride ride, String status) {
        ride.status = status;
        ride.since = System.currentTimeMillis();
    }

    /** moves a ride along its flow by the time passed, and returns its status */
    private String advance(Ride ride) {
        long now = System.currentTimeMillis();
        // Rides move along FLOW by themselves, one step for each stepMillis that has passed, and a
        // stepSeconds of 0 stops them; Uber's sandbox leaves a ride's status alone until it is set
        // with a PUT to the sandbox requests endpoint. A status set here outside FLOW, such as
        // driver_canceled, never moves on.
        while (stepMillis > 0 && FLOW.indexOf(ride.status) >= 0 && !"completed".equals(ride.status)
                && now - ride.since >= stepMillis) {
            ride.status = FLOW.get(FLOW.indexOf(ride.status) + 1);
            ride.since += stepMillis;
        }
        return ride.status;
    }

    private JSONObject details(Ride ride) {
        String status = advance(ride);
        double speed = data.getDoubleValue("speedKmh");
        double part = stepMillis > 0 ? Math.min(1, (System.currentTimeMillis() - ride.since) / (double) stepMillis) : 0;
        JSONObject out = new JSONObject(true).fluentPut("request_id", ride.id).fluentPut("status", status)
                .fluentPut("surge_multiplier", ride.surge);
        JSONObject pickup = place(ride.startLat, ride.startLng);
        JSONObject destination = place(ride.endLat, ride.endLng);
        int tripSeconds = (int) Math.round(km(ride.startLat, ride.startLng, ride.endLat, ride.endLng) * 1.3 / speed * 3600);
        // the driver comes from approachKm north of the pickup while accepted, waits there while arriving
        double fromLat = ride.startLat + data.getDoubleValue("approachKm") / 111.0;
        double lat = ride.startLat, lng = ride.startLng;
        int eta = 0;
        if ("processing".equals(status)) {
            eta = (int) Math.ceil(data.getDoubleValue("approachKm") / speed * 60);
        } else if ("accepted".equals(status)) {
            // The driver's position is made up: it moves in a straight line southward from
            // approachKm north of the pickup, by the share of the current step that has passed,
            // rather than following a real vehicle.
            lat = fromLat + (ride.startLat - fromLat) * part;
            eta = (int) Math.ceil(km(lat, lng, ride.startLat, ride.startLng) / speed * 60);
        } else if ("in_progress".equals(status)) {
            lat = ride.startLat + (ride.endLat - ride.startLat) * part;
            lng = ride.startLng + (ride.endLng - ride.startLng) * part;
            destination.put("eta", (int) Math.round(tripSeconds * (1 - part)));
        }
        if (!"in_progress".equals(status)) {
            pickup.put("eta", eta * 60);
            destination.put("eta", eta * 60 + tripSeconds);
        }
        out.fluentPut("eta", eta).fluentPut("pickup", pickup).fluentPut("destination", destination);
        if (Arrays.asList("accepted", "arriving", "in_progress", "completed").contains(status)) {
            JSONObject d = ride.driver;
            out.fluentPut("location", place(lat, lng).fluentPut("bearing", "accepted".equals(status) ? 180 : 0))
                    .fluentPut("driver", new JSONObject(true).fluentPut("phone_number", d.getString("phone_number"))
                            .fluentPut("rating", d.getDoubleValue("rating")).fluentPut("name", d.getString("name"))
                            .fluentPut("picture_url", url + "/images/driver.png"))
                    .fluentPut("vehicle", new JSONObject(true).fluentPut("make", d.getString("make"))
                            .fluentPut("model", d.getString("model")).fluentPut("license_plate", d.getString("license_plate"))
                            .fluentPut("picture_url", url + "/images/car.png"));
        }
        return out;
    }

    private void sandbox(HttpExchange ex, String kind, String id, JSONObject body, String rider) throws IOException {
        if ("products".equals(kind)) {
            if (!products.containsKey(id)) {
                error(ex, 404, "not_found", "Product not found.");
                return;
            }
            if (body.containsKey("surge_multiplier")) {
                // A sandbox surge below 1 is raised to 1, so fares can't be discounted through the
                // sandbox.
                surges.put(id, Math.max(1.0, body.getDoubleValue("surge_multiplier")));
            }
            if (body.containsKey("drivers_available")) {
                driversAvailable.put(id, body.getBooleanValue("drivers_available"));
            }
        } else {
            Ride ride = rides.get(id);
            if (ride == null || !ride.rider.equals(rider)) {
                error(ex, 404, "not_found", "Request not found.");
                return;
            }
            if (!STATUSES.contains(body.getString("status"))) {
                error(ex, 422, "validation_failed", "Unknown status.");
                return;
            }
            setStatus(ride, body.getString("status"));
        }
        send(ex, 204, null, new byte[0]);
    }

    // ---- helpers ----

    private static JSONObject place(double lat, double lng) {
        return new JSONObject(true).fluentPut("latitude", lat).fluentPut("longitude", lng);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double num(String s) {
        return empty(s) ? 0 : Double.parseDouble(s);
    }

    private static void error(HttpExchange ex, int status, String code, String title) throws IOException {
        json(ex, status, errors(status, code, title));
    }

    private static JSONObject errors(int status, String code, String title) {
        return new JSONObject().fluentPut("errors", new JSONArray().fluentAdd(new JSONObject(true)
                .fluentPut("status", status).fluentPut("code", code).fluentPut("title", title)));
    }
}
