/*
 * Keeps once-a-day records by storing a date string in SpCache and comparing it with today's; a
 * record counts as done only while its stored text equals today's yyyy-MM-dd. A record number
 * missing from dayRecords makes isOverDays throw NoSuchElementException.
 */
package com.garrilix.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.SpCache

object DateUtils {
    /** The once-a-day records: the date each was last done on is stored under its key. */
    private val dayRecords = mapOf(52 to "KEY_SHOW_ANSWER_LEVEL", 7 to "KEY_CP_AD_LIFE")

    /**
     * Uses the device's default time zone, so the day rolls over at local midnight.
     */
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** True when day record [record] was done today. */
    fun isOverDays(record: Int): Boolean = SpCache.getString(dayRecords.getValue(record)) == getCurrentDate()
}
