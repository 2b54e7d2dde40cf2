// Stand-in: part of the small server in stubs/ that replaces the app's backend and S3 for tests and the start (README: "The stand-in server").
package com.obvalin.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in S3 bucket (see StubServer): the two calls that the app makes (AppManager.updateImage, path-style):
 * PUT /{bucket}/{key} stores the object, GET /{bucket}/{key} gives it back.
 */
final class S3Api {

    private S3Api() {
    }

    static void register(StubServer server) {
        Map<String, byte[]> objects = new HashMap<>();
        server.route("*", request -> {
            if ("PUT".equals(request.method)) {
                byte[] data = request.headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING-")
                        ? dechunk(request.body) : request.body;
                objects.put(request.path, data);
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02x", b));
                return StubServer.Reply.raw(200, new byte[0]).header("ETag", "\"" + md5 + "\"");
            }
            byte[] data = objects.get(request.path);
            if ("GET".equals(request.method) && data != null) return StubServer.Reply.raw(200, data);
            return StubServer.Reply.of(404, "Not found: " + request.path, null);
        });
    }

    /** The data of an aws-chunked body: chunks "<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0. */
    static byte[] dechunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') lineEnd++;
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) return out.toByteArray();
            // Chunk signatures are skipped, not checked, unlike S3, which rejects a chunk whose
            // signature does not match.
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
    }
}
