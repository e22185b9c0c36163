/*
 * STAND-IN (stubs/): the bid server that the display banner (io.oblatec) sends its bid requests to, an ad service
 * that can't be had here. Not part of the app. Installed on the StubHost under /bid, it answers each bid request
 * with one banner built from that request: HTML markup naming the placement and the screen size, and a tracking
 * payload naming the app key, the placement and the mediation; the placement's config (its refresh interval in
 * seconds) goes in the X-Placement-Refresh-Interval header. As on the real server, a publisher may set a
 * placement's refresh interval and markup; a request without a body or placement is refused with 400.
 */
package bidserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import stubhost.StubHost;

public final class BidServer {
    public static final String PATH = "/bid";

    /** Placement id -> the refresh interval header value set for it (default "30"). */
    public final Map<String, String> refreshIntervals = new ConcurrentHashMap<>();
    /** Placement id -> the markup set for it (default: a banner built from the request). */
    public final Map<String, String> markups = new ConcurrentHashMap<>();

    private BidServer() {
    }

    public static BidServer install(StubHost host) {
        BidServer server = new BidServer();
        host.handle(PATH, server::answer);
        return server;
    }

    private StubHost.Response answer(StubHost.Request request) {
        try {
            JSONObject bid = new JSONObject(request.body);
            String placement = bid.getString("placementId");
            String markup = markups.getOrDefault(placement, "<html><body><div>Banner for " + placement + " ("
                    + bid.getInt("deviceScreenWidth") + "x" + bid.getInt("deviceScreenHeight") + ")</div></body></html>");
            String tracking = "app=" + request.header("X-App-Key") + "&placement=" + placement
                    + "&mediation=" + bid.optString("mediationName");
            JSONObject ad = new JSONObject()
                    .put("adm", markup)
                    .put("trackingEventPayload",
                            Base64.getEncoder().encodeToString(tracking.getBytes(StandardCharsets.UTF_8)));
            return new StubHost.Response(200,
                    Map.of("Content-Type", "application/json",
                            "X-Placement-Refresh-Interval", refreshIntervals.getOrDefault(placement, "30")),
                    ad.toString());
        } catch (JSONException e) {
            return new StubHost.Response(400, Map.of(), e.getMessage());
        }
    }
}
