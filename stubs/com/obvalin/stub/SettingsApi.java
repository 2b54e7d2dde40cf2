// Stand-in: part of the small server in stubs/ that replaces the app's backend and S3 for tests and the start (README: "The stand-in server").
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.stub.StubServer.Reply;

/** Calls of the stand-in server (see StubServer): profile (vehicle) edits, the languages and their translations, and right requests. */
final class SettingsApi {

    private SettingsApi() {
    }

    static void register(StubServer server) {
        server.route("fleet/edit_profile", request -> {
            JsonObject agent = server.agent(request);
            if (agent == null) return StubServer.badToken();
            for (String key : new String[]{"transport_type", "transport_desc", "license", "color"}) {
                agent.addProperty(key, request.param(key));
            }
            return Reply.ok("Profile updated", AccountApi.info(agent));
        });
        server.route("languages/all", request -> {
            JsonArray languages = new JsonArray();
            for (JsonElement e : server.array("languages")) {
                JsonObject language = new JsonObject();
                language.add("name", e.getAsJsonObject().get("name"));
                language.add("code", e.getAsJsonObject().get("code"));
                languages.add(language);
            }
            JsonObject data = new JsonObject();
            data.add("languages", languages);
            return Reply.ok("Languages", data);
        });
        server.route("languages/translations", request -> {
            for (JsonElement e : server.array("languages")) {
                if (e.getAsJsonObject().get("code").getAsString().equals(request.param("lang"))) {
                    return Reply.ok("Translations", e.getAsJsonObject().get("translations"));
                }
            }
            return Reply.of(404, "Unknown language " + request.param("lang"), null);
        });
        server.route("fleet/rights/submit", request -> {
            JsonObject agent = server.agent(request);
            if (agent == null) return StubServer.badToken();
            JsonObject rightRequest = new JsonObject();
            rightRequest.add("fleet_id", agent.get("fleet_id"));
            rightRequest.addProperty("right_type", Integer.parseInt(request.param("right_type")));
            rightRequest.addProperty("comments", request.param("comments"));
            server.array("right_requests").add(rightRequest);
            return Reply.ok("Your request has been received", null);
        });
    }
}
