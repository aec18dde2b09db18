/*
 * Formats a byte count for display in the largest unit it reaches, with two decimals above bytes.
 */
package com.wt.smallprint.utils

import java.text.DecimalFormat

object FileUtils {

    /** A file size for people: 512B, 1.50KB, 2.25MB, 1.00GB. */
    fun ShowLongFileSzie(length: Long): String {
        val df = DecimalFormat("0.00")
        return when {
            length < 1024 -> "${length}B"
            // For example, 1536 gives 1536 / 1024.0 = 1.5, shown as 1.50KB.
            length < 1024L * 1024 -> df.format(length / 1024.0) + "KB"
            length < 1024L * 1024 * 1024 -> df.format(length / (1024.0 * 1024)) + "MB"
            else -> df.format(length / (1024.0 * 1024 * 1024)) + "GB"
        }
    }
}
