/*
 * Sends a request to an acceleration URL and remembers, per original URL, which acceleration URL
 * gave a cacheable response, so later calls can be served from OkHttp's cache under that URL.
 * proceedWithCache is the entry point. When TPCache has no mapping, it goes to the network and
 * records the mapping through updateCacheAndRespond. When a mapping exists, it first asks the
 * chain for an only-if-cached response. It falls back to the network if that status is not
 * cacheable, and it revalidates with a conditional request once the cached copy is judged stale.
 * Every returned response passes through rebuildResponse, so the caller sees its own request. The
 * static Cache, reached through synchronized accessors, gates the mapping updates.
 */
package com.velsarex.VelsaRexSDK;

import android.util.Log;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.CacheStrategy;
import com.squareup.okhttp.internal.http.HttpDate;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

class TPAccelerateViaURLRewriteStrategy {
    /**
     * Shared by every caller and set only through setCache. In this class it acts only as a
     * switch: while it is null, updateCache records no TPCache mappings.
     */
    private static Cache urlCache = null;
    /**
     * Accepts a stored entry of any age and forbids the network. On a cache miss OkHttp answers
     * 504, which isCacheableStatus rejects, so proceedWithCache falls back to the accelerate
     * request.
     */
    private static final CacheControl onlyIfCachedControl = new CacheControl.Builder().onlyIfCached().
        maxStale(Integer.MAX_VALUE, TimeUnit.SECONDS).build();

    /**
     * Puts the caller's request on the response and on its cache and network parts, so the app
     * sees its original URL rather than the acceleration URL. A prior response instead keeps its
     * own request, with the URL converted by TPCFHttp.uriToUrl and the tag copied from the
     * caller's request.
     */
    private static Response rebuildResponse(Request request, Response response) throws IOException {
        Response.Builder respBuilder = response.newBuilder();
        respBuilder.request(request);
        if (response.cacheResponse() != null)
            respBuilder.cacheResponse(response.cacheResponse().newBuilder().request(request).build());
        if (response.networkResponse() != null)
            respBuilder.networkResponse(response.networkResponse().newBuilder().request(request).build());
        if (response.priorResponse() != null) {
            Request priorRequest = response.priorResponse().request().newBuilder().
                url(TPCFHttp.uriToUrl(response.priorResponse().request().uri())).tag(request.tag()).build();
            respBuilder.priorResponse(response.priorResponse().newBuilder().request(priorRequest).build());
        }
        return respBuilder.build();
    }

    /**
     * The literal 308 is used because HttpURLConnection has no constant for it. For example, a 504
     * from an only-if-cached miss returns false.
     */
    private static boolean isCacheableStatus(int statusCode) {
        boolean cacheable = false;

        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case 308: // HTTP_PERM_REDIRECT:
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_BAD_METHOD:
            case HttpURLConnection.HTTP_GONE:
            case HttpURLConnection.HTTP_REQ_TOO_LONG:
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                cacheable = true;
                break;
        }
        return cacheable;
    }

    /**
     * Returns null when the cached response is still fresh or carries no date; otherwise it
     * returns a validation request to urlStr. Example: with max-age 3600 and a server date two
     * hours old, 7200 >= 3600, so a request is built.
     */
    private static Request buildConditionalRequest(Response sentResponse, String urlStr) {
        Date now = new Date();
        String eTag = null;
        String lastModifiedStr = null, serverDateStr = null, dateStr = null;
        Date responseDate = null, serverDate = null, expires = null;
        boolean needsConversion = false;

        for (int i = 0, size = sentResponse.headers().size(); i < size; i++) {
            String fieldName = sentResponse.headers().name(i);
            String value = sentResponse.headers().value(i);

            if ("X-VelsaRex-Date".equalsIgnoreCase(fieldName)) {
                serverDateStr = value;
                serverDate = HttpDate.parse(value);
            } else if ("Expires".equalsIgnoreCase(fieldName)) {
                expires = HttpDate.parse(value);
            } else if ("Last-Modified".equalsIgnoreCase(fieldName)) {
                lastModifiedStr = value;
            } else if ("ETag".equalsIgnoreCase(fieldName)) {
                eTag = value;
            } else if ("Date".equalsIgnoreCase(fieldName)) {
                dateStr = value;
                responseDate = HttpDate.parse(value);
            }
        }

        // With neither max-age nor Expires present, this default of true leaves the response
        // always revalidated.
        needsConversion = true;
        // OkHttp reports -1 when the response carries no max-age directive.
        int maxAgeInSeconds = sentResponse.cacheControl().maxAgeSeconds();
        // X-VelsaRex-Date wins over Date; the Date header is held in responseDate.
        if (serverDate == null && responseDate != null) {
            serverDate = responseDate;
            serverDateStr = dateStr;
        }

        // Without any date the age cannot be measured, so the cached response is used as it is.
        if (serverDate == null)
            return null;

        if (maxAgeInSeconds != -1) {
            // Allow half a day of clock skew
            long skewTimeSeconds = -(24 * 60 * 60) / 2;
            long secondsFromServerDate = (now.getTime() - serverDate.getTime()) / 1000;
            needsConversion = (secondsFromServerDate <= skewTimeSeconds
                    || secondsFromServerDate >= maxAgeInSeconds);
        } else if (expires != null) {
            long msFromExpires = now.getTime() - expires.getTime();
            // An Expires time equal to now or earlier counts as stale.
            needsConversion = (msFromExpires >= 0);
        }

        if (!needsConversion)
            return null;

        // Carries only the URL and one validator, with none of the original headers. The validator
        // is the ETag first, then Last-Modified, then the server date string.
        Request.Builder builder = new Request.Builder().url(urlStr);
        if (eTag != null) {
            builder.header("If-None-Match", eTag);
        } else if (lastModifiedStr != null) {
            builder.header("If-Modified-Since", lastModifiedStr);
        } else {
            builder.header("If-Modified-Since", serverDateStr);
        }

        return builder.build();
    }

    /**
     * Records the mapping before rebuilding, because rebuildResponse replaces the request that
     * updateCache compares against.
     */
    private static Response updateCacheAndRespond(Request origRequest, Request modRequest, Response sentResponse) throws IOException {
        updateCache(sentResponse, modRequest, origRequest.urlString());
        return rebuildResponse(origRequest, sentResponse);
    }

    private static void updateCache(Response sentResponse, Request modRequest, String origUrlStr) {
        Cache accCache = TPAccelerateViaURLRewriteStrategy.getCache();
        if (accCache == null) return;
        if (CacheStrategy.isCacheable(sentResponse, modRequest)) {
            // If the chain followed a redirect, sentResponse.request() holds a different URL, and
            // that mapping is rejected.
            if (modRequest.urlString().equals(sentResponse.request().urlString()))
                TPCache.put(origUrlStr, modRequest.urlString());
            else if (TPLog.LOG13.isEnabled("TPAccViaURLRewrite"))
                Log.d("TPAccViaURLRewrite", "Rejecting TPCache " +
                        "update. Request URL != Response URL\n\tRequest URL:  " +
                        modRequest.urlString() + "\n\tResponse URL: " +
                        sentResponse.request().urlString());
        }
    }

    /**
     * Both accessors lock on the class, so setCache from any interceptor instance is visible to
     * calls running on other threads.
     */
    static synchronized Cache getCache() {
        return TPAccelerateViaURLRewriteStrategy.urlCache;
    }

    static synchronized void setCache(Cache inCache) {
        TPAccelerateViaURLRewriteStrategy.urlCache = inCache;
    }

    static Response proceedWithCache(Interceptor.Chain chain, Request origRequest, TPCFHttp tpReq) throws IOException {
        Response response = null;
        Request.Builder builder = new Request.Builder();
        String origUrlStr = origRequest.urlString();

        // names() yields each name once and header() returns its last value, so only the last
        // value of a repeated header is copied.
        for (String name : origRequest.headers().names()) {
            builder.addHeader(name, origRequest.header(name));
        }

        // Only POST and PUT bodies are carried onto the accelerate request.
        if (origRequest.method().equalsIgnoreCase("POST"))
            builder.post(origRequest.body());
        else if (origRequest.method().equalsIgnoreCase("PUT"))
            builder.put(origRequest.body());

        Request accelerateRequest = builder.url(tpReq.accelerateUrl).addHeader("X-VelsaRex-Info", "acc=true").build();
        String accUrlStr = TPCache.get(origUrlStr);
        if (accUrlStr == null) {
            Response sentResponse = chain.proceed(accelerateRequest);
            response = updateCacheAndRespond(origRequest, accelerateRequest, sentResponse);
        } else {
            // Holds only the mapped URL and the only-if-cached control, so the original headers do
            // not take part in this cache lookup.
            Request modifiedRequest = new Request.Builder().url(accUrlStr).cacheControl(
                    onlyIfCachedControl).build();

            response = chain.proceed(modifiedRequest);
            boolean isCacheableResponse = (response != null && isCacheableStatus(response.code()));
            if (!isCacheableResponse) {
                // Closes the rejected body before the second proceed, so its source is not left
                // open.
                if (response != null)
                    response.body().close();
                // Drops the mapping; a new one is recorded only if the fresh network response
                // passes updateCache.
                TPCache.remove(origUrlStr);
                Response sentResponse = chain.proceed(accelerateRequest);
                response = updateCacheAndRespond(origRequest, accelerateRequest, sentResponse);
            } else {
                Request conditionalRequest = buildConditionalRequest(response, accelerateRequest.urlString());
                if (conditionalRequest != null) {
                    Response sentResponse = chain.proceed(conditionalRequest);
                    if (sentResponse.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        TPEventLog eventLog = tpReq.eventLog;
                        if (eventLog != null) {
                            // fillEventLog leaves a 3 in place when only a cache response is
                            // present, so this source survives the later logging.
                            eventLog.responseSource = 3;
                            eventLog.reason = "cached-response";
                        }
                        // Keeps the cached body but attaches the 304's network response.
                        response = response.newBuilder().networkResponse(sentResponse.networkResponse()).build();
                        sentResponse.body().close();
                    } else {
                        // A changed response replaces the cached one without passing through
                        // updateCache, so the existing mapping stays as it is.
                        response.body().close();
                        response = sentResponse;
                    }
                }
                response = rebuildResponse(origRequest, response);
            }
        }
        return response;
    }
}
