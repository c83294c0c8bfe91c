/*
 * One search record for Gson; SerializedName maps JSON keys such as searchTitle and criteriaString
 * onto differently named properties, and only the last two fields may be null.
 */
package com.pelroza.androidapp.mysearches

import com.google.gson.annotations.SerializedName

data class MySearch (
    val id: String,
    @SerializedName("searchTitle") val title: String,
    @SerializedName("shortSearchTitle") val shortTitle: String,
    @SerializedName("criteriaString") val criteria: String,
    val formattedDate: String,
    val isActive: Boolean,
    val isRecent: Boolean,
    @SerializedName("editSearchString") val baseUrlForEdit: String?,
    @SerializedName("notifString") val notificationString: String?
)
