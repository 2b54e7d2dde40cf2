// Stand-in: part of the small server in stubs/ that replaces the app's backend and S3 for tests and the start (README: "The stand-in server").
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/** Calls of the stand-in server (see StubServer): the fleet's capacity and incentive report. */
final class FleetApi {

    private FleetApi() {
    }

    static void register(StubServer server) {
        // Total = the agent's capacity (none, as after sign-up, is 0); available = total less what the agent's tasks take.
        server.route("fleet/capacity", request -> {
            JsonObject agent = server.agent(request);
            if (agent == null) return StubServer.badToken();
            String fleetId = agent.get("fleet_id").getAsString();
            int total = agent.has("capacity") ? agent.get("capacity").getAsInt() : 0;
            int taken = 0;
            for (JsonElement e : server.array("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if (task.has("capacity") && task.has("fleet_id") && fleetId.equals(task.get("fleet_id").getAsString())) {
                    taken += task.get("capacity").getAsInt();
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("total_capacity", total);
            item.addProperty("available_capacity", total - taken);
            JsonArray data = new JsonArray();
            data.add(item);
            return StubServer.Reply.ok("Success", data);
        });

        // Sums the fleet's incentive records whose day lies within start_date..end_date (the
        // "yyyy-MM-dd" part of each), with one report entry a day.
        server.route("fleet/incentive_report", request -> {
            if (server.agent(request) == null) return StubServer.badToken();
            String fleetId = request.param("fleet_id");
            String start = request.param("start_date").substring(0, 10);
            String end = request.param("end_date").substring(0, 10);
            int amount = 0, perTaskAmount = 0;
            String currency = "";
            Map<String, int[]> days = new TreeMap<>();
            for (JsonElement e : server.array("incentive_records")) {
                JsonObject record = e.getAsJsonObject();
                String day = record.get("creation_datetime").getAsString().substring(0, 10);
                if (!fleetId.equals(record.get("fleet_id").getAsString()) || day.compareTo(start) < 0 || day.compareTo(end) > 0) continue;
                int recordAmount = record.get("amount").getAsInt(), recordPerTask = record.get("per_task_amount").getAsInt();
                amount += recordAmount;
                perTaskAmount += recordPerTask;
                currency = record.get("currency").getAsString();
                int[] totals = days.computeIfAbsent(day, d -> new int[2]);
                totals[0] += record.get("tasks_completed").getAsInt();
                totals[1] += recordAmount + recordPerTask;
            }
            JsonArray weeklyReport = new JsonArray();
            days.forEach((day, totals) -> {
                JsonObject report = new JsonObject();
                report.addProperty("creation_datetime", day + "T00:00:00.000Z");
                report.addProperty("task_completed_today", totals[0]);
                report.addProperty("incentives", totals[1]);
                weeklyReport.add(report);
            });
            JsonObject item = new JsonObject();
            item.addProperty("amount", amount);
            item.addProperty("per_task_amount", perTaskAmount);
            item.addProperty("currency", currency);
            item.add("weekly_report", weeklyReport);
            JsonArray data = new JsonArray();
            data.add(item);
            return StubServer.Reply.ok("Success", data);
        });
    }
}
