/*
 * Time helpers: the current time with an optional overriding calendar, whole-second and whole-day
 * differences, UTC ISO formatting and parsing, HTTP-style dates and localized durations. For
 * durations, formatElapsed calls formatWithUnit, which with no text key hands the seconds to
 * formatRelativeTime. That method picks the largest non-zero unit and passes it with the two next
 * smaller units to formatTwoUnits, which joins at most two of them via formatComposedDuration.
 * Unit words come from LanguagesHelper keys such as "day_singular" and "day_plural", the plural
 * form taking an {nb} placeholder.
 */
package io.didomi.sdk

import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object DateHelper {

    /**
     * Returns the overriding calendar's time when one is set, otherwise the real current time.
     */
    fun now(): Date {
        return (calendar ?: Calendar.getInstance()).time
    }

    fun nowMillis(): Long {
        return (calendar ?: Calendar.getInstance()).timeInMillis
    }

    /**
     * Integer division truncates toward zero, and a future date gives a negative count.
     */
    fun secondsSince(date: Date): Int {
        val diff = DateHelper.nowMillis() - date.time
        return (diff / 1000).toInt()
    }

    /**
     * Counts whole 24-hour spans, so a date 36 hours ago gives 1.
     */
    fun daysSince(date: Date): Int {
        val diff = DateHelper.nowMillis() - date.time
        return (diff / (3600 * 24 * 1000)).toInt()
    }

    fun isPast(date: Date?): Boolean {
        return date != null && date.time < DateHelper.nowMillis()
    }

    /**
     * Only whole seconds with a literal trailing Z parse; fractional seconds, an offset, null or
     * any ParseException all yield null.
     */
    fun parseIso(isoDateString: String?): Date? {
        if (isoDateString != null) {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("UTC")
            try {
               return format.parse(isoDateString)
            } catch (e: ParseException) {
            }
        }

        return null
    }

    /**
     * A new formatter is built on each access, so no SimpleDateFormat instance is shared between
     * callers.
     */
    val isoFormat: SimpleDateFormat
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format
        }

    fun formatIso(date: Date?): String? {
        return date?.let { isoFormat.format(it) }
    }

    /**
     * Takes epoch milliseconds and appends a fixed " GMT" suffix, since the pattern itself has no
     * zone field.
     */
    fun formatHttpDate(date: Long): String {
        val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(date) + " GMT"
    }

    /**
     * Under one minute only the breakdown is returned; otherwise the locale-grouped total seconds
     * follow in parentheses, so 3700 gives the texts for 1 hour and 1 minute plus the
     * second_plural text with {nb} as 3,700.
     */
    fun formatElapsed(languagesHelper: LanguagesHelper, totalSeconds: Long): String {
        val mainText = formatWithUnit(languagesHelper, totalSeconds)
        if (totalSeconds < 60) {
            return mainText
        }
        val secondaryText = formatWithUnit(languagesHelper, totalSeconds, "second", true)
        return "$mainText ($secondaryText)"
    }

    /**
     * With no key the amount is read as seconds and broken down by formatRelativeTime. An amount
     * of exactly 1 uses the _singular text; any other amount, including 0, uses _plural with {nb}
     * replaced, grouped by locale only when formatNumber is set.
     */
    fun formatWithUnit(languagesHelper: LanguagesHelper, amount: Long, textKey: String? = null, formatNumber: Boolean = false): String {
        return if (textKey == null) {
            formatRelativeTime(languagesHelper, amount)
        } else if (amount == 1L) {
            languagesHelper.getText(String.format("%s_singular", textKey))
        } else {
            val amountText = if (formatNumber) {
                NumberFormat.getNumberInstance(Locale(languagesHelper.languageCode)).format(amount)
            } else {
                amount.toString()
            }

            val replacements = mapOf("{nb}" to amountText)
            languagesHelper.getText(String.format("%s_plural", textKey), TextTransformation.NONE, replacements)
        }
    }

    // Months are counted as 30 days and years as 365 days
    private fun formatRelativeTime(languagesHelper: LanguagesHelper, totalSeconds: Long): String {
        var years = (totalSeconds / YEAR).toInt()
        var seconds = (totalSeconds % YEAR).toInt()

        // An exact whole number of years shows years alone.
        if (seconds == 0 && years > 0) {
            return formatTwoUnits(languagesHelper, years.toLong(), "year", 0, null, 0, null)
        }

        // More than 360 days beyond the last full year rounds up, so 361 days shows 1 year.
        if (seconds > 360 * 24 * 3600) {
            years++
            return formatTwoUnits(languagesHelper, years.toLong(), "year", 0, null, 0, null)
        }

        // Exactly 360 days gives 12 months, the only way to reach 12 since larger remainders
        // returned above, and it becomes one more year.
        var months = seconds % YEAR / (30 * 24 * 3600)
        if (months == 12L) {
            months = 0
            years++
        }
        var days = seconds % (30 * 24 * 3600L) / (24 * 3600)
        // 400 days gives 1 year, 1 month and 5 days, and shows year and month.
        if (years > 0) {
            return formatTwoUnits(languagesHelper, years.toLong(), "year", months, "month", days, "day")
        }

        var hours = (seconds % (24 * 3600) / 3600).toLong()
        if (months > 0) {
            return formatTwoUnits(languagesHelper, months, "month", days, "day", hours, "hour")
        }

        var minutes = seconds % 3600 / 60
        if (days > 0) {
            return formatTwoUnits(languagesHelper, days, "day", hours, "hour", minutes.toLong(), "minute")
        }

        seconds %= 60
        if (hours > 0) {
            return formatTwoUnits(languagesHelper, hours, "hour", minutes.toLong(), "minute", seconds.toLong(), "second")
        }

        // Under a minute only seconds are shown, and 0 takes the plural text.
        return if (minutes > 0) {
            formatTwoUnits(languagesHelper, minutes.toLong(), "minute", seconds.toLong(), "second", 0, null)
        } else formatWithUnit(languagesHelper, seconds.toLong(), "second", false)
    }

    /**
     * Joins two unit strings through the composed_duration text, filling its {unit1} and {unit2}
     * placeholders.
     */
    private fun formatComposedDuration(languagesHelper: LanguagesHelper, duration1: String, duration2: String): String {
        val replacements = mapOf("{unit1}" to duration1, "{unit2}" to duration2)
        return languagesHelper.getText("composed_duration", TextTransformation.NONE, replacements)
    }

    /**
     * The second unit is shown when non-zero, otherwise the third when non-zero, so at most two
     * appear; 2 days, 0 hours and 5 minutes shows days and minutes.
     */
    private fun formatTwoUnits(languagesHelper: LanguagesHelper, firstUnitValue: Long, firstUnitKey: String, secondUnitValue: Long, secondUnitKey: String?, thirdUnitValue: Long, thirdUnitKey: String?): String {
        val firstUnitString = formatWithUnit(languagesHelper, firstUnitValue, firstUnitKey)
        if (secondUnitValue > 0) {
            val secondUnitString = formatWithUnit(languagesHelper, secondUnitValue, secondUnitKey)
            return formatComposedDuration(languagesHelper, firstUnitString, secondUnitString)
        }

        if (thirdUnitValue > 0) {
            val thirdUnitString = formatWithUnit(languagesHelper, thirdUnitValue, thirdUnitKey)
            return formatComposedDuration(languagesHelper, firstUnitString, thirdUnitString)
        }

        return firstUnitString
    }

    /**
     * A 365-day year in seconds, used by formatRelativeTime.
     */
    private val YEAR = (365 * 24 * 3600).toLong()

    // When set, replaces the current time
    private var calendar: Calendar? = null
}
