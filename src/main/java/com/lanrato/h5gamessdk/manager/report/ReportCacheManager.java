/*
 * Saves report RequestModels as JSON files in a folder under the app's files dir and resends them
 * until the server answers with code 1, which deletes the file. Only the first launchTimer call on
 * the singleton sends the saved files. Each failed reply, or reply with another code, calls
 * judgeTimerStart. That posts at most one pending round 10 s later on the main looper, and rounds
 * stop after three. Files are sent in name order, and names begin with the save time. The quality
 * methods only pass request entities to AppQualityManager for logging.
 */
package com.lanrato.h5gamessdk.manager.report;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.Logger;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps report requests as files until an answer with code 1 comes, and sends them again in rounds
 * (at most three per run).
 */
public class ReportCacheManager {

    private static final String CACHE_DIR = "sq_report_cache";
    private static final int MAX_ROUNDS = 3;
    /**
     * Wait between a failure and the round it schedules: 10 * 1000 = 10,000 ms.
     */
    private static final long ROUND_DELAY_MS = 10 * 1000;

    private static volatile ReportCacheManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Appended to file names so that two saves in the same millisecond still get distinct names.
     */
    private int fileCount;
    /**
     * Makes launchTimer act only once for this instance.
     */
    private boolean launched;
    /**
     * True from posting a round until it runs. It keeps many failures of one round from queuing
     * many rounds.
     */
    private boolean roundPending;
    /**
     * Never reset, so once three rounds have run this instance schedules no more.
     */
    private int rounds;

    private ReportCacheManager() {
    }

    public static ReportCacheManager getInstance() {
        if (instance == null) {
            synchronized (ReportCacheManager.class) {
                if (instance == null) {
                    instance = new ReportCacheManager();
                }
            }
        }
        return instance;
    }

    private File cacheDir() {
        return new File(SDKAppManager.getInstance().getContext().getFilesDir(), CACHE_DIR);
    }

    private String[] cachedNames() {
        // list() returns null when the folder does not exist yet or cannot be read, which is
        // treated as no files.
        String[] names = cacheDir().list();
        if (names == null) {
            return new String[0];
        }
        // Sorted so that sends go in name order, for example report_<millis>_1.json before
        // report_<millis>_2.json for the same time.
        Arrays.sort(names);
        return names;
    }

    /**
     * @return the name of the file the request is kept in, "" when it could not be written
     */
    public synchronized String saveRequestModel(RequestModel requestModel) {
        File dir = cacheDir();
        // The counter is pre-incremented under the method's lock, so the first save of the
        // instance gets 1.
        String name = "report_" + System.currentTimeMillis() + "_" + (++fileCount) + ".json";
        // The result of mkdirs is ignored. A folder that still does not exist shows up as the
        // write exception below.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(requestModel.toJson().getBytes("UTF-8"));
            return name;
        } catch (Exception e) {
            Logger.w("report cache write failed: " + e);
            return "";
        }
    }

    public void deleteRequestModel(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            new File(cacheDir(), fileName).delete();
        }
    }

    /**
     * Sends again, once per run, the requests that earlier runs left cached.
     */
    public synchronized void launchTimer() {
        if (launched) {
            return;
        }
        launched = true;
        sendCached();
    }

    /**
     * Schedules another round while cached requests remain and fewer than three rounds ran.
     */
    public synchronized void judgeTimerStart() {
        // Nothing is queued while a round is pending, after the third round, or when no file
        // remains.
        if (roundPending || rounds >= MAX_ROUNDS || cachedNames().length == 0) {
            return;
        }
        roundPending = true;
        // The round runs on the main thread through the handler. runRound takes the same lock as
        // this method.
        handler.postDelayed(this::runRound, ROUND_DELAY_MS);
    }

    private synchronized void runRound() {
        roundPending = false;
        // Counted before sending, so the third round's own failures find rounds at 3 and schedule
        // nothing further.
        rounds++;
        Logger.i("report cache round " + rounds);
        sendCached();
    }

    /**
     * Each file gets its own request. Replies arrive independently, and any failing one can
     * schedule the next round.
     */
    private void sendCached() {
        for (String name : cachedNames()) {
            resend(name);
        }
    }

    private void resend(final String name) {
        RequestModel requestModel;
        try (InputStream in = new FileInputStream(new File(cacheDir(), name))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            requestModel = RequestModel.fromJson(bytes.toString("UTF-8"));
        } catch (Exception e) {
            Logger.w("report cache unreadable, dropped: " + name);
            deleteRequestModel(name);
            return;
        }
        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                // Only code 1 removes the file. A missing code reads as 0 and keeps the file, as
                // any other code does.
                if (data.optInt("code") == 1) {
                    deleteRequestModel(name);
                } else {
                    judgeTimerStart();
                }
            }

            @Override
            public void callbackError(String message, Throwable t) {
                judgeTimerStart();
            }
        }, requestModel);
    }

    public void qualityReportStart(AppQualityEvent event, HttpRequestEntity entity) {
        AppQualityManager.report(event, entity);
    }

    public void qualityReportSuccess(AppQualityEvent event, HttpRequestEntity entity) {
        AppQualityManager.report(event, entity);
    }

    /**
     * Copies the entity so that adding "msg" leaves the caller's request fields unchanged.
     */
    public void qualityReportFailure(AppQualityEvent event, HttpRequestEntity entity, String msg) {
        Map<String, String> fields = new HashMap<>(entity);
        fields.put("msg", msg);
        AppQualityManager.report(event, fields);
    }
}
