/*
 * Static helpers for screen-relative sizes, readable durations and age-rating badges.
 */
package br.cdn.tv.br.stbnative.utils

import android.content.Context
import br.cdn.tv.br.stbnative.R

class Common {
    companion object{
        fun getWidthInPercent(context: Context, percent: Int): Int {
            // Integer maths truncates: 1920 px at 33 percent gives 633.
            return (context.resources.displayMetrics.widthPixels * percent / 100)
        }

        fun getHeightInPercent(context: Context, percent: Int): Int {
            return (context.resources.displayMetrics.heightPixels * percent / 100)
        }

        /**
         * Takes seconds as text, so "3720" gives "1h2min". Leftover seconds are dropped, so under
         * a minute yields an empty string, and non-integer text throws NumberFormatException.
         */
        fun formatTime(vodTime: String): String {
            val timeInSeconds = vodTime.toInt()

            val hours = timeInSeconds / 3600
            val minutes = (timeInSeconds % 3600) / 60

            val stringBuilder = StringBuilder()

            if (hours > 0) {
                stringBuilder.append("${hours}h")
            }

            if (minutes > 0) {
                stringBuilder.append("${minutes}min")
            }

            return stringBuilder.toString()
        }

        /**
         * Ages of 9 or below map to the L badge, each two-year band up to 17 picks its own badge,
         * and 18 or above gets the 18 badge. Non-numeric text throws.
         */
        fun getImageAgeRestriction(vodAge: String): Int {
            return when (vodAge.toInt()) {
                in Int.MIN_VALUE..9 -> R.drawable.pg_l
                in 10..11 -> R.drawable.pg_10
                in 12..13 -> R.drawable.pg_12
                in 14..15 -> R.drawable.pg_14
                in 16..17 -> R.drawable.pg_16
                else -> R.drawable.pg_18
            }
        }
    }
}
