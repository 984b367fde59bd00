/*
 * startSOAPAction checks connectivity, then on a shared cached thread pool builds a SOAP envelope
 * from the method and parameters, posts it over HttpURLConnection and reads the first value inside
 * the response Body. The result reaches the ResultReceiver as one Bundle: the return text on
 * success, or a reason code. On failure, connectivity is checked again to separate a lost
 * connection from a name that did not resolve or a server that failed. Apart from the executor,
 * calls share no state and may run concurrently.
 */
package com.brimemex.utility.utils.network;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Xml;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts SOAP 1.1 calls off the main thread and answers the receiver with the call's return text
 * (resultCode 1, RESULT_JSON) or with a failure reason (resultCode 0, EXTRA_FAILED_REASON).
 */
public class WebserviceConsumerService {
    /**
     * RESULT_JSON carries whatever text the return element held, whether or not it is JSON.
     */
    public static final String RESULT_JSON = "com.brimemex.utils.network.result.json";
    public static final String EXTRA_FAILED_REASON = "com.brimemex.utils.network.extra.failed.reason";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 0;
    /**
     * NO_CONNECTION means the device was offline after the failure; NO_INTERNET_ACCESS means it
     * was connected but the host name did not resolve; SERVER_UNREACHABLE covers every other I/O
     * or XML failure while connected.
     */
    public static final int REASON_NO_CONNECTION = 1;
    public static final int REASON_NO_INTERNET_ACCESS = 2;
    public static final int REASON_SERVER_UNREACHABLE = 3;
    /**
     * Applied to both connecting and reading, so a call that stalls in either phase fails after 20
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 20000;
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Each concurrent call gets its own thread, and idle threads are reused for later calls.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static PropertyInfo prepareParam(String name, String value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(name);
        propertyInfo.setValue(value);
        return propertyInfo;
    }

    /**
     * Throws, before anything is sent, when the device is not connected.
     */
    public static void startSOAPAction(Context context, final ResultReceiver receiver, final String namespace, final String url,
                                       final String method, final String soapAction, final ArrayList<PropertyInfo> params) throws NoInternetConnectionException {
        final NetworkManager networkManager = new NetworkManager(context);
        // Checked on the caller's thread, so an offline device gets an exception at once and the
        // receiver is not called.
        if (!networkManager.isConnectedToInternet())
            throw new NoInternetConnectionException();

        executor.execute(() -> {
            Bundle bundle = new Bundle();
            int resultCode = RESULT_FAILED;
            try {
                bundle.putString(RESULT_JSON, call(url, soapAction, createEnvelope(namespace, method, params)));
                resultCode = RESULT_SUCCESS;
            } catch (UnknownHostException e) {
                bundle.putInt(EXTRA_FAILED_REASON, networkManager.isConnectedToInternet() ? REASON_NO_INTERNET_ACCESS : REASON_NO_CONNECTION);
            } catch (IOException | XmlPullParserException e) {
                bundle.putInt(EXTRA_FAILED_REASON, networkManager.isConnectedToInternet() ? REASON_SERVER_UNREACHABLE : REASON_NO_CONNECTION);
            }
            // Sent from the pool thread; a ResultReceiver built with a Handler delivers the result
            // on that Handler's thread.
            receiver.send(resultCode, bundle);
        });
    }

    private static String createEnvelope(String namespace, String method, ArrayList<PropertyInfo> params) {
        // E.g. method CheckUser, namespace ns and parameter id=7 give <CheckUser
        // xmlns="ns"><id>7</id></CheckUser> inside soapenv:Body; the namespace and the values are
        // XML-escaped.
        StringBuilder envelope = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAP_ENV).append("\"><soapenv:Body>")
                .append('<').append(method).append(" xmlns=\"").append(escape(namespace)).append("\">");
        for (PropertyInfo param : params) {
            envelope.append('<').append(param.getName()).append('>')
                    .append(escape(String.valueOf(param.getValue())))
                    .append("</").append(param.getName()).append('>');
        }
        return envelope.append("</").append(method).append("></soapenv:Body></soapenv:Envelope>").toString();
    }

    private static String escape(String text) {
        // The ampersand is replaced first, so the ampersands added by the later entities are not
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String call(String url, String soapAction, String envelope) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            byte[] body = envelope.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count, e.g. an accented letter
            // counts as two bytes.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any status other than 200 becomes an IOException, so a SOAP fault sent with status
            // 500 is reported as SERVER_UNREACHABLE while the device is connected.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                return readReturn(in);
            }
        } finally {
            // Runs after the response is read and on any failure, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * Returns the text of the first child of the Body's response element, e.g. the JSON in
     * Body/CheckUserExistenceResponse/return.
     */
    private static String readReturn(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces on, getName returns local names, so Body and Fault match whatever prefix
        // the server uses.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                // nextTag skips whitespace; a Fault, or a first child that is not an element, ends
                // the search and leads to the IOException below.
                if (parser.nextTag() != XmlPullParser.START_TAG || "Fault".equals(parser.getName()))
                    break;
                if (parser.nextTag() != XmlPullParser.START_TAG)
                    break;
                // nextText accepts only text inside the element; a nested element makes it throw
                // XmlPullParserException.
                return parser.nextText();
            }
        }
        throw new IOException("No return value in the SOAP response");
    }
}
