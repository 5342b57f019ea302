// Stand-in for the portal's map API: places of one kind around a point.
package stub.portal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Paths that the map screens call. Places (the seed's "places": title, type, lat, lng) are found
 * by kind within the radius (metres) of the location "lat,lng", nearest first, each with its
 * distance as peripheral_distance ("350m").
 */
final class MapsHandler {
    private MapsHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/Api/Map/nearby", req -> {
            String[] location = req.get("location").split(",");
            if (location.length != 2) return Json.fail("location is empty");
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
