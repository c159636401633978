/*
 * Sends JSON POST requests to Constant.BASE_URL plus an action path, starting a new background
 * thread for each call. Each request carries a millisecond timestamp header and a sign header.
 * getSign computes the sign from that same timestamp and the body's top-level fields, so both
 * headers must come from one value. The body is read in full only on HTTP 200 and passed to
 * onRequestOk. Any other status, or any exception, leads to onRequestError instead; both callbacks
 * run on that background thread.
 */
package com.valrera.android.xsbusi.network;

import com.valrera.android.sdk.utils.Panda;
import com.valrera.android.xsbusi.service.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpRequestHelper {
    public static void post(final String action, final String reqData, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL url = new URL(Constant.BASE_URL + action);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    // Connect and read timeouts are 45 seconds each.
                    conn.setReadTimeout(45000);
                    conn.setConnectTimeout(45000);
                    conn.setRequestProperty("Connection", "keep-alive");
                    conn.setRequestProperty("X-Online-Host", url.getHost());
                    conn.setRequestProperty("x-ct-ETag", Constant.REQUEST_HEADER_FLAG);
                    // This single value feeds both the timestamp header and the signature, so the
                    // server can check them against each other.
                    long timestamp = System.currentTimeMillis();
                    conn.setRequestProperty("timestamp", timestamp+"");
                    conn.setRequestProperty("sign", getSign(reqData, timestamp));
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    // String.getBytes uses the platform default charset, which is UTF-8 on
                    // Android.
                    dos.write(reqData.getBytes());
                    dos.close();

                    // Any non-200 status skips reading the body and falls through to
                    // onRequestError.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = conn.getInputStream();
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                        inStream.close();
                        outStream.close();
                        String response = new String(outStream.toByteArray());
                        if (callback != null) {
                            // The return skips the error path; if onRequestOk itself throws, the
                            // catch below lets onRequestError run as well.
                            callback.onRequestOk(response);
                            return;
                        }
                    }
                } catch (Exception e) {}

                try {
                    if (callback != null) {
                        callback.onRequestError();
                        return;
                    }
                } catch (Exception e) {}

            }
        }).start();
    }

    /**
     * Merges "timestamp" and every top-level key of reqData into a TreeMap, so keys come out
     * sorted, and a body key named timestamp overrides the header value. It then joins each key
     * directly to its value's string form and passes the result to Panda.panda2. Example: body
     * {"b":2,"a":"x"} with timestamp 5 builds "axb2timestamp5". Nested objects contribute their
     * JSON text.
     */
    public static String getSign(String reqData, long timestamp) {
        try {
            JSONObject jsonObject = new JSONObject(reqData);
            Map<String, Object> treeMap = new TreeMap<>();
            treeMap.put("timestamp", timestamp);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                treeMap.put(key, jsonObject.get(key));
            }
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String, Object>> entries = treeMap.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                builder.append(entry.getKey() + "" + entry.getValue());
            }
            return Panda.panda2(builder.toString());
        } catch (Exception e) {
            return "wszbd";
        }
    }

    /**
     * Both methods are called on the request's worker thread, not the main thread.
     */
    public interface RequestCallback {
        void onRequestOk(String data);

        void onRequestError();
    }
}
