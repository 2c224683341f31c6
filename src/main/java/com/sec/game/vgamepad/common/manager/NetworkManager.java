package com.sec.game.vgamepad.common.manager;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a URL with HTTP(S) GET in a background task and hands the body to a callback on the
 * main thread. Any failure is handed over as the text CONNECTION_ERROR instead.
 */
public class NetworkManager {

    public static final String CONNECTION_ERROR = "Connection Error";
    private static final int TIMEOUT = 10000;

    private HashMap<String, String> mRequestProperties = new HashMap<String, String>();
    private onPostExcuteCb mPostExcuteCb;

    public static NetworkManager networkManager = null;

    public static NetworkManager getInstance() {
        if (networkManager == null) {
            networkManager = new NetworkManager();
        }

        return networkManager;
    }

    /**
     * Sent as a header with every later request until it is set again.
     */
    public void setRequestProperty(String key, String value) {
        mRequestProperties.put(key, value);
    }

    public void setOnPostExcuteCb(onPostExcuteCb _cb) {
        this.mPostExcuteCb = _cb;
    }

    /**
     * Starts a new task on every call. The task keeps the headers and the callback set so far, so
     * requests that overlap each get their own reply.
     */
    public void doDownloadTask(String url) {
        new DownloadTask(new HashMap<String, String>(mRequestProperties), mPostExcuteCb)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private static class DownloadTask extends AsyncTask<String, Void, String> {

        private Map<String, String> mProperties;
        private onPostExcuteCb mCb;

        public DownloadTask(Map<String, String> properties, onPostExcuteCb cb) {
            super();
            this.mProperties = properties;
            this.mCb = cb;
        }

        /**
         * A status outside 2xx, an empty body or an exception all give CONNECTION_ERROR.
         */
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                for (Map.Entry<String, String> property : mProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    return CONNECTION_ERROR;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                in.close();
                return body.size() == 0 ? CONNECTION_ERROR : body.toString("UTF-8");
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                return CONNECTION_ERROR;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the main thread. An IOException from the callback is only printed.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                mCb.onGetData(result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface onPostExcuteCb {
        public void onGetData(String data) throws IOException;
    }
}
