// Stand-in for the invoice cloud (an outside server): a small HTTP server on the loopback address, on a free port,
// started by the test that needs it, or on a given port by a scenario's service step "serve" (its threads end with
// the runner's); the invoice-cloud domain setting (er_stdconfig) is pointed at its address. It answers the API
// calls the module makes from the request it gets:
//   POST /api/<v>/invoice/query   {"client_id", "taxNo", "serialNos"}: one invoice per requested serial number,
//        with the serial number, the buyer tax number and the file addresses of that invoice on this server;
//        a request without a client id is refused ("1001").
//   POST /api/<v>/invoice/<action> {"invoiceIds"} (update, release, deduction, pool): the action, the API
//        generation and the ids it was done for.
// Every answer is {"errcode": "0000" | code, "description": text, "data": ...}; it records the requests it got.
package kd.bos.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class InvoiceCloudServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private InvoiceCloudServer(int port) throws IOException, InterruptedException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        // started from a daemon thread, the server's threads are daemons too and keep no JVM alive
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Starts a server on a free loopback port. */
    public static InvoiceCloudServer start() {
        return start(0);
    }

    private static InvoiceCloudServer start(int port) {
        try {
            return new InvoiceCloudServer(port);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server on that loopback port (a scenario's service step) and answers its address. */
    public static String serve(int port) {
        return start(port).address();
    }

    /** The server's address, such as http://127.0.0.1:40123. */
    public String address() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The paths of the requests received, in order. */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        JSONObject answer = new JSONObject(true);
        String[] parts = path.split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || parts.length != 5 || !"invoice".equals(parts[3])) {
            answer.put("errcode", "4040");
            answer.put("description", "no such API: " + path);
        } else {
            answer = answer(parts[2], parts[4], JSON.parseObject(read(exchange.getRequestBody())));
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String version, String action, JSONObject body) {
        JSONObject answer = new JSONObject(true);
        if ("query".equals(action)) {
            String clientId = body.getString("client_id");
            if (clientId == null || clientId.isEmpty()) {
                answer.put("errcode", "1001");
                answer.put("description", "client_id missing");
                return answer;
            }
            String taxNo = body.getString("taxNo");
            JSONArray invoices = new JSONArray();
            for (Object serial : body.getJSONArray("serialNos")) {
                JSONObject invoice = new JSONObject(true);
                invoice.put("serialNo", serial);
                invoice.put("buyerTaxNo", taxNo);
                invoice.put("originalGraphUrl", address() + "/files/" + taxNo + "/" + serial + ".pdf");
                invoice.put("xbrlUrl", address() + "/files/" + taxNo + "/" + serial + ".xbrl");
                invoices.add(invoice);
            }
            answer.put("errcode", "0000");
            answer.put("description", "");
            answer.put("data", invoices);
            return answer;
        }
        JSONObject data = new JSONObject(true);
        data.put("action", action);
        data.put("version", version);
        data.put("invoiceIds", body.getJSONArray("invoiceIds"));
        answer.put("errcode", "0000");
        answer.put("description", "");
        answer.put("data", data);
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
