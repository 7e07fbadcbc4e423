/*
 * Maps failures from Retrofit calls to a user-facing notification string, can push that string to
 * NetworkStatusReceiver, and reports unexpected cases to AnalyticsUtil. Errors with a cause are
 * sorted by the cause's exception type and, for socket errors, by words in its message. Errors
 * without a cause are sorted by the HTTP status taken from the Retrofit response. Several branches
 * leave the text null, and a null or empty text means no notification is shown. The remaining
 * methods pull the status code, the raw body or a header out of a Retrofit error or response.
 */
package com.tornerex.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.tornerex.R;
import com.tornerex.THApplication;
import com.tornerex.receivers.NetworkStatusReceiver;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;

public class RetrofitUtil {

    /**
     * Always asks resolveErrorMessage to notify, so callers get the notification as a side effect
     * but not the returned text.
     */
    public static void handleError(final Throwable e) {
        RetrofitUtil.resolveErrorMessage(e, true);
    }

    /**
     * Returns the chosen message, or null for errors that stay silent; the notification is only
     * sent when proceedWithThrowingUp is true.
     */
    private static String resolveErrorMessage(final Throwable error, final boolean proceedWithThrowingUp) {
        String text = null;

        final Resources resources = THApplication.getAppContext().getResources();
        if (null != error) {
            // The cause carries the transport-level exception, and its type decides the message
            // before any status code is considered.
            final Throwable cause = error.getCause();
            if (null != cause) {
                // Timeouts, unknown hosts and interrupted I/O all show the no-connection message.
                if (cause instanceof SocketTimeoutException) {
                    text = resources.getString(R.string.notification_no_internet_connection);
                } else if (cause instanceof UnknownHostException) {
                    text = resources.getString(R.string.notification_no_internet_connection);
                } else if (cause instanceof InterruptedIOException) {
                    text = resources.getString(R.string.notification_no_internet_connection);
                } else if (cause instanceof ConnectException) {
                    // ConnectException is a subclass of SocketException, so it must be tested
                    // before the SocketException branch, or that branch would catch it.
                    final String errorMessage = cause.getMessage();
                    if (null != errorMessage) {
                        // Locale.ROOT keeps the lowercasing independent of the device language, so
                        // errno names such as enetunreach match on every locale.
                        final String lowerCaseErrorMessage = errorMessage.toLowerCase(Locale.ROOT);
                        if (lowerCaseErrorMessage.indexOf("enetunreach") >= 0) {
                            text = resources.getString(R.string.notification_no_internet_connection);
                        } else if (lowerCaseErrorMessage.indexOf("econnrefused") >= 0) {
                            text = resources.getString(R.string.notification_no_internet_connection);
                        } else if (lowerCaseErrorMessage.indexOf("ehostunreach") >= 0) {
                            text = resources.getString(R.string.notification_no_internet_connection);
                        } else if (lowerCaseErrorMessage.indexOf("etimedout") >= 0) {
                            text = resources.getString(R.string.notification_no_internet_connection);
                        } else if (lowerCaseErrorMessage.indexOf("einval") >= 0) {
                            text = resources.getString(R.string.notification_no_internet_connection);
                        } else {
                            // A connect failure with any other message is treated as a service
                            // problem and reported, since it fell outside the known errno names.
                            text = resources.getString(R.string.notification_unavailable_service);
                            AnalyticsUtil.logException(new RuntimeException(error));
                        }
                    } else {
                        text = resources.getString(R.string.notification_unavailable_service);
                        AnalyticsUtil.logException(new RuntimeException("message is null", error));
                    }
                } else if (cause instanceof SocketException) {
                    final String errorMessage = cause.getMessage();
                    if (null != errorMessage) {
                        final String lowerCaseErrorMessage = errorMessage.toLowerCase(Locale.ROOT);
                        // Here the full phrase, including the parenthesized description, must
                        // appear; a bare etimedout without it falls through to the
                        // unavailable-service case.
                        if (-1 != lowerCaseErrorMessage.indexOf("etimedout (connection timed out)")) {
                            text = resources.getString(R.string.notification_no_internet_connection);
                        } else if (-1 != lowerCaseErrorMessage.indexOf("econnreset (connection reset by peer)")) {
                            text = resources.getString(R.string.notification_no_internet_connection);
                        } else if (lowerCaseErrorMessage.indexOf("ehostunreach") >= 0) {
                            text = resources.getString(R.string.notification_no_internet_connection);
                        } else {
                            text = resources.getString(R.string.notification_unavailable_service);
                            AnalyticsUtil.logException(new RuntimeException(error));
                        }
                    } else {
                        text = resources.getString(R.string.notification_unavailable_service);
                        AnalyticsUtil.logException(new RuntimeException("message is null", error));
                    }
                } else if (cause instanceof SocketTimeoutException) {
                    text = resources.getString(R.string.notification_no_internet_connection);
                } else if (cause instanceof SSLException) {
                    // SSL errors, protocol errors and a premature end of stream are also shown as
                    // a connectivity problem.
                    text = resources.getString(R.string.notification_no_internet_connection);
                } else if (cause instanceof ProtocolException) {
                    text = resources.getString(R.string.notification_no_internet_connection);
                } else if (cause instanceof EOFException) {
                    text = resources.getString(R.string.notification_no_internet_connection);
                } else if (cause instanceof ConversionException) {
                    // Conversion failures never set text, so the user sees nothing. A non-null
                    // message is never reported either, whether or not it matches the two known
                    // patterns; only a null message is logged.
                    final String message = cause.getMessage();
                    if (null != message) {
                        final String lowerCase = message.toLowerCase();
                        if (-1 != lowerCase.indexOf("expected begin_array but was string at line ")) {
                            // known conversion problem, ignored
                        } else if (-1 != lowerCase.indexOf("to accept malformed json at line ")) {
                            // malformed json, ignored
                        }
                    } else {
                        AnalyticsUtil.logException(new RuntimeException("unexpected ConversionException", error));
                    }

                } else if (cause instanceof IOException) {
                    // This IOException branch comes after its more specific subclasses, so it only
                    // catches other I/O failures. The text stays null in every case, and only
                    // messages other than the two tolerated ones are reported.
                    final String message = cause.getMessage();
                    if (null != message && message.toLowerCase(Locale.ROOT).startsWith("illegal character in query at index")) {
                        // it's ok, show nothing
                    } else if (null != message && message.toLowerCase().equals("hostname 'api.example' was not verified")) {
                        // it's ok, show nothing
                    } else {
                        AnalyticsUtil.logException(new RuntimeException("unexpected ioException", error));
                    }
                } else {
                    // Any other cause type is reported but produces no message.
                    AnalyticsUtil.logException(new RuntimeException("this is not something we were expecting", error));
                }
            } else {
                // there is no cause
                final int statusCode = RetrofitUtil.getStatusCode(error);
                // Without a cause, the HTTP status drives the choice. getStatusCode gives -1 when
                // there is no response, and -1 / 100 is 0 in Java, so that case lands in the final
                // else.
                final int statusGroup = statusCode / 100;
                // For example, 204 / 100 is 2, so a failed call with a success status shows the
                // unavailable-service text and is reported.
                if (statusGroup == 2) { // 2xx
                    text = resources.getString(R.string.notification_unavailable_service);
                    AnalyticsUtil.logException(new RuntimeException("2xx why?, http response code = " + RetrofitUtil.getStatusCode(error), error));
                } else if (statusGroup == 3) { // 3xx
                    text = resources.getString(R.string.notification_error);
                    AnalyticsUtil.logException(new RuntimeException("handled: 3xx, http response code = " + RetrofitUtil.getStatusCode(error), error));
                } else if (statusCode == 400) {
                    text = resources.getString(R.string.notification_error);
                    // not really an exception
                } else if (statusCode == 401) {
                    // no notification for 401
                } else if (statusCode == 404) {
                    text = resources.getString(R.string.notification_error);
                    // not really an exception
                } else if (statusCode == 403) {
                    text = resources.getString(R.string.notification_error);
                } else if (statusGroup == 5) { // 5xx
                    text = resources.getString(R.string.notification_error);
                    // Every 5xx shows the generic error; only codes outside 500 to 504, such as
                    // 507, are also reported to analytics.
                    switch (statusCode) {
                        case 500:
                        case 501:
                        case 502:
                        case 503:
                        case 504:
                            // not really an exception
                            break;
                        default:
                            AnalyticsUtil.logException(new RuntimeException("handled: 5xx, http response code = " + RetrofitUtil.getStatusCode(error), error));
                            break;
                    }
                } else {
                    text = resources.getString(R.string.notification_unavailable_service);
                    // The two analytics messages differ only in noting whether the error had a
                    // message; both paths show the same text.
                    if (null != error.getMessage()) {
                        AnalyticsUtil.logException(new RuntimeException("there is no cause in this error, http response code = " + RetrofitUtil.getStatusCode(error), error));
                    } else {
                        AnalyticsUtil.logException(new RuntimeException("there is no cause in this error and message is null, http response code = " + RetrofitUtil.getStatusCode(error), error));
                    }
                }
            }
        } else {
            // A null error still yields the unavailable-service text and a report.
            text = resources.getString(R.string.notification_unavailable_service);
            AnalyticsUtil.logException(new RuntimeException("the error is null"));
        }
        Logger.d("text = " + text);
        // Null or empty text, which the silent branches above produce, never reaches
        // NetworkStatusReceiver.
        if (proceedWithThrowingUp && !TextUtils.isEmpty(text)) {
            NetworkStatusReceiver.notifyError(text);
        }
        return text;
    }

    /**
     * Returns -1 when the throwable is not a RetrofitError or carries no response.
     */
    public static int getStatusCode(Throwable throwable) {
        if (throwable instanceof RetrofitError) {
            Response response = ((RetrofitError) throwable).getResponse();
            if (response != null) {
                return response.getStatus();
            }
        }

        return -1;
    }

    /**
     * Reads the raw bytes of the error response body and decodes them with the platform default
     * charset. The body must be a TypedByteArray, otherwise the cast throws ClassCastException.
     * Returns an empty string, not null, when there is no RetrofitError, response, body or bytes.
     */
    public static String getResponseBody(Throwable throwable) {
        if ((throwable instanceof RetrofitError) && (((RetrofitError) throwable).getResponse() != null) && (((RetrofitError) throwable).getResponse().getBody() != null)) {
            byte[] bytes = ((TypedByteArray) ((RetrofitError) throwable).getResponse().getBody()).getBytes();

            if (bytes != null) {
                String text = new String(bytes);

                return text;
            }
        }

        return "";
    }

    /**
     * Returns the value of the first header whose name matches case-insensitively, or null when
     * the response, its header list or a match is missing.
     */
    public static String getHeaderValue(Response response, String headerName) {
        if ((response != null) && (response.getHeaders() != null)) {
            for (Header header: response.getHeaders()) {
                if (header.getName().equalsIgnoreCase(headerName)) {
                    return header.getValue();
                }
            }
        }

        return null;
    }
}
