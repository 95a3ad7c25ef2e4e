/*
 * Sends a JSON payload by HTTP POST to one of two analytics endpoints and turns the outcome into a
 * Status. sendPayload picks the URL from the Endpoint, writes the payload as UTF-8, then maps the
 * response code with statusFromResponseCode: 4xx is PermanentError, 5xx is TemporaryError, and
 * anything else is Success. I/O failures are also folded into a Status. The game id passed to the
 * constructor is kept in a static field and sent as a header on every request.
 */
package com.pelvotix.services.erroranalytics.remoteservice;

import android.util.Log;

import com.pelvotix.services.erroranalytics.Endpoint;
import com.pelvotix.services.erroranalytics.tools.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Scanner;

public class SBSErrorService implements IRemoteService {
    private static String baseURL = "https://analytics.backend.example/";
    private static String errorEndpointURL = baseURL + "api/error/";
    private static String startEndpointURL = baseURL + "api/start/";
    /**
     * Static, so each new instance overwrites the id that every instance sends in the X-SBS-ID
     * header.
     */
    private static String gameId = "";

    public SBSErrorService(String gameId) {
        SBSErrorService.gameId = gameId;
    }

    @Override
    public Status sendPayload(String payload, Endpoint endpoint) {
        String endpointURL;

        // The Endpoint is compared with ==, so the null case further down is reached without
        // calling a method on null.
        if (endpoint == Endpoint.Error) {
            endpointURL = errorEndpointURL;
        } else if (endpoint == Endpoint.Start) {
            endpointURL = startEndpointURL;
        } else if (endpoint == null) {
            Log.e("SDK-EA-Android", "No endpoint given in sendPayload method");
            return Status.PermanentError;
        } else {
            Log.e("SDK-EA-Android", "Unknown endpoint: " + endpoint.toString());
            return Status.PermanentError;
        }

        String content;
        HttpURLConnection connection = null;
        Status ret = Status.Success;

        try {
            connection = (HttpURLConnection) new URL(endpointURL).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-SBS-ID", gameId);
            Log.d("SDK-EA-Android", "Sending payload: " + payload);
            connection.setDoOutput(true);
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            out.write(payload.getBytes(Charset.forName("UTF-8")));
            out.flush();
            out.close();

            // The code is read before getInputStream, because HttpURLConnection throws IOException
            // from getInputStream on 4xx and 5xx responses, which sends control to the catch
            // below.
            int respCode = connection.getResponseCode();
            ret = statusFromResponseCode(respCode);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            content = convertStreamToString(in);
            in.close();

            Log.d("SDK-EA-Android", "Sent payload, response code: " + respCode + " content: " + content);

        } catch (MalformedURLException e) {
            Tools.logException(e, "sendPayload/1");
            ret = Status.PermanentError;
        } catch (IOException e) {
            Tools.logException(e, "sendPayload/2");
            if (connection != null) {
                // On an HTTP error the body is on the error stream rather than the input stream,
                // so it is read from there for logging.
                InputStream err = new BufferedInputStream(connection.getErrorStream());
                content = convertStreamToString(err);
                Log.e("SDK-EA-Android", "Error response payload: " + content);
                try {
                    int respCode = connection.getResponseCode();
                    ret = statusFromResponseCode(respCode);
                } catch (IOException f) {
                    // No response arrived, as when the connection failed or was reset: try later.
                    ret = Status.TemporaryError;
                }
            } else {
                // The connection was never opened, so there is no response code to inspect.
                ret = Status.PermanentError;
            }
        } catch (Exception e) {
            Tools.logException(e, "sendPayload/3");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return ret;
    }

    /**
     * Example: 404 gives PermanentError, 503 gives TemporaryError, and 204 or 302 gives Success,
     * because only the 400–599 range counts as an error.
     */
    private Status statusFromResponseCode(int responseCode) {
        if (isPermanentError(responseCode)) {
            return Status.PermanentError;
        }
        if (isTemporaryError(responseCode)) {
            return Status.TemporaryError;
        }
        return Status.Success;
    }

    private static String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so the single token is the whole
        // stream; an empty stream has no token and yields "".
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private boolean isPermanentError(int statusCode) {
        return statusCode >= 400 && statusCode < 500;
    }

    private boolean isTemporaryError(int statusCode) {
        return statusCode >= 500 && statusCode < 600;
    }
}
