/*
 * Fetches each given user's statuses from the last 24 hours from the Firebase database, stores new
 * ones locally and prunes stale local ones. fetchStatuses is the entry point: it throttles calls,
 * then in one coroutine runs the media fetch and then the text fetch, both filling one shared ids
 * list. It then deletes local statuses by that list and signals statusesLoaded. Each fetch method
 * queries per user, awaits all results, then hands every snapshot to processSnapshot, which
 * records ids and saves only statuses not yet stored.
 */
package com.devlomi.fireapp.activities.main

import android.arch.lifecycle.MutableLiveData
import com.devlomi.fireapp.common.ScopedViewModel
import com.devlomi.fireapp.common.tasks.TaskExtensionsKt
import com.devlomi.fireapp.job.DeleteStatusJob
import com.devlomi.fireapp.model.TextStatus
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.DateUtils
import com.devlomi.fireapp.utils.FireConstants
import com.devlomi.fireapp.utils.RealmHelper
import com.google.firebase.database.DataSnapshot
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class MainViewModel(uiContext: CoroutineContext) : ScopedViewModel(uiContext) {

    /**
     * Zero means no fetch has succeeded yet; it is set only after a full successful fetch, so a
     * failed fetch lets the next call retry at once.
     */
    var lastFetchTime = 0L
    private val realmHelper = RealmHelper.getInstance()
    /**
     * Carries no data; observers read the stored statuses themselves after it fires.
     */
    val statusesLoaded = MutableLiveData<Unit>()

    private fun processSnapshot(snapshot: DataSnapshot, ids: MutableList<String>) {
        if (snapshot.value != null) {
            snapshot.children.forEach {
                // Each child sits under its user's node, so the parent's key is the user id.
                val userId = it.ref.parent!!.key
                val statusId = it.key
                val status = it.getValue(Status::class.java)!!.apply {
                    // userId and statusId are not part of the stored value,
                    // so set them manually

                    this.statusId = statusId
                    this.userId = userId

                    // type 3 is a text status, read its TextStatus from the same snapshot
                    if (this.type == 3) {
                        val textSnapShot = it.getValue(TextStatus::class.java)!!
                        textSnapShot.statusId = statusId!!
                        this.textStatus = textSnapShot
                    }

                }
                // The id is added even for statuses already stored, so deleteOldStatuses keeps
                // them.
                ids.add(statusId!!)
                // don't override statuses that already exist
                if (realmHelper.getStatus(status.statusId) == null) {
                    realmHelper.saveStatus(userId, status)
                    // Runs only on first save, so a status seen again on later fetches does not
                    // get another job.
                    DeleteStatusJob.schedule(userId, statusId)

                }

            }
        }

    }

    private fun notifyLoaded() {
        statusesLoaded.value = Unit
    }


    internal suspend fun fetchImageAndVideosStatuses(users: List<User>, ids: MutableList<String>) {

        val timeBefore24hours = DateUtils.getTimeBefore24Hours()
        val deferredList = mutableListOf<Deferred<DataSnapshot>>()

        // get a list of deferred downloads
        async {
            // Collects one Deferred per user; awaitAll below waits on all of them and throws if
            // any fails.
            users.forEach {

                // startAt on the timestamp bound passes only statuses whose timestamp is at or
                // after the value from getTimeBefore24Hours, i.e. those of the last 24 hours.
                val storageRef = FireConstants.statusRef.child(it.uid).orderByChild("timestamp").startAt(timeBefore24hours.toDouble())
                deferredList.add(TaskExtensionsKt.toDeferred(storageRef))

            }
        }.await()

        // wait for all downloads
        deferredList.awaitAll()
                .forEach {
                    processSnapshot(it, ids)
                }

    }


    internal suspend fun fetchTextStatuses(users: List<User>, ids: MutableList<String>) {

        val timeBefore24hours = DateUtils.getTimeBefore24Hours()
        val deferredList = mutableListOf<Deferred<DataSnapshot>>()

        // get a list of deferred downloads
        async {
            users.forEach {
                // Same 24-hour window as the media query, but against the text status node.
                val storageRef = FireConstants.textStatus.child(it.uid).orderByChild("timestamp").startAt(timeBefore24hours.toDouble())
                deferredList.add(TaskExtensionsKt.toDeferred(storageRef))

            }
        }.await()

        // wait for all downloads
        deferredList.awaitAll()
                .forEach {
                    processSnapshot(it, ids)
                }
    }


    fun fetchStatuses(users: List<User>) {
        // Example: last fetch at 10000 ms, call at 20000 gives 10000, not over 15000, so it is
        // skipped; a call at 26000 gives 16000 and runs.
        if (lastFetchTime == 0L || System.currentTimeMillis() - lastFetchTime > 15000) {
            launch {
                try {
                    val ids = mutableListOf<String>()

                    fetchImageAndVideosStatuses(users, ids)
                    fetchTextStatuses(users, ids)
                    // Must follow both fetches, since ids has to hold every status id returned by
                    // both queries.
                    realmHelper.deleteOldStatuses(ids)
                    lastFetchTime = System.currentTimeMillis()
                    notifyLoaded()
                } catch (e: Exception) {
                    // Any failure skips the delete, the timestamp update and the notification.
                    e.printStackTrace()
                }
            }
        }
    }


}
