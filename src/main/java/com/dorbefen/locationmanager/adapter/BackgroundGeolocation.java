/*
 * Sends every persisted location to the configured URL as one JSON POST, on a background thread.
 * It reads the URL and params from TSConfig, takes a snapshot of the rows through
 * LocationStore.all(), and posts them under the key "location". After a 2xx answer it deletes that
 * snapshot. The result always goes back through the TSSyncCallback, called on the executor's
 * thread. If the URL is empty, the status is not 2xx or anything fails, no rows are deleted, so
 * the next sync sends them again.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.data.sqlite.LocationStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The library's entry point; here, the sync of persisted locations to the configured URL.
public class BackgroundGeolocation {
    /**
     * The executor is static and single-threaded, so every sync from every instance runs one after
     * another and two syncs never post the same rows at once.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;

    private BackgroundGeolocation(Context context) {
        // Only the application context is kept, so a sync queued from an activity does not hold
        // that activity.
        this.context = context.getApplicationContext();
    }

    /**
     * This builds a new object on each call, and the static executor is the only state the objects
     * share.
     */
    public static BackgroundGeolocation getInstance(Context context) {
        return new BackgroundGeolocation(context);
    }

    // POSTs {params..., "location": [persisted locations]} to the URL; on a 2xx answer they are removed.
    public void sync(TSSyncCallback callback) {
        executor.execute(() -> {
            TSConfig config = TSConfig.getInstance(context);
            // Without a URL, the store is never read and the callback fails at once.
            if (config.getUrl().isEmpty()) {
                callback.onFailure("No url configured");
                return;
            }
            LocationStore store = LocationStore.getInstance(context);
            // Rows persisted after this snapshot are not in the request and are not deleted, so
            // they wait for the next sync.
            List<LocationModel> records = store.all();
            try {
                JSONArray list = new JSONArray();
                for (LocationModel record : records) {
                    list.put(record.getJson());
                }
                // getParams parses a fresh object from the settings on each call, so adding
                // "location" does not change the stored params, though it overrides any param of
                // that name.
                JSONObject body = config.getParams().put("location", list);
                HttpURLConnection http = (HttpURLConnection) new URL(config.getUrl()).openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = http.getResponseCode();
                http.disconnect();
                // Integer division keeps only the hundreds digit: 201 gives 2 and succeeds, while
                // 304 gives 3 and 404 gives 4, and both fail.
                if (status / 100 != 2) {
                    callback.onFailure("HTTP " + status);
                    return;
                }
                store.destroy(records);
                // With no rows, an empty array is still posted and onSuccess gets an empty list.
                callback.onSuccess(records);
            } catch (Exception e) {
                callback.onFailure(e.toString());
            }
        });
    }
}
