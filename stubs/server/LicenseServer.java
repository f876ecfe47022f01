/*
 * Stand-in for the vendor's licence web service (SOAP 1.1 .asmx at LicenseActivity.serviceUrl), which
 * cannot be had. A plain HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, ephemeral port) that
 * answers each operation LicenseActivity calls in the form its caller parses, and ALWAYS REFUSES:
 * no serial, payment, market purchase or sale is ever accepted, so nothing is ever activated.
 *
 * Use: LicenseServer server = LicenseServer.start(); LicenseActivity.serviceUrl = server.url(); ... server.stop();
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseServer {

    public static final String NAMESPACE = "http://vendor.example/";

    // The refusal SubmitActive gives (PurchaseDrarariaActivity.parseResponse shows Saba_active_code60)
    public static final String REFUSED = "91,60";

    // Sale mode GetActiveMode announces ("mode" or "modeɋnameɋmobile"; 0 = choose on the activation screen)
    public volatile String activeMode = "0";

    // Operations received, in order, and the parameters of each one's last call
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Map<String, String>> lastParams = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());

    private static final Pattern PARAM = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private HttpServer http;

    public static LicenseServer start() throws IOException {
        LicenseServer server = new LicenseServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/webservice2.asmx";
    }

    public void stop() {
        http.stop(0);
    }

    public Map<String, String> lastParams(String operation) {
        return lastParams.get(operation);
    }

    // The answer to one operation, as the app's caller of it reads it
    String answer(String operation, Map<String, String> params) {
        switch (operation) {
            case "GetActiveMode":                 // MahsulatActivity.PrepareTask: the sale mode
                return activeMode;
            case "ReActive":                      // "93,10" would mean already active; 93 = not active, no message
                return "93,93";
            case "ReagentProfile":                // result ignored
                return "-";
            case "GetAmount":                     // Ver 3: "labels:costs"; Ver 2: discount level 0 = code not valid
                return "3".equals(params.get("Ver"))
                        ? "500000 ریال,400000 ریال,300000 ریال:500000,400000,300000"
                        : "109^10^0^";
            case "SetDeviceActiveMode":           // 0: go on with the chosen channel (records the buyer only)
                return "0";
            case "SetDeviceActiveModeByProfile":  // only a reply starting with "0" records a sale
                return "1";
            case "SaleDirectRequest":             // a cart to pay at the gateway: "106,10,acceptReagent,cartId,cost"
                return "106,10,false,70001,500000";
            case "RequestActive":                 // step 1 of a serial: process id
                return "90,10,4711";
            case "RequestDirectActive2":          // step 1 of a gateway return or cart recovery: process id
                return "110,10,4712";
            case "VerifyActive":                  // step 2
                return "92,10";
            case "SubmitActive":                  // step 3: refused
                return REFUSED;
            default:
                if (operation.endsWith("IsValidate")) { // market purchase tokens: "0" would be valid
                    return "1";
                }
                return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        String operation = action == null ? "" : action.replace("\"", "");
        operation = operation.startsWith(NAMESPACE) ? operation.substring(NAMESPACE.length()) : "";
        Map<String, String> params = new LinkedHashMap<>();
        Matcher matcher = PARAM.matcher(read(exchange.getRequestBody()));
        while (matcher.find()) {
            params.put(matcher.group(1), unescape(matcher.group(2)));
        }
        String result = "POST".equals(exchange.getRequestMethod()) ? answer(operation, params) : null;
        int status;
        String body;
        if (result == null) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown operation "
                    + escape(operation) + "</faultstring></soap:Fault>";
        } else {
            calls.add(operation);
            lastParams.put(operation, params);
            status = 200;
            body = "<" + operation + "Response xmlns=\"" + NAMESPACE + "\"><" + operation + "Result>" + escape(result)
                    + "</" + operation + "Result></" + operation + "Response>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#13;", "\r").replace("&amp;", "&");
    }
}
