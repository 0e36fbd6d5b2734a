/*
 * Sends HTTP GET and POST requests with HttpURLConnection and returns the response as a string,
 * either on the calling thread or through an AsyncTask that passes the result to a Callable when
 * it finishes. Each public get, post, asyncGet and asyncPost overload fills in defaults or turns a
 * parameter map into a string with handleParams, and all of them end in fetch, which opens the
 * connection, writes any body and reads the reply. HTTPS connections from fetch and httpGetFile
 * share HOST_VERIFIER, which checks REJECTED_HOST_NAMES before the platform verifier. httpGetFile
 * separately downloads a URL into a file.
 */
package com.pritatix.sdk.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class HttpUtils {
    /**
     * Hostnames listed here are rejected by HOST_VERIFIER before platform verification runs. While
     * the array is empty, every host goes to the default verifier.
     */
    private static String[] REJECTED_HOST_NAMES = new String[]{};
    /**
     * Timeouts are in milliseconds, as HttpURLConnection takes them, so both defaults allow five
     * seconds.
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static int DEFAULT_READ_TIMEOUT = 5000;
    /**
     * Built once when the class loads; the verifier reads REJECTED_HOST_NAMES on every verify
     * call, so a later change to that array applies to connections opened afterwards.
     */
    private static HostnameVerifier HOST_VERIFIER = createHostnameVerifier();

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private HttpUtils() {}

    public static String post(String url, Map<String,Object> map) {
        return post(url, map, null);
    }

    public static String post(String url, String params) {
        return post(url, params, null);
    }

    /**
     * Map overloads run the map through handleParams first, so a null or empty map becomes null
     * params and the POST goes out with no body.
     */
    public static String post(String url, Map<String,Object> map, Map<String,String> headMap) {
        return post(url, handleParams(map), headMap);
    }

    /**
     * Fills in the five-second defaults for both the connect and the read timeout.
     */
    public static String post(String url, String params, Map<String,String> headMap) {
        return post(url, params, headMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String post(String url, Map<String,Object> map, Map<String,String> headMap, int conn_t, int read_t) {
        return post(url, handleParams(map), headMap, conn_t, read_t);
    }

    /**
     * Every synchronous POST ends here and blocks until fetch returns, so on Android it belongs
     * off the main thread.
     */
    public static String post(String url, String params, Map<String,String> headMap, int conn_t, int read_t) {
        return fetch("POST", url, params, headMap, conn_t, read_t);
    }

    public static String get(String url, Map<String,Object> map) {
        return get(url, map, null);
    }

    public static String get(String url, String params) {
        return get(url, params, null);
    }

    /**
     * A map such as {id=7} becomes params "id=7", so the request goes to url + "?id=7".
     */
    public static String get(String url, Map<String,Object> map, Map<String,String> headMap) {
        return get(url, handleParams(map), headMap);
    }

    public static String get(String url, String params, Map<String,String> headMap) {
        return get(url, params, headMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String get(String url, Map<String,Object> map, Map<String,String> headMap, int conn_t, int read_t) {
        return get(url, handleParams(map), headMap, conn_t, read_t);
    }

    public static String get(String url, String params, Map<String,String> headMap, int conn_t, int read_t) {
        // A null params string sends the URL with no query.
        return fetch("GET", params == null ? url : url + "?" + params, null, headMap, conn_t, read_t);
    }

    /**
     * The async overloads mirror the synchronous ones and return the started AsyncTask, which the
     * caller can cancel to suppress the callback.
     */
    public static AsyncTask asyncPost(String url, Map<String,Object> map, final Callable<String> callable) {
        return asyncPost(url, map, null, callable);
    }

    public static AsyncTask asyncPost(String url, String params, final Callable<String> callable) {
        return asyncPost(url, params, null, callable);
    }

    public static AsyncTask asyncPost(String url, Map<String,Object> map, Map<String,String> headMap, final Callable<String> callable) {
        return asyncPost(url, handleParams(map), headMap, callable);
    }

    public static AsyncTask asyncPost(String url, String params, Map<String,String> headMap, final Callable<String> callable) {
        return asyncPost(url, params, headMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, callable);
    }

    public static AsyncTask asyncPost(String url, Map<String,Object> map, Map<String,String> headMap, int conn_t, int read_t, final Callable<String> callable) {
        return asyncPost(url, handleParams(map), headMap, conn_t, read_t, callable);
    }

    /**
     * Unlike asyncGet, params stay a separate argument here and are written as the request body.
     */
    public static AsyncTask asyncPost(final String url, final String params, final Map<String,String> headMap, int conn_t, int read_t, final Callable<String> callable) {
        return handleAsyncTask("POST", url, params, headMap, conn_t, read_t, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String,Object> map, final Callable<String> callable) {
        return asyncGet(url, map, null, callable);
    }

    public static AsyncTask asyncGet(String url, String params, final Callable<String> callable) {
        return asyncGet(url, params, null, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String,Object> map, Map<String,String> headMap, final Callable<String> callable) {
        return asyncGet(url, handleParams(map), headMap, callable);
    }

    public static AsyncTask asyncGet(String url, String params, Map<String,String> headMap, final Callable<String> callable) {
        return asyncGet(url, params, headMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String,Object> map, Map<String,String> headMap, int conn_t, int read_t, final Callable<String> callable) {
        return asyncGet(url, handleParams(map), headMap, conn_t, read_t, callable);
    }

    public static AsyncTask asyncGet(final String url, final String params, final Map<String,String> headMap, int conn_t, int read_t, final Callable<String> callable) {
        // The query is built here as in get, and null is passed as params; it reaches fetch as the
        // string "null", so no body is sent.
        return handleAsyncTask("GET", params == null ? url : url + "?" + params, null, headMap, conn_t, read_t, callable);
    }

    /**
     * Runs fetch on AsyncTask's background thread and hands its string, whether a body or an error
     * message, to callable on the main thread in onPostExecute.
     */
    private static AsyncTask handleAsyncTask(String method, String url, String params, Map<String,String> headMap, int conn_t, int read_t, final Callable<String> callable) {
        AsyncTask<Object, Integer, String> task = new AsyncTask<Object, Integer, String>() {
            protected String doInBackground(Object... args) {
                // Arguments are read back by position from the array given to execute, so the two
                // orders must match; String.valueOf turns a null params into "null", which fetch
                // treats as no body, and the boxed timeouts are cast back to Integer.
                return HttpUtils.fetch(String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[2]), (Map)args[3], (Integer)args[4], (Integer)args[5]);
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // There is no callback when callable is null or the task was cancelled; the result
                // is logged only when it is delivered.
                if (callable != null && !isCancelled()) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
                    callable.call(result);
                }

            }
        };
        // Packs the request as method, url, params, headers, connect timeout, read timeout; the
        // int timeouts are boxed to Integer here.
        task.execute(new Object[]{method, url, params, headMap, conn_t, read_t});
        return task;
    }

    /**
     * Joins URL-encoded entries as key=value pairs separated by "&" in map iteration order. For
     * example {a=1, b=x y} gives "a=1&b=x+y". It returns null for a null or empty map, or if
     * encoding throws. A null value becomes "null".
     */
    private static String handleParams(Map<String, Object> params) {
        if (params != null) {
            try {
                if (params.size() >= 1) {
                    StringBuilder sb = new StringBuilder();
                    boolean first = true;

                    // Pairs follow the map's own iteration order, so a HashMap gives no fixed
                    // order of pairs.
                    for (String key : params.keySet()) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append("&");
                        }

                        // The value is looked up with the raw key before the key is replaced by
                        // its encoded form.
                        String value = String.valueOf(params.get(key));
                        // URLEncoder uses form encoding: a space becomes "+" and "&" becomes
                        // "%26".
                        key = URLEncoder.encode(key, "UTF-8");
                        value = URLEncoder.encode(value, "UTF-8");

                        sb.append(key);
                        sb.append("=");
                        sb.append(value);
                    }
                    return sb.toString();
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Performs one request. It returns the body for status 200, a fixed error message with the
     * status code appended for any other status, and the same message without a code if anything
     * throws; callers get all three as plain strings.
     */
    private static String fetch(String method, String url, String params, Map<String,String> headerMap, int conn_timeout, int read_timeout) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, url + "\n" + params);
        HttpURLConnection con = null;
        OutputStream out = null;
        InputStream in = null;

        String errorMessage;
        try {
            URL u = new URL(url);
            // HTTPS connections use HOST_VERIFIER in place of the default hostname check.
            if (url.startsWith("https")) {
                HttpsURLConnection https = (HttpsURLConnection) u.openConnection();
                https.setHostnameVerifier(HOST_VERIFIER);
                con = https;
            } else {
                con = (HttpURLConnection) u.openConnection();
            }

            // Redirects are not followed, so a 301 or 302 reply comes back as the status-code
            // error message.
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(conn_timeout);
            con.setReadTimeout(read_timeout);
            con.setRequestMethod(method);
            con.setDoInput(true);
            // With a null headerMap only the connection's own default headers are sent.
            if (headerMap != null) {
                for (String key : headerMap.keySet()) {
                    con.addRequestProperty(key, headerMap.get(key));
                }
            }

            // The body is skipped both for null and for the literal "null" that handleAsyncTask
            // makes from null params; setDoOutput is set only when a body is written.
            if (params != null && !"null".equals(params)) {
                con.setDoOutput(true);
                out = con.getOutputStream();
                // getBytes uses the platform default charset; no Content-Type is set here, so any
                // Content-Type must come from headerMap.
                out.write(params.getBytes());
                out.flush();
                out.close();
            }

            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status line.
            int statusCode = con.getResponseCode();
            if (HttpURLConnection.HTTP_OK == statusCode) {
                in = con.getInputStream();
                // The stream is closed in the finally block after is2Str returns.
                return StringUtil.is2Str(in);
            }

            errorMessage = "网络请求异常，请稍后重试：" + statusCode;
        } catch (Exception e) {
            e.printStackTrace();
            return "网络请求异常，请稍后重试";
        } finally {
            // The finally block runs on every path, including the returns above; out is closed
            // again here in case writing threw before the close above.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (con != null) {
                con.disconnect();
            }

        }

        return errorMessage;
    }

    /**
     * Returns a verifier that refuses a null or empty hostname, then any host in
     * REJECTED_HOST_NAMES, and otherwise defers to HttpsURLConnection's default verifier.
     */
    public static final HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                } else {
                    // Hosts in the list are always rejected; all others go through the platform's verification
                    List<String> rejectedHosts = Arrays.asList(HttpUtils.REJECTED_HOST_NAMES);
                    return !rejectedHosts.contains(hostname)
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            }
        };
    }

    /**
     * Downloads url to saveFilePathName, using one timeout for both connecting and reading. It
     * returns the saved File on 200, or null for any other status or any exception; exceptions are
     * reported with the URL and message.
     */
    public static File httpGetFile(String saveFilePathName, String url, int timeout) {
        try {
            URL getUrl = new URL(url);
            HttpURLConnection con;
            if (getUrl.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection)getUrl.openConnection();
                https.setHostnameVerifier(HOST_VERIFIER);
                con = https;
            } else {
                con = (HttpURLConnection)getUrl.openConnection();
            }

            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            // Asks the server for an unencoded body, so the bytes written to the file are the
            // resource itself rather than a compressed form.
            con.setRequestProperty("Accept-Encoding", "identity");
            con.setRequestMethod("GET");
            con.connect();
            if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                InputStream is = con.getInputStream();
                File saveFile = new File(saveFilePathName);
                // FileOutputStream truncates any existing file at this path, so an old download
                // there is overwritten.
                FileOutputStream out = new FileOutputStream(saveFile);
                byte[] buffer = new byte[1024];

                // Copies in 1024-byte chunks until read returns -1. A copy cut short is deleted, so
                // it is never read as the whole file.
                try {
                    for(int len = 0; (len = is.read(buffer)) != -1; out.write(buffer, 0, len)) {
                    }
                } catch (Exception e) {
                    out.close();
                    saveFile.delete();
                    throw e;
                }

                out.close();
                is.close();
                if (con != null) {
                    con.disconnect();
                }

                return saveFile;
            }
            // A non-200 reply leaves nothing on disk, because the file is created only after the
            // status check.
            con.disconnect();

            Log.d(ConstantUtil.TAG, "网络读取失败");
        } catch (SSLPeerUnverifiedException e) {
            ExceptionReportUtil.report(url + "," + e.getMessage());
        } catch (Exception e) {
            ExceptionReportUtil.report(url + "," + e.getMessage());
        }

        return null;
    }
}
