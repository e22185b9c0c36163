/*
 * STAND-IN (stubs/): the remote config server that answers the SDK's init config request, which can't be had
 * here. Not part of the app. Installed on a StubHost under PATH, it takes the POSTed JSON request and answers a
 * config built from it: the TCF mode (Enabled), the bundle id and app version it got, and whether ads may be
 * personalized (consent given and no sale opt-out). Point the SDK at it with the system property
 * io.adn.sdk.remoteConfigUrl = host.url(PATH).
 */
package remoteconfig;

import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import stubhost.StubHost;

public final class RemoteConfigServer {
    public static final String PATH = "/v1/init";

    private RemoteConfigServer() {
    }

    public static void install(StubHost host) {
        host.handle(PATH, RemoteConfigServer::answer);
    }

    private static StubHost.Response answer(StubHost.Request request) {
        if (!"POST".equals(request.method)) return new StubHost.Response(405, Map.of(), "");
        try {
            JSONObject in = new JSONObject(request.body);
            JSONObject config = new JSONObject()
                    .put("tcfMode", "Enabled")
                    .put("bundleId", in.getString("bundleId"))
                    .put("sdkAppVersion", in.opt("sdkAppVersion"))
                    .put("personalized", in.getBoolean("hasUserConsent") && !in.getBoolean("doNotSell"));
            return new StubHost.Response(200, Map.of("Content-Type", "application/json"), config.toString());
        } catch (JSONException e) {
            return new StubHost.Response(400, Map.of(), e.getMessage());
        }
    }
}
