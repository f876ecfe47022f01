// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (ksoap2-android is not served by any
// registry). call() POSTs the envelope's SOAP 1.1 request to the service URL with Content-Type text/xml and
// the SOAPAction header over HttpURLConnection, then lets the envelope read the reply.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    public final String url;
    // connect and read timeout in milliseconds
    public int timeout = 20000;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    // Throws IOException when the service cannot be reached, answers with an HTTP error or a SOAP Fault.
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.toRequestXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            // a SOAP 1.1 fault comes with status 500; its body is read so that the fault text is kept
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null || (status >= 400 && status != 500)) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try {
                envelope.parseResponse(in);
            } finally {
                in.close();
            }
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
        } finally {
            connection.disconnect();
        }
    }
}
