/*
 * Sends HTTP requests through two client stacks: HttpURLConnection or HttpsURLConnection, and
 * Apache HttpClient instances built by getDefaultHttpClient. Each public method turns
 * BasicNameValuePair varargs into a URL query, a URL-encoded form body or a multipart body, and
 * wraps the response in a NetworkResult. The connection-based methods record the HTTP status and
 * choose the normal or error stream. The Apache methods only hand back the body stream, gunzipped
 * when the server says gzip. Failures mostly become NetworkException with code 0, some socket
 * timeouts become a JSON error body, and the throwExceptions flag decides whether get, getSecure
 * and upload throw on a non-2xx status.
 */
package com.fendevel.smartcity311.network;

import com.fendevel.smartcity311.utils.LogTag;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class Transport {

    /**
     * Both timeouts are in milliseconds, so 120000 allows two minutes. They feed the
     * HttpURLConnection setters and also the Apache connection and socket timeouts in
     * getDefaultHttpClient.
     */
    private static final int CONNECT_TIMEOUT = 120000;
    private static final int READ_TIMEOUT = 120000;

    /**
     * Read only by getSecure, get and upload. When true, a non-2xx status is thrown as
     * NetworkException carrying that status, and upload also throws code 0 on I/O errors. When
     * false, those methods return the result instead.
     */
    private boolean throwExceptions;

    /**
     * Separates the parts of the multipart body that upload writes by hand. The same value goes
     * into the Content-Type header, so the two must stay identical. Each part opens with "--" plus
     * this text, and the body closes with "--" plus this text plus "--".
     */
    static final String MULTIPART_BOUNDARY = "------------------563i2ndDfv2rTHiSsdfsdbouNdArYfORhxcvxcvefj3q2f";
    // Line separator required by multipart/form-data.
    static final String EOL = "\r\n";

    /**
     * Names passed to setRequestMethod by put, post and delete through send.
     */
    private final static String PUT = "PUT";
    private final static String POST = "POST";
    private final static String DELETE = "DELETE";

    /**
     * The flag is fixed for the life of the instance; every method of this object uses the same
     * setting.
     */
    public Transport(boolean throwExceptions) {
        this.throwExceptions = throwExceptions;
    }

    /**
     * The pairs travel in the request body as a URL-encoded string built by getQuery, not in the
     * URL.
     */
    public NetworkResult put(String aUrl, BasicNameValuePair... aParams) throws NetworkException {
        return send(aUrl, PUT, aParams);
    }

    /**
     * Same path as put: send writes the pairs as an encoded body, then reads the status and the
     * matching stream.
     */
    public NetworkResult post(String aUrl, BasicNameValuePair... aParams) throws NetworkException {

        return send(aUrl, POST, aParams);
    }

    /**
     * DELETE goes through send as well, so its pairs are written to the request body just like PUT
     * and POST.
     */
    public NetworkResult delete(String aUrl, BasicNameValuePair... aParams) throws NetworkException {

        return send(aUrl, DELETE, aParams);
    }

    /**
     * HTTPS variant of send. It follows the same steps but installs a socket factory from a fresh
     * TLS context. A non-HTTPS URL fails the cast below and ends as NetworkException code 0. A
     * non-2xx status is never thrown here, whatever throwExceptions says.
     */
    private NetworkResult sendSecure(String aUrl, String aMethod, BasicNameValuePair... aParams) throws NetworkException {
        NetworkResult result = new NetworkResult();
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(aUrl);
            connection = (HttpsURLConnection) url.openConnection();

            SSLContext sslContextlc = SSLContext.getInstance("TLS");
            // Passing null key and trust managers makes the context use the platform defaults;
            // only the random source is supplied.
            sslContextlc.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sslContextlc.getSocketFactory());
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setRequestMethod(aMethod);
            connection.setDoInput(true);
            // setDoOutput must be true before getOutputStream is called, otherwise
            // HttpURLConnection refuses to hand out a request body stream.
            connection.setDoOutput(true);

            // The varargs are copied into a list because getQuery takes a List. A null array
            // simply gives an empty list and an empty body.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    params.add(pair);
                }
            }

            // getOutputStream already opens the connection, so the later connect call has no
            // further effect. The body is fully written and closed before the status is requested.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(params));
            writer.close();
            os.close();

            // Starts the query
            connection.connect();
            // getResponseCode sends the finished request and blocks until the status line arrives,
            // subject to READ_TIMEOUT.
            int responseCode = connection.getResponseCode();
            result.setHttpResponseCode(responseCode);
            // Only 200 through 299 count as success. For example, 204 takes this branch, while 302
            // and 404 take the error stream.
            if (responseCode >= 200 && responseCode < 300) {
                LogTag.d("Send to " + aUrl + " complete!");
                result.setInputStream(connection.getInputStream());
            } else {
                LogTag.d("Send to " + aUrl + " error!");
                // getErrorStream can be null when the server sent no error body. The stream is
                // then passed to readStream for logging in the next line.
                result.setInputStream(connection.getErrorStream());
                LogTag.d("Error: " + result.readStream());
            }
            return result;
        } catch (Exception e) {
            LogTag.e("Error while sendidng string to " + aUrl, e);
            // Every failure, including a malformed URL, a failed cast, TLS errors and timeouts, is
            // reported as code 0 with no response body.
            throw new NetworkException(0);
        }
    }

    /**
     * Carries put, post and delete. The cast to HttpURLConnection holds for both http and https
     * URLs, because HttpsURLConnection extends it; https here uses the default socket factory.
     * Non-2xx replies are returned with the error stream, never thrown.
     */
    private NetworkResult send(String aUrl, String aMethod, BasicNameValuePair... aParams) throws NetworkException {
        NetworkResult result = new NetworkResult();
        HttpURLConnection connection = null;
        try {

            URL url = new URL(aUrl);
            // Timeouts and the method have to be set on the connection before getOutputStream
            // below opens it.
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setRequestMethod(aMethod);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    params.add(pair);
                }
            }

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(params));
            writer.close();
            // Closing the writer first flushes the buffered UTF-8 text into os, so no part of the
            // encoded pairs is lost before the response is read.
            os.close();

            // Starts the query
            connection.connect();
            int responseCode = connection.getResponseCode();
            result.setHttpResponseCode(responseCode);
            // Same 2xx split as in sendSecure: success keeps the normal stream, anything else
            // stores the error stream and logs what readStream returns.
            if (responseCode >= 200 && responseCode < 300) {
                LogTag.d("Send to " + aUrl + " complete!");
                result.setInputStream(connection.getInputStream());
            } else {
                LogTag.d("Send to " + aUrl + " error!");
                result.setInputStream(connection.getErrorStream());
                LogTag.d("Error: " + result.readStream());
            }
            return result;
        } catch (Exception e) {
            LogTag.e("Error while sendidng string to " + aUrl, e);
            // Any exception, including an I/O timeout, ends here as code 0; unlike the Apache
            // methods, no substitute JSON body is produced.
            throw new NetworkException(0);
        }
    }

    /**
     * Builds a new client on each call, with its own thread-safe pooled connection manager, so
     * connections are not shared between requests made through separate calls. It allows HTTP/1.1,
     * UTF-8 content charset, up to 12 connections per route and 20 in total, follows redirects,
     * and uses ECSSLSocketFactory for https on port 443.
     */
    private DefaultHttpClient getDefaultHttpClient() {

        BasicHttpParams basicHttpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(basicHttpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(basicHttpParams, "UTF-8");
        // With expect-continue, requests that carry a body send their headers first and wait for
        // the server's 100 reply before sending the body.
        HttpProtocolParams.setUseExpectContinue(basicHttpParams, true);
        HttpProtocolParams.setUserAgent(basicHttpParams, "androidv4");
        ConnManagerParams.setMaxConnectionsPerRoute(basicHttpParams,
                new ConnPerRouteBean(12));
        ConnManagerParams.setMaxTotalConnections(basicHttpParams, 20);
        // With stale checking off, a pooled connection is reused without first probing whether the
        // server closed it.
        HttpConnectionParams.setStaleCheckingEnabled(basicHttpParams, false);
        HttpConnectionParams.setConnectionTimeout(basicHttpParams,
                Transport.CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(basicHttpParams,
                Transport.READ_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(basicHttpParams, 8192);
        // Redirect responses are followed by the client, so callers see the final response body.
        HttpClientParams.setRedirecting(basicHttpParams, true);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register((new Scheme("https",
                new ECSSLSocketFactory(), 443)));
        // The manager receives both the params and the registry, so plain http goes to port 80 and
        // https to port 443 with the factory registered above.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(
                basicHttpParams, schemeRegistry);
        return new DefaultHttpClient(cm,
                basicHttpParams);
    }

    /**
     * Appends the non-null pairs as a query string, runs a GET that accepts gzip, and returns the
     * body stream unread. The HTTP status is not checked or recorded, so error bodies come back
     * the same way as success bodies. An encoding failure or any non-I/O exception is only logged,
     * leaving the result stream null.
     */
    public NetworkResult apacheGETRequest(String aUrl, BasicNameValuePair... aParams) throws NetworkException {

        NetworkResult result = new NetworkResult();
        InputStream inputStream = null;
        HttpResponse httpResponse = null;

        try {

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    params.add(pair);
                }
                // getQuery drops null values and URL-encodes the rest. For example, pairs (a, "x
                // y") and (b, null) give "a=x+y", so the request goes to aUrl?a=x+y. If every
                // value is null, the URL is left unchanged.
                String query = getQuery(params);
                if (query.length() > 0) {
                    aUrl += "?" + query;
                }
            }
            LogTag.v("aUrl " + aUrl);
            DefaultHttpClient httpClient = getDefaultHttpClient();
            HttpGet req = new HttpGet(aUrl);
            // The client is asked to allow gzip, so the body may arrive compressed; the
            // Content-Encoding check below decides whether to unwrap it.
            req.addHeader("Accept-Encoding", "gzip");
            httpResponse = httpClient.execute(req);
            // The content stream stays open and is handed to the caller, who must read it; the
            // client and its pool are not shut down here.
            inputStream = httpResponse.getEntity()
                    .getContent();

            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");

            // The header value is compared ignoring case, so "GZIP" also triggers decompression.
            // Any other encoding is passed through raw.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            // writing exception to log
            e.printStackTrace();
            // ClientProtocolException and UnsupportedEncodingException both extend IOException, so
            // their catch blocks must come before the IOException block for Java to compile and
            // for each to get its own handling.
            throw new NetworkException(0);
        } catch (IOException e) {

            // Only a socket timeout gets a substitute body: a JSON object with success false and
            // error code "0", so callers that parse the stream see an error object. Every other
            // failure is thrown as NetworkException with code 0.
            if (e instanceof SocketTimeoutException) {
                String json = "{\"success\":false,\"error\":{\"code\":\"0\",\"message\":\"Connection time out.Please try again later.\"}}";
                inputStream = new ByteArrayInputStream(json.getBytes());
            }
            // writing exception to log
            e.printStackTrace();
            if (!(e instanceof SocketTimeoutException))
                throw new NetworkException(0);
        } catch (Exception e) {
            // writing exception to log
            e.printStackTrace();
        }
        // The status code is never set here. Callers get only a stream, which may be the server
        // body, the timeout JSON or null.
        result.setInputStream(inputStream);
        return result;
    }

    /**
     * Makes no network call; it only builds the URL with the encoded query and logs it. For
     * example, aUrl "/doc" with (id, "7") returns "/doc?id=7". If encoding fails, the URL is
     * returned without a query, and NetworkException is never thrown.
     */
    public String apacheGETPdfUrl(String aUrl, BasicNameValuePair... aParams) throws NetworkException {

        NetworkResult result = new NetworkResult();

        try {

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    params.add(pair);
                }
                // Null values are dropped by getQuery here too, and nothing is appended when the
                // query comes out empty.
                String query = getQuery(params);
                if (query.length() > 0) {
                    aUrl += "?" + query;
                }
            }
            LogTag.v("aUrl " + aUrl);

        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        } catch (Exception e) {
            // writing exception to log
            e.printStackTrace();
        }
        // The returned string is the only output; the NetworkResult built above does not leave the
        // method.
        return aUrl;
    }

    /**
     * Sends the pairs as a URL-encoded form entity in a PUT and returns the possibly gunzipped
     * body stream without checking the status. Pairs with null values are handed to the entity as
     * they are, unlike getQuery, which drops them. Timeouts and other failures are handled the
     * same way as in apacheGETRequest.
     */
    public NetworkResult apachePUTRequest(String aUrl, BasicNameValuePair... aParams) throws NetworkException {
        NetworkResult result = new NetworkResult();
        InputStream inputStream = null;
        HttpResponse httpResponse = null;
        try {

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    params.add(pair);
                }
            }
            DefaultHttpClient httpClient = getDefaultHttpClient();
            HttpPut req = new HttpPut(aUrl);

            // The UrlEncodedFormEntity constructor can throw UnsupportedEncodingException. That
            // case is caught first, only logged, and leaves the returned stream null.
            req.setEntity(new UrlEncodedFormEntity(params));
            req.addHeader("Accept-Encoding", "gzip");
            httpResponse = httpClient.execute(req);
            inputStream = httpResponse.getEntity()
                    .getContent();

            // The same gzip check as the GET path, applied to the first Content-Encoding header of
            // the response.
            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");

            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            // writing exception to log
            e.printStackTrace();
            // A protocol error, such as a bad redirect, is thrown as code 0 rather than turned
            // into a JSON error body.
            throw new NetworkException(0);
        } catch (IOException e) {

            if (e instanceof SocketTimeoutException) {
                String json = "{\"success\":false,\"error\":{\"code\":\"0\",\"message\":\"Connection time out.Please try again later.\"}}";
                inputStream = new ByteArrayInputStream(json.getBytes());
            }
            // writing exception to log
            e.printStackTrace();
            if (!(e instanceof SocketTimeoutException))
                throw new NetworkException(0);
        } catch (Exception e) {
            // writing exception to log
            e.printStackTrace();
        }
        // The status code is left unset, so callers tell success from failure only by the body
        // they parse.
        result.setInputStream(inputStream);
        return result;
    }

    /**
     * Same flow as apachePUTRequest, using POST: a form-encoded entity, gzip allowed, the body
     * stream returned open, and no status check.
     */
    public NetworkResult apachePOSTRequest(String aUrl, BasicNameValuePair... aParams) throws NetworkException {
        NetworkResult result = new NetworkResult();
        InputStream inputStream = null;
        HttpResponse httpResponse = null;
        try {

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    params.add(pair);
                }
            }
            DefaultHttpClient httpClient = getDefaultHttpClient();
            HttpPost req = new HttpPost(aUrl);

            // The entity is built from the full list, so an empty array gives an empty form body
            // rather than no entity.
            req.setEntity(new UrlEncodedFormEntity(params));
            req.addHeader("Accept-Encoding", "gzip");
            httpResponse = httpClient.execute(req);
            inputStream = httpResponse.getEntity()
                    .getContent();

            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");

            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
        } catch (UnsupportedEncodingException e) {
            // writing error to Log
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            // writing exception to log
            e.printStackTrace();
            throw new NetworkException(0);
        } catch (IOException e) {

            if (e instanceof SocketTimeoutException) {
                String json = "{\"success\":false,\"error\":{\"code\":\"0\",\"message\":\"Connection time out.Please try again later.\"}}";
                inputStream = new ByteArrayInputStream(json.getBytes());
            }
            // writing exception to log
            e.printStackTrace();
            if (!(e instanceof SocketTimeoutException))
                throw new NetworkException(0);
        } catch (Exception e) {
            // writing exception to log
            e.printStackTrace();
        }
        // On a timeout this stream is the JSON error object. After a logged encoding or runtime
        // failure it is null.
        result.setInputStream(inputStream);
        return result;
    }

    /**
     * HTTPS GET with a fresh TLS context. Every pair is encoded into the query, including those
     * with null values, whereas get and getQuery skip them. A non-2xx status is thrown only when
     * throwExceptions is set. A socket timeout returns the JSON error body without a status code.
     */
    public NetworkResult getSecure(String aUrl, BasicNameValuePair... aParams) throws NetworkException {
        NetworkResult result = new NetworkResult();
        HttpsURLConnection connection = null;
        try {
            // Built by hand rather than through getQuery, joining pairs with "&". For example, (q,
            // "a b") and (p, "1") give "q=a+b&p=1".
            String query = "";
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    if (query.length() > 0)
                        query += "&";
                    query += URLEncoder.encode(pair.getName(), "UTF-8") + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
                }
            }
            if (query.length() > 0) {
                aUrl += "?" + query;
            }
            URL url = new URL(aUrl);
            connection = (HttpsURLConnection) url.openConnection();

            // Null key and trust managers mean the platform default trust store decides which
            // server certificates are accepted.
            SSLContext sslContextlc = SSLContext.getInstance("TLS");
            sslContextlc.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sslContextlc.getSocketFactory());
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setRequestMethod("GET");
            // Starts the query
            connection.connect();
            int responseCode = connection.getResponseCode();
            result.setHttpResponseCode(responseCode);
            // For example, 200 stores the input stream and returns it, while 500 stores the error
            // stream, logs it, and then either throws 500 or returns it, depending on the flag.
            if (responseCode >= 200 && responseCode < 300) {
                LogTag.d("Send to " + aUrl + " complete!");
                result.setInputStream(connection.getInputStream());
            } else {
                LogTag.d("Send to " + aUrl + " error!");
                result.setInputStream(connection.getErrorStream());
                LogTag.d("Error: " + result.readStream());
                // The thrown code is the real HTTP status, not 0.
                if (throwExceptions)
                    throw new NetworkException(responseCode);
            }
            return result;
        } catch (NetworkException e) {
            // Rethrowing here keeps the status-bearing exception out of the broader catch blocks
            // below, which would replace it with code 0.
            throw e;
        } catch (IOException e) {
            // Only SocketTimeoutException gets the substitute stream. The result keeps whatever
            // status was recorded before the timeout, if any.
            if (e instanceof SocketTimeoutException) {
                String json = "{\"success\":false,\"error\":{\"code\":\"0\",\"message\":\"Connection time out.Please try again later.\"}}";
                InputStream inputStream = new ByteArrayInputStream(json.getBytes());
                result.setInputStream(inputStream);
            }
            LogTag.e("Error while sendidng string to " + aUrl, e);
            // A timeout returns the substitute body. Any other I/O failure, and any other
            // exception, is reported as code 0.
            if (e instanceof SocketTimeoutException)
                return result;
            throw new NetworkException(0);
        } catch (Exception e) {
            LogTag.e("Error while sendidng string to " + aUrl, e);
            throw new NetworkException(0);
        }
    }

    /**
     * Creates a query from the passed parameters
     */
    private String getQuery(List<? extends NameValuePair> aParams)
            throws UnsupportedEncodingException {
        // Returns "" for an empty list or when every value is null. Callers test that length to
        // decide whether to add "?".
        StringBuilder result = new StringBuilder();
        // The flag puts "&" only between included pairs, so a skipped null value at the start
        // cannot leave a leading separator.
        boolean first = true;
        for (NameValuePair pair : aParams) {
            // For example, (q, "a&b"), (n, null), (p, "1") yields "q=a%26b&p=1", because the null
            // pair is skipped and "&" inside a value is percent-encoded.
            if (pair.getValue() == null)
                continue;
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Plain GET over HttpURLConnection, building the query like getQuery by skipping null values.
     * The status is recorded and logged. A non-2xx status is thrown with its code only when
     * throwExceptions is set; otherwise the error stream is returned.
     */
    public NetworkResult get(String aUrl, BasicNameValuePair... aParams) throws NetworkException {
        NetworkResult result = new NetworkResult();
        HttpURLConnection connection = null;
        try {
            String query = "";
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    // Pairs with a null value are left out entirely, so (a, null), (b, "2")
                    // produces just "b=2".
                    if (pair.getValue() != null) {
                        if (query.length() > 0)
                            query += "&";
                        query += URLEncoder.encode(pair.getName(), "UTF-8") + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
                    }
                }
            }
            if (query.length() > 0) {
                aUrl += "?" + query;
            }
            URL url = new URL(aUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setRequestMethod("GET");
            // Starts the query
            connection.connect();
            int responseCode = connection.getResponseCode();
            result.setHttpResponseCode(responseCode);
            // The status is logged together with the full URL, which includes the encoded query.
            LogTag.d("Send to " + aUrl + ">>>" + responseCode);
            if (responseCode >= 200 && responseCode < 300) {
                LogTag.d("Send to " + aUrl + " complete!");
                result.setInputStream(connection.getInputStream());
            } else {
                LogTag.d("Send to " + aUrl + " error!");
                result.setInputStream(connection.getErrorStream());
                LogTag.d("Error: " + result.readStream());
                // With the flag off, the caller must check the response code itself, because the
                // error stream is returned like a normal result.
                if (throwExceptions)
                    throw new NetworkException(responseCode);

            }
            return result;
        } catch (NetworkException e) {
            // Passes the status exception through unchanged, so the catch blocks below don't turn
            // it into code 0.
            throw e;
        } catch (IOException e) {
            if (e instanceof SocketTimeoutException) {
                String json = "{\"success\":false,\"error\":{\"code\":\"0\",\"message\":\"Connection time out.Please try again later.\"}}";
                InputStream inputStream = new ByteArrayInputStream(json.getBytes());
                result.setInputStream(inputStream);
            }
            LogTag.e("Error while sendidng string to " + aUrl, e);
            // I/O failures, timeouts included, are reported as code 0, like any other exception.
            throw new NetworkException(0);
        } catch (Exception e) {
            LogTag.e("Error while sendidng string to " + aUrl, e);
            throw new NetworkException(0);
        }
    }

    /**
     * Writes a multipart/form-data body by hand. Each pair becomes a text part, then an optional
     * file part with a fixed filename and content type, then the closing delimiter. The status and
     * response stream are stored, and readStream runs before the finally block closes the stream
     * and disconnects. With throwExceptions off, failures are only logged and the result is
     * returned as it stands.
     */
    public NetworkResult upload(String aUrl, File aFile, String aFileField, String aMethod, boolean isVideo, BasicNameValuePair... aParams)
            throws NetworkException {
        NetworkResult result = new NetworkResult();
        HttpURLConnection connection = null;
        OutputStream os = null;
        try {
            URL url = new URL(aUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setRequestMethod(aMethod);
            // The boundary in this header must match the delimiters written into the body below,
            // or the server cannot split the parts.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Opening the output stream connects, so every request property above must already be
            // set at this point.
            os = new BufferedOutputStream(connection.getOutputStream());

            // For example, with one pair (name, "Bob") and no file, the body is "--B", EOL, the
            // Content-Disposition line, two EOLs, "Bob", EOL, then "--B--" and two EOLs, where B
            // is the boundary.
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    os.write(("--" + MULTIPART_BOUNDARY + EOL).getBytes());

                    os.write(("Content-Disposition: form-data; name=\"" + pair.getName() + "\"").getBytes());
                    // The blank line separates the part header from its value. A null value is
                    // written as the text "null" by string concatenation, and getBytes uses the
                    // platform default charset.
                    os.write((EOL + EOL + pair.getValue() + EOL).getBytes());
                }
            }
            // The file part always goes last, after all text parts; with no file, only the closing
            // delimiter follows the text parts.
            if (aFile != null) {
                os.write(("--" + MULTIPART_BOUNDARY + EOL).getBytes());
                if (isVideo) {
                    // The filename sent is always "file.mp4" or "file.jpg", whatever the real file
                    // name; isVideo alone chooses both the name and the content type.
                    os.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"file.mp4\"" + EOL,
                            aFileField).getBytes());
                    os.write(("Content-Type: video/mp4" + EOL + EOL).getBytes());
                } else {
                    os.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"file.jpg\"" + EOL,
                            aFileField).getBytes());
                    os.write(("Content-Type: image/jpeg" + EOL + EOL).getBytes());
                }

                InputStream fis = null;
                try {
                    fis = new FileInputStream(aFile);
                    byte[] buffer = new byte[1024];
                    int bytes;
                    // The file is copied in 1024-byte chunks until read returns -1. The finally
                    // block below closes the file even if a write fails.
                    while ((bytes = fis.read(buffer)) > 0) {
                        os.write(buffer, 0, bytes);
                    }
                } finally {
                    try {
                        if (fis != null)
                            fis.close();
                    } catch (IOException e) {
                    }
                }

                // The EOL ends the raw file bytes before the closing delimiter. Text parts already
                // end with EOL, which is why the no-file branch below omits it.
                os.write((EOL + "--" + MULTIPART_BOUNDARY + "--" + EOL + EOL).getBytes());
                os.flush();
            } else {
                // Ends a body that contains only text parts, or no parts at all when aParams is
                // null.
                os.write(("--" + MULTIPART_BOUNDARY + "--" + EOL + EOL).getBytes());
                os.flush();
            }

            // getResponseCode sends the finished body and waits for the reply. Timeouts surface
            // here as IOException.
            int responseCode = connection.getResponseCode();
            result.setHttpResponseCode(responseCode);
            if (responseCode >= 200 && responseCode < 300) {
                LogTag.d("Send to " + aUrl + " complete!");
                // The Content-Encoding header decides whether to wrap the stream in
                // GZIPInputStream, because gzip was requested explicitly.
                if (connection.getContentEncoding() != null && connection.getContentEncoding().equalsIgnoreCase("gzip"))
                    result.setInputStream(new GZIPInputStream(connection.getInputStream()));
                else
                    result.setInputStream(connection.getInputStream());
                // Runs while the connection is still open; the finally block disconnects it before
                // the result is returned.
                result.readStream();
            } else {
                LogTag.d("Send to " + aUrl + " error!");
                if (connection.getContentEncoding() != null && connection.getContentEncoding().equalsIgnoreCase("gzip"))
                    result.setInputStream(new GZIPInputStream(connection.getErrorStream()));
                else
                    result.setInputStream(connection.getErrorStream());
                LogTag.d("Error: " + result.readStream());
                // This NetworkException is not caught by the blocks below, but the finally block
                // still closes the stream and disconnects.
                if (throwExceptions)
                    throw new NetworkException(responseCode);

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // MalformedURLException extends IOException, so it must be caught first. Both cases
            // throw code 0 only when the flag is set.
            if (throwExceptions)
                throw new NetworkException(0);
        } catch (IOException e) {
            e.printStackTrace();
            if (throwExceptions)
                throw new NetworkException(0);
        } finally {
            // Runs on every path, success, status exception or I/O failure, so the request stream
            // is always released.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogTag.e("sendFileToServer exception: close OutputStream", e);
                }
            }
            // Disconnect comes after the body has already been read by readStream, or after a
            // failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Builds an Apache multipart POST with text parts for the non-null pairs and one file part
     * under aFileField, typed image/jpeg or video/mp4. The status is not checked and the body
     * stream is returned unread. Any I/O failure, timeouts included, is thrown as code 0.
     */
    @SuppressWarnings("deprecation")
    public NetworkResult httpMimeUpload(String aUrl, File aFile, String aFileField, String aMethod, boolean isVideo, BasicNameValuePair... aParams)
            throws NetworkException {
        NetworkResult result = new NetworkResult();
        InputStream inputStream = null;
        HttpResponse httpResponse = null;
        try {
            DefaultHttpClient httpClient = getDefaultHttpClient();
            HttpPost req = new HttpPost(aUrl);
            MultipartEntity mpe = new MultipartEntity();
            // isVideo only switches the declared content type of the file part; the file itself is
            // sent as it is.
            String mimeType = "image/jpeg";

            if (isVideo)
                mimeType = "video/mp4";

            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    if (pair.getValue() != null) {
                        mpe.addPart(pair.getName(), new
                                StringBody(pair.getValue().toString()));
                    }
                }
            }

            // The file part is added after the text parts, so it comes last in the multipart body.
            mpe.addPart(aFileField, new FileBody(aFile, mimeType));
            req.setEntity(mpe);
            req.addHeader("Accept-Encoding", "gzip");
            // The file is read while the request is being executed, so a missing or unreadable
            // file surfaces here as an IOException.
            httpResponse = httpClient.execute(req);
            inputStream = httpResponse.getEntity()
                    .getContent();

            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");

            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new NetworkException(0);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new NetworkException(0);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException(0);
        }
        // The stream is returned open and may be gunzipped. No status code is stored in the
        // result.
        result.setInputStream(inputStream);
        return result;
    }

    /**
     * Multipart POST in which a pair becomes a file part when its name contains "[photo",
     * "photos[", "[image" or "[selfie_photo]" and its value looks like a local path. All other
     * non-null pairs become text parts, and pairs with null values are dropped.
     */
    @SuppressWarnings("deprecation")
    public NetworkResult httpMimeUpload(String aUrl, BasicNameValuePair... aParams)
            throws NetworkException {
        NetworkResult result = new NetworkResult();
        InputStream inputStream = null;
        HttpResponse httpResponse = null;
        try {
            DefaultHttpClient httpClient = getDefaultHttpClient();
            HttpPost req = new HttpPost(aUrl);
            MultipartEntity mpe = new MultipartEntity();
            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    // For example, ("report[photo]", "/sdcard/a.jpg") becomes an image/jpeg file
                    // part, while ("title", "Pothole") stays text.
                    if (pair.getName().contains("[photo") || pair.getName().contains("photos[") || pair.getName().contains("[image") || pair.getName().contains("[selfie_photo]")) {
                        // A value that is the literal string "null" or contains "http" is sent as
                        // text, so a remote image reference is passed on as a plain string rather
                        // than opened as a file.
                        if (pair.getValue() != null && !pair.getValue().equals("null") && !pair.getValue().contains("http")) {
                            File sourceFile = new File(pair.getValue());
                            FileBody fileBody = new FileBody(sourceFile, "image/jpeg");
                            mpe.addPart(pair.getName(), fileBody);
                        } else if (pair.getValue() != null) {
                            mpe.addPart(pair.getName(), new
                                    StringBody(pair.getValue().toString()));
                        }
                    } else {
                        // Names outside the photo patterns are always sent as text when their
                        // value is non-null.
                        if (pair.getValue() != null) {
                            mpe.addPart(pair.getName(), new
                                    StringBody(pair.getValue().toString()));
                        }
                    }

                }
            }
            req.setEntity(mpe);
            req.addHeader("Accept-Encoding", "gzip");
            httpResponse = httpClient.execute(req);
            inputStream = httpResponse.getEntity()
                    .getContent();

            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");

            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new NetworkException(0);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new NetworkException(0);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException(0);
        }
        // As in the other Apache methods, the status is not recorded and the stream is returned
        // open.
        result.setInputStream(inputStream);
        return result;
    }

    /**
     * Multipart POST with text parts for the non-null pairs and one file part per list entry, each
     * under the field name at the same index. Document files keep the FileBody default type, and
     * the others use image/jpeg or video/mp4. readStream is called on the result before it is
     * returned.
     */
    @SuppressWarnings("deprecation")
    public NetworkResult httpMimeUpload(String aUrl, List<File> aFile, List<String> aFileField,
                                        boolean isVideo, BasicNameValuePair... aParams)
            throws NetworkException {
        NetworkResult result = new NetworkResult();
        InputStream inputStream = null;
        HttpResponse httpResponse = null;
        try {
            DefaultHttpClient httpClient = getDefaultHttpClient();
            HttpPost req = new HttpPost(aUrl);
            MultipartEntity mpe = new MultipartEntity();
            String mimeType = "image/jpeg";

            if (isVideo)
                mimeType = "video/mp4";

            if (aParams != null) {
                for (BasicNameValuePair pair : aParams) {
                    if (pair.getValue() != null) {
                        mpe.addPart(pair.getName(), new
                                StringBody(pair.getValue().toString()));
                    }
                }
            }

            // Files and field names are matched by index, so aFileField needs at least as many
            // entries as aFile. A null file is skipped but still uses up its index, which keeps
            // the later pairs aligned.
            for (int i = 0; i < aFile.size(); i++) {

                if (aFile.get(i) != null) {
                    // The test is a substring match on the name. For example, "report.pdf" and
                    // "notes.docx" get the default type, while "a.jpg" with isVideo false is sent
                    // as image/jpeg.
                    if (aFile.get(i).getName().contains(".pdf") || aFile.get(i).getName().contains(".docx") || aFile.get(i).getName().contains(".doc")) {
                        FileBody fileBody = new FileBody(aFile.get(i));
                        mpe.addPart(aFileField.get(i), fileBody);
                    } else {
                        // Any name that is not a document goes out with the shared mimeType chosen
                        // once from isVideo, so every non-document file in the list gets the same
                        // type.
                        FileBody fileBody = new FileBody(aFile.get(i), mimeType);
                        mpe.addPart(aFileField.get(i), fileBody);
                    }

                }


            }

            req.addHeader("Accept-Encoding", "gzip");
            req.setEntity(mpe);
            httpResponse = httpClient.execute(req);
            inputStream = httpResponse.getEntity()
                    .getContent();

            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");

            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new NetworkException(0);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new NetworkException(0);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException(0);
        }
        result.setInputStream(inputStream);
        // Unlike the other Apache methods, the stream goes through readStream here before the
        // result reaches the caller.
        result.readStream();
        return result;
    }
}
