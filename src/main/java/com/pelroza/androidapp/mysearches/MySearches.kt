/*
 * Combines saved and recent searches into one indexable sequence, saved first, with an optional
 * notification summary.
 */
package com.pelroza.androidapp.mysearches

import kotlinx.collections.immutable.PersistentList

data class MySearches(
    val savedSearches: PersistentList<MySearch>,
    val recentSearches: PersistentList<MySearch>,
    val notificationSummary: NotificationSummary? = null
) {
    val totalSearchCount: Int
        get() = savedSearches.count() + recentSearches.count()

    /**
     * Maps a flat position onto the two lists: with 3 saved searches, position 4 becomes recent
     * index 1; negative positions or positions past both lists throw.
     */
    operator fun get(position: Int): MySearch {
        if (position < 0) {
            throw IndexOutOfBoundsException()
        }
        var index = position
        return if (index < savedSearches.count()) {
            savedSearches[index]
        } else {
            index -= savedSearches.count()
            if (index < recentSearches.count()) {
                recentSearches[index]
            } else {
                throw IndexOutOfBoundsException()
            }
        }
    }
}
