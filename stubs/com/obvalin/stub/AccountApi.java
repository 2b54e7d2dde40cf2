// Stand-in: part of the small server in stubs/ that replaces the app's backend and S3 for tests and the start (README: "The stand-in server").
package com.obvalin.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.stub.StubServer.Reply;

import java.util.UUID;

/** Calls of the stand-in server (see StubServer): sign-in, access-token sign-in, forgot password and sign-up, against the state's agents. */
final class AccountApi {

    private AccountApi() {
    }

    static void register(StubServer server) {
        server.route("fleet/login", request -> {
            String username = request.param("username");
            JsonObject agent = find(server, "username", username);
            if (agent == null) agent = find(server, "email", username);
            if (agent == null || !agent.get("password").getAsString().equals(request.param("password"))) {
                return Reply.of(401, "Invalid username or password", null);
            }
            return Reply.ok("Logged in successfully", info(agent));
        });
        server.route("fleet/access_token_login", request -> {
            JsonObject agent = server.agent(request);
            return agent == null ? StubServer.badToken() : Reply.ok("Logged in successfully", info(agent));
        });
        server.route("fleet/forgot_password", request -> {
            String email = request.param("email");
            return find(server, "email", email) == null
                    ? Reply.of(404, "No agent is registered with " + email, null)
                    : Reply.ok("A password reset link has been sent to " + email, null);
        });
        server.route("fleet/signup", request -> {
            String email = request.param("email");
            if (find(server, "email", email) != null || find(server, "username", email) != null) {
                return Reply.of(409, "An agent with this email already exists", null);
            }
            int fleetId = 0;
            for (JsonElement e : server.array("agents")) fleetId = Math.max(fleetId, e.getAsJsonObject().get("fleet_id").getAsInt());
            JsonObject agent = new JsonObject();
            agent.addProperty("fleet_id", fleetId + 1);
            agent.addProperty("username", email);
            agent.addProperty("email", email);
            agent.addProperty("password", request.param("password"));
            agent.addProperty("access_token", UUID.randomUUID().toString());
            agent.addProperty("name", request.param("name"));
            agent.addProperty("phone", request.param("phone"));
            server.array("agents").add(agent);
            return Reply.ok("Signed up successfully", info(agent));
        });
    }

    /** The agent whose key holds the value, or null. */
    private static JsonObject find(StubServer server, String key, String value) {
        for (JsonElement e : server.array("agents")) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The agent as the app's FleetInfo: every key but the password. */
    static JsonObject info(JsonObject agent) {
        JsonObject info = agent.deepCopy();
        info.remove("password");
        return info;
    }
}
