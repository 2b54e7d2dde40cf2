// Stand-in: part of the small server in stubs/ that replaces the app's backend and S3 for tests and the start (README: "The stand-in server").
package com.obvalin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/** Calls of the stand-in server (see StubServer): custom-field updates of the agent's tasks. */
final class TaskApi {

    private TaskApi() {
    }

    static void register(StubServer server) {
        // Finds the field by label, or a child by its parent's label and value and its own label;
        // stores the value, or adds (is_doc) or deletes (status "delete") one document URL.
        server.route("task/update_custom_fields", request -> {
            JsonObject agent = server.agent(request);
            if (agent == null) return StubServer.badToken();
            JsonObject task = null;
            for (JsonElement e : server.array("tasks")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("job_id").getAsString().equals(request.param("job_id")) && t.get("fleet_id").equals(agent.get("fleet_id")))
                    task = t;
            }
            if (task == null) {
                JsonObject data = new JsonObject();
                data.addProperty("is_job_removed", true);
                return StubServer.Reply.of(410, "This task has been removed", data);
            }
            JsonArray fields = task.getAsJsonArray("custom_field");
            String parentLabel = request.param("parent_label");
            if (parentLabel != null) {
                JsonObject parent = find(fields, parentLabel);
                fields = null;
                if (parent != null && parent.has("child_items"))
                    for (JsonElement c : parent.getAsJsonArray("child_items"))
                        if (c.getAsJsonObject().get("value").getAsString().equalsIgnoreCase(request.param("parent_value")))
                            fields = c.getAsJsonObject().getAsJsonArray("items");
            }
            JsonObject field = fields == null ? null : find(fields, request.param("label"));
            if (field == null) return StubServer.Reply.of(400, "Custom field not found", null);
            String value = request.param("data");
            if ("delete".equals(request.param("status"))) {
                JsonArray urls = urls(field);
                urls.remove(new JsonPrimitive(value));
                field.addProperty("data", urls.toString());
                if (field.has("caption"))
                    field.getAsJsonArray("caption").asList().removeIf(c -> value.equals(c.getAsJsonObject().get("image_url").getAsString()));
            } else if ("1".equals(request.param("is_doc"))) {
                JsonArray urls = urls(field);
                urls.add(request.param("custom_url"));
                field.addProperty("data", urls.toString());
                JsonObject caption = new JsonObject();
                caption.addProperty("image_url", request.param("custom_url"));
                caption.addProperty("caption_data", request.param("caption"));
                if (!field.has("caption")) field.add("caption", new JsonArray());
                field.getAsJsonArray("caption").add(caption);
            } else {
                field.addProperty("data", value);
            }
            return StubServer.Reply.ok("Custom field updated", new JsonObject());
        });
    }

    /** The field with the label among the fields, else among their child fields. */
    private static JsonObject find(JsonArray fields, String label) {
        for (JsonElement e : fields)
            if (label.equals(e.getAsJsonObject().get("label").getAsString())) return e.getAsJsonObject();
        for (JsonElement e : fields)
            if (e.getAsJsonObject().has("child_items"))
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("child_items")) {
                    JsonObject f = find(c.getAsJsonObject().getAsJsonArray("items"), label);
                    if (f != null) return f;
                }
        return null;
    }

    /** A document field's data: a JSON list of URLs kept as text. */
    private static JsonArray urls(JsonObject field) {
        String data = field.has("data") ? field.get("data").getAsString() : "";
        return data.startsWith("[") ? JsonParser.parseString(data).getAsJsonArray() : new JsonArray();
    }
}
