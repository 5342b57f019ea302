// Stand-in for the portal's older api.php entry point: one path whose action parameter names the call.
package stub.portal;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches /api.php by its action parameter, so that each part's handler adds the actions its
 * screens call (action(server, "recommendList", route)) while the path is registered once.
 */
final class ApiPhp {
    private static final Map<String, PortalServer.Route> ACTIONS = new HashMap<>();

    private ApiPhp() {
    }

    static synchronized void action(PortalServer server, String action, PortalServer.Route route) {
        if (ACTIONS.isEmpty()) {
            server.route("/api.php", req -> {
                PortalServer.Route r;
                synchronized (ApiPhp.class) {
                    r = ACTIONS.get(req.get("action"));
                }
                return r == null ? Json.fail("no such action: " + req.get("action")) : r.handle(req);
            });
        }
        ACTIONS.put(action, route);
    }
}
