/*
 * Queues analytics events, batches them into files and uploads those files to the events URL taken
 * from the mediation instructions. sendEvent stamps each event with device, app and session
 * parameters and puts it on an in-memory queue. Every five seconds a flush timer drains the queue
 * into one JSON array, adds the advertising ID and segment lists, and writes the result to a pe_
 * file. Every eight seconds an upload timer posts each pe_ file younger than a week and deletes it
 * once the server confirms. Batches wait in the files directory until an upload succeeds.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.AdvertisingId;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Config;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.netinfo.NetworkTypeUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

class PamEventsSender implements EventsSender {

    /**
     * Static, so it is shared by all instances, and it is read when each event is stamped. Values
     * set through sendEventIds therefore apply only to events sent afterwards; until then all
     * three entries are null.
     */
    private static String[] customValues = new String[3];
    private Gson gson = new Gson();

    private Context context;


    /**
     * Unbounded and thread-safe: sendEvent offers from callers' threads while the flush timer
     * polls.
     */
    BlockingQueue<Event> eventQueue = new LinkedBlockingDeque<>();

    /**
     * Each Timer runs its task on its own background thread, so flushes and uploads never block
     * each other or the caller.
     */
    private Timer flushTimer = new Timer();
    private Timer uploadTimer = new Timer();


    PamEventsSender(Context context) {
        this.context = context;
        // The first flush runs five seconds after construction, then every five seconds.
        flushTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                flushTask.run();
            }
        }, new Date(System.currentTimeMillis() + 5 * 1000), 5 * 1000);

        // Uploads begin after eight seconds and repeat every eight, offset from the flushes.
        uploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadTask.run();
            }
        }, new Date(System.currentTimeMillis() + 8 * 1000), 8 * 1000);
    }

    /**
     * Writes these keys without any checks. ts records when the event was queued, not when it is
     * uploaded.
     */
    private void addDefaultParams(Event event) {
        event.putParam("dp", "ANDROID");
        event.putParam("osv", Build.VERSION.SDK_INT);
        event.putParam("arch", AndroidUtils.abi);
        event.putParam("pv", Pam.getPamSdkVersion());
        event.putParam("hi", AndroidUtils.getPackageName(context));
        event.putParam("hv", AndroidUtils.getVersionName(context));
        event.putParam("cc", DeviceInfo.getInstance(context).getCountryCode());
        event.putParam("v", 1);
        event.putParam("ts", System.currentTimeMillis());
        event.putParam("event_category", "marketing_pam");
        event.putParam("pi", Pam.getAppId());
        event.putParam("eu", Pam.getExternalUserId());
        event.putParam("sid", Pam.getSessionId());
        event.putParam("cv1", customValues[0]);
        event.putParam("cv2", customValues[1]);
        event.putParam("cv3", customValues[2]);
    }

    private Runnable uploadTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (context == null) {
                    SdkLogger.unreachable();
                    return;
                }
                File dir = context.getFilesDir();
                // A single buffer is reused to read every pending file in this pass.
                byte[] sharedIOBuf = new byte[512];
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.getName().startsWith("pe_");
                    }
                });
                if (files != null && files.length > 0) {
                    SdkLogger.logDebug("Found " + files.length + " pending files.");

                    for (File file : files) {
                        try {
                            // Files last modified more than seven days ago are deleted without
                            // being sent. Younger files are skipped when there is no URL or no
                            // connection and are retried on the next pass.
                            if (System.currentTimeMillis() - file.lastModified() > TimeUnit.DAYS.toMillis(7)) {
                                // Delete files older than a week
                                SdkLogger.logDebug("Deleting stale file: " + file.getName());
                                file.delete();
                            } else if (getEventsUrl() != null && NetworkTypeUtil.isConnected(context)) {
                                String filename = file.getAbsolutePath();

                                String eventsJson = FileUtils.readFileContent(filename, sharedIOBuf);
                                // Only a complete JSON array is uploaded. A file that fails this
                                // check is reported and left in place, so it is reported again on
                                // each pass until it ages out.
                                if (eventsJson.startsWith("[") && eventsJson.endsWith("]")) {
                                    // The file is deleted only after uploadEvents returns
                                    // normally. An IOException leaves it for the next pass, and
                                    // the loop moves on to the next file.
                                    uploadEvents(eventsJson);
                                    FileUtils.deleteFile(filename);
                                } else {
                                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "Corrupt PE file found");
                                }
                            }
                        } catch (IOException e) {
                            SdkLogger.logError("Failed sending events. ", e);
                        }
                    }
                }
            } catch (Throwable throwable) {
                // Catches everything else so the task never throws; an exception escaping a
                // TimerTask would end the Timer's thread and stop all later uploads.
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
            }
        }
    };

    /**
     * Asserts that a context is set and that the caller used none of the reserved keys. The event
     * is then stamped and queued rather than sent immediately.
     */
    @Override
    public void sendEvent(Event event) {
        SdkLogger.assertTrue(context != null
                                     && !event.containsParam("v")
                                     && !event.containsParam("ts")
                                     && !event.containsParam("event_category")
                                     && !event.containsParam("pi")
                                     && !event.containsParam("u")
                                     && !event.containsParam("eu")
                                     && !event.containsParam("sid")
                , "initApp not called OR: ts, event_category, event_name, UID, pam_app_id, external_uid, session_id  are reserved.");
        addDefaultParams(event);
        eventQueue.offer(event);
        SdkLogger.logDebug(event.toString());
    }

    /**
     * Replaces the whole array at once, so later events see all three values together.
     */
    @Override
    public void sendEventIds(String advertisingName, String internalName, String adUnitName) {
        customValues = new String[]{advertisingName, internalName, adUnitName};
    }

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            try {
                List<Event> events = new ArrayList<>();
                Event event;
                // Drains everything queued so far; events offered during the loop may join this
                // batch or the next one.
                while ((event = eventQueue.poll()) != null) {
                    events.add(event);
                }
                if (!events.isEmpty()) {
                    String umid = AdvertisingId.getAdvertisingId();

                    List<String> crossSegments = getCrossSegments();
                    List<String> externalSegments = getExternalSegments();

                    StringBuilder json = new StringBuilder();
                    json.append("[");
                    // Each event gets u set to the current advertising ID, replacing any value the
                    // caller gave, and gets the comma-joined segment lists when they are
                    // non-empty.
                    for (final Event evt : events) {
                        //Do not allow overriding the UID parameter in event map
                        evt.putParam("u", umid);
                        if (crossSegments != null && crossSegments.size() >0){
                            evt.putParam("ecs",TextUtils.join(",",crossSegments));
                        }
                        if (externalSegments != null && externalSegments.size() >0){
                            evt.putParam("ems",TextUtils.join(",",externalSegments));
                        }
                        json.append(gson.toJson(evt.params));
                        json.append(",");
                    }

                    // Drops the trailing comma; the event list is non-empty here, so at least one
                    // comma exists.
                    json.setLength(json.length() - 1);
                    json.append("]");

                    try {
                        writeEvents(context, json.toString());
                    } catch (IOException e) {
                        ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, e);
                    }
                }
            } catch (Throwable throwable) {
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
            }
        }

        // The batch is written to a pam_temp_ file and then renamed, and the uploader lists only
        // pe_ names, so it never reads a half-written batch.
        void writeEvents(Context context, String eventsJson) throws IOException {
            long time = System.currentTimeMillis();
            File tmp = new File(context.getFilesDir(), "pam_temp_" + time);
            File dest = new File(context.getFilesDir(), "pe_" + time);

            SdkLogger.logDebug("Writing: " + dest.getName());

            FileUtils.writeFile(tmp.getAbsolutePath(), eventsJson);
            FileUtils.renameFile(tmp, dest);
        }
    };

    /**
     * Returns quietly when there is no URL or events are disabled in Config. Because the caller
     * deletes the file after any normal return, batches handled while events are disabled are
     * discarded.
     */
    private void uploadEvents(String eventsJson) throws IOException {
        String eventsUrl = getEventsUrl();
        if (eventsUrl == null) {
            return;
        }
        if (!Config.isEnabled()) {
            return;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(eventsUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            // Fixed-length mode needs the UTF-8 byte count, which exceeds the character count when
            // the text contains non-ASCII characters.
            conn.setFixedLengthStreamingMode(eventsJson.getBytes("UTF-8").length);

            BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(bos, "UTF-8"));

            bw.write(eventsJson);
            bw.flush();
            bw.close();

            int responseCode = conn.getResponseCode();
            // Success requires both HTTP 200 and a body containing "result":"OK"; anything else
            // throws an IOException, so the file is kept.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                byte[] buf = new byte[512];
                String s = FileUtils.readStreamString(is, buf);
                if (!s.contains("\"result\":\"OK\"")) {
                    throw new IOException("ERROR posting to server, could not find expected response. ");
                }
            } else {
                throw new IOException("ERROR posting to server, got code: " + responseCode);
            }
        } finally {
            // Closes the response stream and disconnects on every path, including after an
            // exception.
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Any failure while reaching the instructions yields null, which the upload loop treats as
     * having no URL.
     */
    private String getEventsUrl() {
        try {
            return MediationInstructionsManager
                    .getInstance()
                    .getInstructions()
                    .getEventsUrl();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The segment lookups likewise return null on failure, and the flush then omits ecs or ems.
     */
    private List<String> getExternalSegments() {
        try {
            return  MediationInstructionsManager
                    .getInstance()
                    .getInstructions()
                    .getExternalMediationSegments();
        } catch (Throwable t) {
            return null;
        }
    }

    private List<String> getCrossSegments() {
        try {
            return MediationInstructionsManager
                    .getInstance()
                    .getInstructions()
                    .getCrossSegments();
        } catch (Throwable t) {
            return null;
        }
    }
}
