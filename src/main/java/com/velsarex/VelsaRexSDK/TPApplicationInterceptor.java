/*
 * An OkHttp interceptor that routes each call according to the mode of a new TPCFHttp built from
 * its URL. Mode 1 re-sends the request on this.client with forwarding and acceleration headers,
 * and mode 2 hands it to TPAccelerateViaURLRewriteStrategy.proceedWithCache. Any other mode
 * proceeds with the request unchanged. If isAccelerationFailed judges the attempt failed, it
 * starts a second TPCFHttp whose event log links back to the first, and resends the original
 * request down the chain. Other IOExceptions are submitted to the event log and rethrown. Except
 * in mode 3, the event log is filled from the response and the body is wrapped in
 * TPRealResponseBody tied to the TPCFHttp.
 */
package com.velsarex.VelsaRexSDK;

import android.os.SystemClock;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLException;

public class TPApplicationInterceptor implements Interceptor {
    /**
     * Used only for mode 1, where the modified request runs as a new call on this client instead
     * of through chain.proceed.
     */
    private final OkHttpClient client;

    TPApplicationInterceptor(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The new body reads from the same source and keeps the original content type and length,
     * including -1 when the length is unknown.
     */
    private Response wrapResponseBody(Response sentResponse, final TPCFHttp request) throws IOException {
        ResponseBody originalBody = sentResponse.body();
        TPRealResponseBody body = new TPRealResponseBody(originalBody.source(),
                originalBody.contentType(), originalBody.contentLength(), request);
        return sentResponse.newBuilder().body(body).build();
    }

    /**
     * Duration is elapsed milliseconds since startTime, cast to int. The responseSource values
     * are: network only gives 1, cache only gives 2 unless proceedWithCache already set 3, and
     * both present with a non-304 network code gives 4. The remaining cases, a 304 revalidation or
     * neither part present, give 3.
     */
    private void fillEventLog(Request origRequest, Response sentResponse, TPEventLog eventLog) {
        eventLog.statusCode = sentResponse.code();
        eventLog.duration = ((int) (SystemClock.elapsedRealtime() - eventLog.startTime));
        eventLog.contentType = sentResponse.header("Content-Type");
        eventLog.url = origRequest.urlString();
        eventLog.setMethod(origRequest.method());
        eventLog.setFlowId(sentResponse.header("X-Velsarex-Flow-ID"));
        Response cacheResponse = sentResponse.cacheResponse();
        Response networkResponse = sentResponse.networkResponse();

        if (networkResponse != null && cacheResponse == null)
            eventLog.responseSource = 1;
        else if (cacheResponse != null && networkResponse == null) {
            if (eventLog.responseSource != 3) {
                eventLog.responseSource = 2;
                eventLog.reason = "cached-response";
            }
        } else if (networkResponse != null && networkResponse.code() != HttpURLConnection.HTTP_NOT_MODIFIED) {
            eventLog.responseSource = 4;
        } else {
            eventLog.responseSource = 3;
            eventLog.reason = "cached-response";
        }
    }

    /**
     * When shouldAccelerate is false, the result is always false and the reason is only logged.
     * For HTTPS, only an SSLException with no response counts as a failure. For HTTP, only a 502
     * response counts, so an HTTPS 502 returns false.
     */
    protected static boolean isAccelerationFailed(TPCFHttp req, Response sentResponse, IOException e) {
        boolean isFailure = false;

        if (!req.shouldAccelerate()) {
            if (TPLog.LOG13.isEnabled())
                TPLog.LOG13.d("TPAppInterceptor",
                        "shouldAccelerate returned false [" + req.eventLog.reason + "]");
        } else if (req.isHttps) {
            if (sentResponse == null && e instanceof SSLException)
                isFailure = true;
        } else if (sentResponse != null && sentResponse.code() == HttpURLConnection.HTTP_BAD_GATEWAY) {
            if (TPLog.LOG13.isEnabled()) TPLog.LOG13.d("TPAppInterceptor", "response code == 502");
            isFailure = true;
        }
        return isFailure;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Methods other than GET, POST and PUT are passed to TPCFHttp as not cacheable and get the
        // reason "http-method".
        boolean shouldCache = (chain.request().method().equals("GET") ||
                chain.request().method().equals("POST") ||
                chain.request().method().equals("PUT"));
        Request origRequest = chain.request();
        TPCFHttp req = new TPCFHttp(origRequest.url(), 1, shouldCache);
        int mode = req.mode;
        Response response = null;
        IOException exception = null;
        TPEventLog eventLog = req.eventLog;
        eventLog.httpStack = "OkHttp";
        if (!shouldCache) eventLog.reason = "http-method";

        try {
            switch (mode) {
                case 1: // send through the acceleration proxy
                    Request.Builder builder = chain.request().newBuilder();
                    TPControlChannelStateMachine machine = TPControlChannelStateMachine.getInstance();
                    // Lists the client address, then the proxy address, from the shared state
                    // machine.
                    String xfwd = machine.clientAddress + ", " + machine.proxyAddress;
                    builder.addHeader("X-Forwarded-For", xfwd);
                    builder.addHeader("X-VelsaRex-Info", "acc=true");
                    builder.addHeader("X-VelsaRex-OID", String.valueOf(req.getOid()));
                    Request modifiedRequest = builder.build();
                    response = this.client.newCall(modifiedRequest).execute();
                    break;

                case 2: // rewrite the URL and use the cache
                    response = TPAccelerateViaURLRewriteStrategy.proceedWithCache(chain, origRequest, req);
                    break;
                default:
                    response = chain.proceed(origRequest);
            }
        } catch (IOException exp) {
            // The exception is held rather than rethrown, so the fallback check below still runs
            // for SSL failures.
            exception = exp;
            if (TPLog.LOG10.isEnabled()) exp.printStackTrace();
        }

        if (isAccelerationFailed(req, response, exception)) {
            // Closes the failed attempt's log with 502 and its duration; the retry's log links to
            // it through previousLog.
            eventLog.statusCode = HttpURLConnection.HTTP_BAD_GATEWAY;
            eventLog.duration = ((int) (SystemClock.elapsedRealtime() - eventLog.startTime));
            TPEventLog acceleratedLog = eventLog;
            req = new TPCFHttp(origRequest.url(), 1, false);
            eventLog = req.eventLog;
            eventLog.reason = "acceleration-failed";
            eventLog.previousLog = acceleratedLog;
            if (response != null && response.body() != null) {
                // Reads the failed response body to its end before the retry.
                response.body().bytes();
            }
            // An IOException from this retry propagates directly, with no event log submitted.
            response = chain.proceed(origRequest);
        } else if (exception != null) {
            if (req != null) {
                if (req.eventLog != null) {
                    eventLog.errorMessage = exception.getMessage();
                    eventLog.submit();
                }
                req.finish();
            }
            throw (exception);
        }

        // mode was captured before any fallback, so a fallen-back call still takes its original
        // mode's branch, now with the replacement TPCFHttp.
        switch (mode) {
            case 1:
                String connectionId = response.header("X-VelsaRex-ConnID");
                if (connectionId != null) {
                    try {
                        // A non-numeric header value is ignored, leaving the connection id unset.
                        req.setConnectionId(Integer.parseInt(connectionId, 10));
                    } catch (Exception ignore) {
                    }
                }
                break;
            case 3:
                // Mode 3 returns the response as received, with no event log fill and no body
                // wrapping.
                return response;
            default:
        }
        fillEventLog(origRequest, response, eventLog);
        return wrapResponseBody(response, req);
    }

    /**
     * The cache is static, so setting it here affects every interceptor instance.
     */
    public void setCache(Cache cache) {
        TPAccelerateViaURLRewriteStrategy.setCache(cache);
    }
}
