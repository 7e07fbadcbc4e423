package com.tornerex.utils

import android.content.Context
import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateTimeUtil {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private val ISO8601_DATE_FORMATTER = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            // Z parses and prints numeric offsets such as -0800.
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        }
    }

    private val ISO8601_NO_Z_DATE_FORMATTER = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            // No offset is written, so the text is in the device's default time zone.
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        }
    }

    @JvmStatic
    fun minutesSince(start: Long): Long {
        // toMinutes truncates, so 119999 ms gives 1; a future start gives a negative result.
        val millis = System.currentTimeMillis() - start
        return TimeUnit.MILLISECONDS.toMinutes(millis)
    }

    fun hoursSince(start: Long): Long =
        TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - start)

    @JvmStatic
    @Throws(ParseException::class)
    fun parseIso8601(iso8601String: String?): Long? {
        // Throws ParseException when the start of the text doesn't match; trailing text after a
        // valid date is ignored.
        return ISO8601_DATE_FORMATTER.get()
                ?.parse(iso8601String)
                ?.time
    }

    fun formatIso8601NoZ(date: Long): String? {
        return ISO8601_NO_Z_DATE_FORMATTER.get()?.format(Date(date))
    }

    @JvmStatic
    fun now(): Date = Calendar.getInstance().time

    @JvmStatic
    fun nowMillis() = now().time

    @JvmStatic
    fun millisSince(time: Long) = nowMillis() - time

    /**
     * Negative once the time has passed.
     */
    @JvmStatic
    fun millisUntil(time: Long) = time - nowMillis()

    /**
     * False for a missing or unreadable ISO 8601 date.
     */
    @JvmStatic
    fun isInFuture(iso8601String: String?): Boolean = try {
        (parseIso8601(iso8601String) ?: 0) > nowMillis()
    } catch (e: ParseException) {
        false
    } catch (e: NullPointerException) {
        false
    }

    @JvmStatic
    fun secondsUntil(time: Long) = TimeUnit.MILLISECONDS.toSeconds(millisUntil(time))

    /**
     * time as the user reads it against now, e.g. "in 2 hours" or "5 minutes ago".
     */
    @JvmStatic
    fun getRelativeTime(context: Context, time: Long, now: Long): CharSequence =
        DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS)

    /**
     * Until an ISO 8601 date; a missing date counts as long past.
     */
    @JvmStatic
    fun millisUntil(iso8601String: String?) = millisUntil(parseIso8601(iso8601String) ?: 0)

    /**
     * The older screens' second date format: ISO 8601 without an offset, in the device's zone.
     */
    @JvmStatic
    @Throws(ParseException::class)
    fun parseDate(text: String?): Date = ISO8601_NO_Z_DATE_FORMATTER.get()!!.parse(text)

    /**
     * A date and time as the user reads it, e.g. "Dec 17, 2026 2:30 PM".
     */
    @JvmStatic
    fun formatDate(date: Date): String =
        java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(date)
}
