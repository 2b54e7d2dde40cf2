// Stand-in: part of the small server in stubs/ that replaces the app's backend and S3 for tests and the start (README: "The stand-in server").
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Payout calls of the stand-in server: one saved account per agent in state "payout_accounts",
 * history from state "payouts".
 */
final class PayoutApi {

    private static final String[] FIELDS = {"beneficiaryPhoneNo", "beneficiaryVPA", "beneficiaryAccount",
            "beneficiaryIFSC", "beneficiaryEmail", "beneficiaryName"};

    private PayoutApi() {
    }

    static void register(StubServer server) {
        server.route("payout/register_account", request -> {
            JsonObject agent = server.agent(request);
            if (agent == null) return StubServer.badToken();
            int mode = Integer.parseInt(request.param("transferMode"));
            remove(server, agent);
            JsonObject account = new JsonObject();
            account.add("fleet_id", agent.get("fleet_id"));
            account.addProperty("transferMode", mode);
            for (String field : FIELDS) {
                if (request.param(field) != null) account.addProperty(field, request.param(field));
            }
            server.array("payout_accounts").add(account);
            return StubServer.Reply.ok("Payout account saved", account);
        });
        server.route("payout/delete_account", request -> {
            JsonObject agent = server.agent(request);
            if (agent == null) return StubServer.badToken();
            if (!remove(server, agent)) {
                return StubServer.Reply.of(404, "No payout account", null);
            }
            return StubServer.Reply.ok("Payout account deleted", null);
        });
        server.route("payout/history", request -> {
            JsonObject agent = server.agent(request);
            if (agent == null) return StubServer.badToken();
            List<JsonObject> payouts = new ArrayList<>();
            for (JsonElement e : server.array("payouts")) {
                if (e.getAsJsonObject().get("fleet_id").equals(agent.get("fleet_id"))) payouts.add(e.getAsJsonObject());
            }
            payouts.sort(Comparator.comparing((JsonObject p) -> p.get("date").getAsString()).reversed());
            JsonArray list = new JsonArray();
            payouts.forEach(list::add);
            JsonElement account = null;
            for (JsonElement e : server.array("payout_accounts")) {
                if (e.getAsJsonObject().get("fleet_id").equals(agent.get("fleet_id"))) account = e;
            }
            JsonObject data = new JsonObject();
            data.add("payouts", list);
            data.add("account", account);
            return StubServer.Reply.ok("Payout history", data);
        });
    }

    /** Removes the agent's account; true when there was one. */
    private static boolean remove(StubServer server, JsonObject agent) {
        JsonArray accounts = server.array("payout_accounts");
        for (int i = 0; i < accounts.size(); i++) {
            JsonObject a = accounts.get(i).getAsJsonObject();
            if (a.get("fleet_id").equals(agent.get("fleet_id"))) {
                accounts.remove(i);
                return true;
            }
        }
        return false;
    }
}
