/*
 * Sends one JSON body by HTTP POST over a new HttpURLConnection, reads the reply as UTF-8 text and
 * parses it with fastjson. It reports failures as a KDBizException with the same localized
 * message. There are three cases: an IOException while connecting or streaming, an HTTP status
 * other than 200 (message gets the status and reply body), and a parsed reply whose errcode
 * differs from SUCCESS (message gets errcode and description). On success only the reply's data
 * member is returned, which may be any JSON value or null.
 */
package kd.fi.arapcommon.business.piaozone.kingdee;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 发票云 HTTP 调用: posts a JSON request to an invoice-cloud API and answers the JSON reply. The cloud answers
 * {"errcode": "0000", "description": ..., "data": ...}; any other errcode, or an HTTP failure, is an error.
 */
public class HttpServiceHelper {
    private static final Log LOG = LogFactory.getLog(HttpServiceHelper.class);
    /**
     * Applied in milliseconds both to connecting and to each read of the reply.
     */
    private static final int TIMEOUT_MS = 30000;
    public static final String SUCCESS = "0000";

    private HttpServiceHelper() {
    }

    /**
     * @param url  the API address, from the invoice-cloud domain settings
     * @param body the request
     * @return the reply's data
     */
    public static Object post(String url, JSONObject body) {
        LOG.info("invoice cloud request: " + url);
        String answer;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null;
            // read turns a null stream into an empty string.
            try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                answer = read(in);
            }
            // Any other 2xx or 3xx status, such as 204, also fails here even though its body was
            // read from the normal input stream.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new KDBizException(String.format(ResManager.loadKDString("发票云服务调用失败：%s", "HttpServiceHelper_0",
                        "fi-arapcommon", new Object[0]), status + " " + answer));
            }
        } catch (IOException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("发票云服务调用失败：%s", "HttpServiceHelper_0",
                    "fi-arapcommon", new Object[0]), e.getMessage()));
        }
        JSONObject reply = JSON.parseObject(answer);
        if (!SUCCESS.equals(reply.getString("errcode"))) {
            throw new KDBizException(String.format(ResManager.loadKDString("发票云服务调用失败：%s", "HttpServiceHelper_0",
                    "fi-arapcommon", new Object[0]), reply.getString("errcode") + " " + reply.getString("description")));
        }
        return reply.get("data");
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // All bytes are collected before decoding, so a multibyte UTF-8 character split across two
        // 4096-byte chunks still decodes correctly.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
