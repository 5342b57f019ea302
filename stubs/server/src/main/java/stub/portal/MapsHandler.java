// Stand-in for the portal's map API (listings and new homes on the map, places around a point) and
// for the Google geocoding API that the map screens ask for an address's point.
package stub.portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths that the map screens call. Places (the seed's "places": title, type, lat, lng) are found
 * by kind within the radius (metres) of the location "lat,lng", nearest first, each with its
 * distance as peripheral_distance ("350m"). New homes on the map are those whose point (the seed's
 * "map_points", "newhouse:id" to "lat,lng") is inside the bounds; below zoom 12 they are grouped by
 * region (grade 1), below zoom 14 by section (grade 2), else listed one by one (grade 3). Listings
 * of a channel (type) that meet the list search's filters (StartHandler.matches: the price code or
 * typed "from,to" range, purpose, kind...), stand at their estate's point, else at
 * their section's; below zoom 13 they are counted by region (grade 1), below zoom 15 by section
 * (grade 2), else by estate (grade 3, whose collect_id the list sheet asks houselist for; those
 * without an estate by their section, at its point, collect_id "s" and the section). The
 * geocoder finds the first estate, new home, listing, place, section or region whose name or
 * address holds the address asked (less a leading "香港").
 */
final class MapsHandler {
    private MapsHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/Api/Map/nearby", req -> {
            String[] location = req.get("location").split(",");
            if (location.length != 2) return Json.fail("缺少位置");
            double lat = Json.num(location[0]);
            double lng = Json.num(location[1]);
            double radius = req.get("radius").isEmpty() ? 800 : Json.num(req.get("radius"));
            String type = req.get("types");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject place : store.all("places")) {
                if (!type.isEmpty() && !type.equals(Json.s(place, "type"))) continue;
                double metres = distance(lat, lng, Json.num(Json.s(place, "lat")), Json.num(Json.s(place, "lng")));
                if (metres > radius) continue;
                items.add(new JSONObject(place.toMap()).put("distance", metres)
                        .put("peripheral_distance", Math.round(metres) + "m"));
            }
            items.sort((a, b) -> Double.compare(a.getDouble("distance"), b.getDouble("distance")));
            for (JSONObject item : items) item.remove("distance");
            return Json.ok(new JSONObject().put("items", items));
        });

        // Which geocoder the location picker uses: "1", the web one below.
        server.route("/Api/Map/geocodeConfig", req -> Json.ok(new JSONObject()));

        // Unlike Google's geocoding service, which needs an API key and answers a request without
        // a valid one with status REQUEST_DENIED, this stub reads no key and answers any request.
        // It also gives at most one result and fills only formatted_address and geometry.location,
        // where Google's results also carry fields such as address_components, place_id and types.
        server.route("/maps/api/geocode/json", req -> {
            String address = req.get("address").replaceFirst("^香港\\s*", "").trim();
            JSONObject points = store.settings("map_points");
            JSONObject found = null;
            double[] at = null;
            String[][] where = {{"estates", "estate", "name", "address"}, {"newhouses", "newhouse", "name", "address"},
                    {"listings", "", "title", "address"}, {"places", "", "title", "title"},
                    {"sections", "section", "name", "name"}, {"regions", "region", "name", "name"}};
            for (String[] w : where) {
                if (address.isEmpty() || found != null) break;
                for (JSONObject o : store.all(w[0])) {
                    if (!Json.s(o, w[2]).contains(address) && !Json.s(o, w[3]).contains(address)) continue;
                    if (w[0].equals("listings")) {
                        at = Json.s(o, "estate").isEmpty() ? point(points, "section:" + Json.s(o, "section"))
                                : point(points, "estate:" + Json.s(o, "estate"));
                    } else if (w[0].equals("places")) {
                        at = new double[]{Json.num(Json.s(o, "lat")), Json.num(Json.s(o, "lng"))};
                    } else {
                        at = point(points, w[1] + ":" + Json.s(o, "id"));
                    }
                    if (at != null) {
                        found = o;
                        break;
                    }
                }
            }
            JSONArray results = new JSONArray();
            if (found != null) {
                results.put(new JSONObject().put("formatted_address", Json.s(found, found.has("address") ? "address" : found.has("title") ? "title" : "name"))
                        .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", at[0]).put("lng", at[1]))));
            }
            // Only "OK" or "ZERO_RESULTS" comes back. A blank or missing address gives
            // ZERO_RESULTS here, where Google answers INVALID_REQUEST.
            return new JSONObject().put("status", found != null ? "OK" : "ZERO_RESULTS").put("results", results);
        });

        server.route("/Api/map/search", req -> {
            double latFrom = Json.num(req.get("slatFrom"));
            double latTo = Json.num(req.get("slatTo"));
            double lngFrom = Json.num(req.get("slngFrom"));
            double lngTo = Json.num(req.get("slngTo"));
            double zoom = Json.num(req.get("zoom"));
            String type = req.get("type");
            JSONObject points = store.settings("map_points");
            String grade = zoom < 13 ? "1" : zoom < 15 ? "2" : "3";
            String by = grade.equals("1") ? "region" : grade.equals("2") ? "section" : "estate";
            int total = 0;
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JSONObject h : store.all("listings")) {
                if (!"1".equals(Json.s(h, "status")) || (!type.isEmpty() && !type.equals(Json.s(h, "type")))) continue;
                if (!StartHandler.matches(store, h, req)) continue;
                double[] p = Json.s(h, "estate").isEmpty() ? point(points, "section:" + Json.s(h, "section"))
                        : point(points, "estate:" + Json.s(h, "estate"));
                if (p == null || p[0] < latFrom || p[0] > latTo || p[1] < lngFrom || p[1] > lngTo) continue;
                total++;
                String key = grade.equals("3") ? StartHandler.collect(h) : Json.s(h, by);
                if (!key.isEmpty()) counts.merge(key, 1, Integer::sum);
            }
            List<JSONObject> items = new ArrayList<>();
            for (Map.Entry<String, Integer> group : counts.entrySet()) {
                boolean bySection = grade.equals("3") && group.getKey().startsWith("s");
                String kind = bySection ? "section" : by;
                String id = bySection ? group.getKey().substring(1) : group.getKey();
                JSONObject place = store.find(kind + "s", "id", id);
                double[] p = point(points, kind + ":" + id);
                if (place == null || p == null) continue;
                items.add(new JSONObject().put("id", id).put("name", Json.s(place, "name"))
                        .put("collect_id", grade.equals("3") ? group.getKey() : "")
                        .put("houseCount", String.valueOf(group.getValue()))
                        .put("lat", String.valueOf(p[0])).put("lng", String.valueOf(p[1])));
            }
            return Json.ok(new JSONObject().put("items", items)).put("grade", grade)
                    .put("houseTotal", String.valueOf(total));
        });

        server.route("/Api/newhouse/mapList", req -> {
            double latFrom = Json.num(req.get("latitude_from"));
            double latTo = Json.num(req.get("latitude_to"));
            double lngFrom = Json.num(req.get("longitude_from"));
            double lngTo = Json.num(req.get("longitude_to"));
            double zoom = Json.num(req.get("zoom"));
            JSONObject points = store.settings("map_points");
            List<JSONObject> inside = new ArrayList<>();
            for (JSONObject h : store.all("newhouses")) {
                double[] p = point(points, "newhouse:" + Json.s(h, "id"));
                if (p != null && p[0] >= latFrom && p[0] <= latTo && p[1] >= lngFrom && p[1] <= lngTo) inside.add(h);
            }
            String grade = zoom < 12 ? "1" : zoom < 14 ? "2" : "3";
            List<JSONObject> items = new ArrayList<>();
            if (grade.equals("3")) {
                for (JSONObject h : inside) {
                    double[] p = point(points, "newhouse:" + Json.s(h, "id"));
                    items.add(new JSONObject().put("id", Json.s(h, "id")).put("title", Json.s(h, "name"))
                            .put("sub_title", Json.s(h, "address")).put("summary", lowestPrice(h))
                            .put("lat", String.valueOf(p[0])).put("lng", String.valueOf(p[1])));
                }
            } else {
                String by = grade.equals("1") ? "region" : "section";
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JSONObject h : inside) counts.merge(Json.s(h, by), 1, Integer::sum);
                for (Map.Entry<String, Integer> group : counts.entrySet()) {
                    JSONObject area = store.find(by + "s", "id", group.getKey());
                    double[] p = point(points, by + ":" + group.getKey());
                    if (area == null || p == null) continue;
                    items.add(new JSONObject().put("id", group.getKey()).put("title", Json.s(area, "name"))
                            .put("sub_title", group.getValue() + "個新盤")
                            .put("lat", String.valueOf(p[0])).put("lng", String.valueOf(p[1])));
                }
            }
            return Json.ok(new JSONObject().put("grade", grade).put("total", String.valueOf(inside.size()))
                    .put("items", items));
        });
    }

    private static double[] point(JSONObject points, String key) {
        String[] v = Json.s(points, key).split(",");
        return v.length == 2 ? new double[]{Json.num(v[0]), Json.num(v[1])} : null;
    }

    /** "980萬起": the lowest unit price (in 10,000s), or "" with no units. */
    private static String lowestPrice(JSONObject house) {
        double lowest = -1;
        if (house.optJSONArray("units") != null) {
            for (int i = 0; i < house.getJSONArray("units").length(); i++) {
                double price = Json.num(Json.s(house.getJSONArray("units").getJSONObject(i), "price"));
                if (price > 0 && (lowest < 0 || price < lowest)) lowest = price;
            }
        }
        return lowest < 0 ? "" : Math.round(lowest) + "萬起";
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
