// Stand-in backend, files: uploads, /api/pic, and OCR (see Backend). OCR is a plain stand-in: it
// returns as recognised fields the key=value lines of the uploaded image's own text metadata (PNG
// tEXt or JPEG comment), and code "20000" when there are none.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class FileApi {

    static void register(Backend b) {
        b.route("uploadFile", req -> Backend.reply(1, "成功", new com.google.gson.JsonPrimitive(store(b, req))));
        b.route("ocrUploadFile", req -> {
            JsonObject o = Backend.ok();
            o.addProperty("data", store(b, req));
            return o;
        });
        b.route("ocrLoadCard", req -> ocr(b, req.get("data"), true));
        b.route("ocrDriverCard", req -> ocr(b, req.get("data"), false));
        b.raw("/api/pic", req -> {
            byte[] data = b.files.get(req.get("file"));
            if (data == null) return new Backend.Raw(404, "text/plain", new byte[0]);
            return new Backend.Raw(200, req.get("file").endsWith(".png") ? "image/png" : "image/jpeg", data);
        });
    }

    /** Keeps the uploaded file under a new URL-safe name. */
    private static String store(Backend b, Backend.Req req) {
        byte[] data = req.files.get("file");
        if (data == null || data.length == 0) throw Backend.fail("没有上传文件");
        String original = req.fileNames.get("file").toLowerCase();
        String name = "f" + b.nextId("files") + (original.endsWith(".png") ? ".png" : ".jpg");
        b.files.put(name, data);
        return name;
    }

    private static JsonObject ocr(Backend b, String name, boolean both) {
        byte[] data = b.files.get(name);
        JsonObject fields = new JsonObject();
        if (data != null) {
            for (String line : metadata(data).split("\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) fields.addProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        JsonObject o = new JsonObject();
        if (fields.size() == 0) {
            o.addProperty("code", "20000");
            o.addProperty("message", "未能识别证件，请手动填写");
            return o;
        }
        JsonObject result = new JsonObject();
        result.add("info_Positive", fields);
        if (both) result.add("info_negative", fields);
        o.addProperty("code", "10000");
        o.addProperty("message", "识别成功");
        o.add("data", result);
        return o;
    }

    /** The text of the PNG tEXt chunks or JPEG comments. */
    static String metadata(byte[] d) {
        StringBuilder text = new StringBuilder();
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            int p = 8;
            while (p + 8 <= d.length) {
                int len = ((d[p] & 0xff) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
                String type = new String(d, p + 4, 4, StandardCharsets.ISO_8859_1);
                if (len < 0 || p + 8 + len > d.length) break;
                if (type.equals("tEXt")) {
                    String chunk = new String(d, p + 8, len, StandardCharsets.UTF_8);
                    text.append(chunk.substring(chunk.indexOf('\0') + 1)).append('\n');
                }
                p += 12 + len;
            }
        } else if (d.length > 4 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) {
            int p = 2;
            while (p + 4 <= d.length && (d[p] & 0xff) == 0xFF) {
                int marker = d[p + 1] & 0xff;
                int len = ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
                if (marker == 0xFE) text.append(new String(d, p + 4, len - 2, StandardCharsets.UTF_8)).append('\n');
                if (marker == 0xDA) break;
                p += 2 + len;
            }
        }
        return text.toString();
    }
}
