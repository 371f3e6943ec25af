package com.pridevel.pridevel.resource;

import android.content.ContentValues;
import android.content.Context;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.network.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Fetches one media file on a background thread into an app-private folder (as made by
 * Context.getDir) and stores the file's absolute path in one column of one row. A path without a
 * host is taken relative to ApiClient.serverUrl(). On failure the row is left as it was.
 */
class MediaDownload {

    /**
     * One client shared by all downloads, so they reuse its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    static void start(final Context context, final String url, final String dirName,
                      final String table, final String column, final long rowId) {
        new Thread(new Runnable() {
            public void run() {
                // An absolute url keeps its own host; a relative one such as "media/a.png" is
                // resolved against the server url.
                HttpUrl httpUrl = HttpUrl.get(ApiClient.serverUrl()).resolve(url);
                // resolve gives null for a url it cannot parse; then nothing is fetched or
                // written.
                if (httpUrl == null) {
                    return;
                }

                // A fresh name per file, keeping the extension, so files of different quizzes
                // never overwrite each other.
                List<String> segments = httpUrl.pathSegments();
                // pathSegments is never empty; a url ending in "/" gives an empty last segment and
                // so no extension.
                String lastSegment = segments.get(segments.size() - 1);
                // Only the text from the last dot on is kept, e.g. "photo.tar.png" gives ".png".
                String extension = lastSegment.contains(".") ? lastSegment.substring(lastSegment.lastIndexOf('.')) : "";
                File file = new File(context.getDir(dirName, Context.MODE_PRIVATE), UUID.randomUUID().toString() + extension);

                Request request = new Request.Builder().url(httpUrl).build();
                try (Response response = client.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    // No file is left behind here: the file only comes into being when the sink
                    // below opens.
                    if (!response.isSuccessful() || body == null) {
                        return;
                    }
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(body.source());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a partly written file, so no broken image stays in the folder.
                    file.delete();
                    return;
                }

                ContentValues values = new ContentValues();
                values.put(column, file.getAbsolutePath());
                // Reached only once the file is fully written; rowId is matched against the row's
                // _id.
                MainApplication.repository.getWritableDatabase().update(table, values, "_id = ?",
                        new String[]{String.valueOf(rowId)});
            }
        }).start();
    }
}
