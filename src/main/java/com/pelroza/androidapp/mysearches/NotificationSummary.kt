/*
 * Notification counts, which are all zero unless set.
 */
package com.pelroza.androidapp.mysearches

data class NotificationSummary(
    val total: Int = 0,
    val searches: Int = 0,
    val listings: Int = 0
)
