// Stand-in backend, e-sign (see Backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The e-sign service of the cargo transport contract, answering {errCode, data} (0 = done, else msg).
 * A document ("esign_docs") keeps the contract's fields and is written as a small PDF served at
 * /esign/doc?file=NAME; a sign flow ("esign_flows", its id kept on the waybill as flow_id) is signed by
 * the platform, then the carrier, then archived, which writes the signed PDF. Accounts by mobile.
 */
class ESignApi {

    private static final String[] DOC_FIELDS = {"waybillId", "time", "payMode", "goodsId", "fromAddress", "toAddress",
            "price", "goodsName", "weightVolume", "goodsDesc", "carrierName", "carrierMobile", "plateNumber",
            "carrierIdcard", "partyBName", "partyBIdcard", "partyBAddress", "signerName", "signerIdcard", "agentName",
            "agentIdcard", "contactName", "contactMobile"};

    static void register(Backend b) {
        b.raw("/esign/doc", req -> {
            byte[] pdf = b.files.get(req.get("file"));
            return pdf == null ? new Backend.Raw(404, "text/plain", new byte[0]) : new Backend.Raw(200, "application/pdf", pdf);
        });
        b.route("esignCreateDoc", req -> {
            b.user(req);
            JsonObject doc = new JsonObject();
            for (String f : DOC_FIELDS) doc.addProperty(f, req.get(f));
            b.insert("esign_docs", doc);
            String docId = "doc" + doc.get("id").getAsInt();
            doc.addProperty("doc_id", docId);
            doc.addProperty("file", "contract_" + docId + ".pdf");
            b.files.put(doc.get("file").getAsString(), pdf(contract(doc)));
            return done(obj("docId", docId));
        });
        b.route("esignGetDoc", req -> {
            b.user(req);
            JsonObject doc = b.find("esign_docs", "doc_id", req.get("docId"));
            if (doc == null) return error("文档不存在");
            JsonObject data = obj("docId", req.get("docId"));
            data.addProperty("docUrl", url(b, doc.get("file").getAsString()));
            return done(data);
        });
        b.route("esignCreateSignProcess", req -> {
            JsonObject w = WaybillApi.waybill(b, req);
            JsonObject doc = b.find("esign_docs", "doc_id", req.get("docId"));
            if (doc == null || !doc.get("waybillId").getAsString().equals(w.get("id").getAsString())) return error("文档不存在");
            if (w.get("status").getAsInt() != -1) return error("运单已确认");
            JsonObject flow = new JsonObject();
            flow.addProperty("waybill_id", w.get("id").getAsInt());
            flow.addProperty("doc_id", req.get("docId"));
            b.insert("esign_flows", flow);
            String flowId = "flow" + flow.get("id").getAsInt();
            flow.addProperty("flow_id", flowId);
            w.addProperty("flow_id", flowId);
            return done(obj("flowId", flowId));
        });
        b.route("esignUserSignTaskPlatform", req -> {
            JsonObject flow = flowOf(b, WaybillApi.waybill(b, req));
            if (flow == null) return error("签署流程不存在");
            flow.addProperty("platform_signed", Backend.now());
            return done(new JsonObject());
        });
        b.route("esignUserSignTask", req -> {
            JsonObject u = b.user(req);
            JsonObject flow = flowOf(b, WaybillApi.waybill(b, req));
            if (flow == null || !flow.has("platform_signed")) return error("平台尚未签署");
            flow.addProperty("user_signed", Backend.now());
            flow.addProperty("signer", u.get("username").getAsString() + " " + u.get("mobile").getAsString());
            flow.addProperty("company", req.get("company"));
            return done(new JsonObject());
        });
        b.route("esignArchiveProcess", req -> {
            b.user(req);
            JsonObject flow = b.find("esign_flows", "flow_id", req.get("flowId"));
            if (flow == null || !flow.has("user_signed")) return error("签署尚未完成");
            JsonObject doc = b.find("esign_docs", "doc_id", flow.get("doc_id").getAsString());
            List<String> lines = contract(doc);
            lines.add("");
            lines.add("平台：已签署  " + flow.get("platform_signed").getAsLong());
            lines.add("承运人：" + flow.get("signer").getAsString() + " 已签署  " + flow.get("user_signed").getAsLong());
            flow.addProperty("file", "signed_" + flow.get("flow_id").getAsString() + ".pdf");
            b.files.put(flow.get("file").getAsString(), pdf(lines));
            return done(new JsonObject());
        });
        b.route("esignSignPdfView", req -> {
            b.user(req);
            JsonObject flow = b.find("esign_flows", "flow_id", req.get("flowId"));
            if (flow == null || !flow.has("file")) return error("合同尚未归档");
            JsonArray data = new JsonArray();
            JsonObject d = obj("docId", flow.get("doc_id").getAsString());
            d.addProperty("docUrl", url(b, flow.get("file").getAsString()));
            data.add(d);
            return done(data);
        });
        b.route("esignGetAccountId", req -> {
            b.user(req);
            JsonObject a = b.find("esign_accounts", "mobile", req.get("mobile"));
            return a == null ? error("账号不存在") : done(obj("accountId", a.get("account_id").getAsString()));
        });
        b.route("esignCreatePerson", req -> {
            b.user(req);
            if (req.get("mobile").isEmpty() || req.get("name").isEmpty()) return error("姓名和手机号不能为空");
            JsonObject a = b.find("esign_accounts", "mobile", req.get("mobile"));
            if (a == null) {
                a = b.insert("esign_accounts", obj("mobile", req.get("mobile")));
                a.addProperty("account_id", "acc" + a.get("id").getAsInt());
            }
            a.addProperty("name", req.get("name"));
            a.addProperty("idcard", req.get("idcard"));
            return done(obj("accountId", a.get("account_id").getAsString()));
        });
        b.route("esignSilentSign", req -> {
            b.user(req);
            JsonObject a = b.find("esign_accounts", "account_id", req.get("accountId"));
            if (a == null) return error("账号不存在");
            a.addProperty("silent_sign", true);
            return done(new JsonObject());
        });
    }

    /** Whether the waybill's contract has been signed by both sides and archived. */
    static boolean signed(Backend b, JsonObject waybill) {
        JsonObject flow = flowOf(b, waybill);
        return flow != null && flow.has("file");
    }

    private static JsonObject flowOf(Backend b, JsonObject waybill) {
        return waybill.has("flow_id") ? b.find("esign_flows", "flow_id", waybill.get("flow_id").getAsString()) : null;
    }

    private static String url(Backend b, String file) {
        return b.url() + "/esign/doc?file=" + file;
    }

    private static List<String> contract(JsonObject doc) {
        List<String> lines = new ArrayList<>();
        lines.add("货物运输协议");
        lines.add("运单号：TY-" + doc.get("goodsId").getAsString() + "-" + doc.get("waybillId").getAsString());
        lines.add("签订时间：" + doc.get("time").getAsString());
        lines.add("起运地：" + doc.get("fromAddress").getAsString());
        lines.add("目的地：" + doc.get("toAddress").getAsString());
        lines.add("货物：" + doc.get("goodsName").getAsString() + "  " + doc.get("weightVolume").getAsString());
        lines.add("说明：" + doc.get("goodsDesc").getAsString());
        lines.add("运价：" + doc.get("price").getAsString() + " 元  付款方式：" + doc.get("payMode").getAsString());
        lines.add("承运人：" + doc.get("carrierName").getAsString() + "  电话：" + doc.get("carrierMobile").getAsString()
                + "  身份证：" + doc.get("carrierIdcard").getAsString());
        lines.add("地址：" + doc.get("partyBAddress").getAsString() + "  车牌号：" + doc.get("plateNumber").getAsString());
        return lines;
    }

    /** A one-page PDF of the lines in the standard Chinese font STSong-Light. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL\n");
        for (String line : lines) {
            text.append('<');
            for (byte x : line.getBytes(StandardCharsets.UTF_16BE)) text.append(String.format("%02X", x));
            text.append("> Tj T*\n");
        }
        text.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                        + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R /W [1 95 500] >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [0 -200 1000 900] /ItalicAngle 0"
                        + " /Ascent 880 /Descent -120 /CapHeight 880 /StemV 80 >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject done(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", 0);
        o.addProperty("msg", "success");
        o.add("data", data);
        return o;
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", 1);
        o.addProperty("msg", msg);
        return o;
    }
}
