package com.devlomi.fireapp.utils

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import app.messages.core.events.UserImageDownloadedEvent
import com.devlomi.fireapp.model.constants.LastSeenState
import com.devlomi.fireapp.model.realms.User
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * The signed-in user (from FirebaseAuth) and the writes made on their behalf: presence, message
 * receipts, own and others' profile photos.
 */
object SessionUtils {

    interface ImageListener {
        fun onImageReady(userLocalPhoto: String)
    }

    interface UploadListener {
        fun onUploaded(isSuccessed: Boolean)
    }

    interface PhotoListener {
        fun onThumbLoaded(thumbBase64: String)

        fun onPhotoUrlLoaded(photoUrl: String)
    }

    interface OnStatUpdateCallback {
        fun onStatUpdated(isSuccessful: Boolean)
    }

    // Null when nobody is signed in.
    @JvmStatic
    val uid: String?
        get() = FirebaseAuth.getInstance().currentUser?.uid

    @JvmStatic
    fun getPhone(): String? = FirebaseAuth.getInstance().currentUser?.phoneNumber

    @JvmStatic
    fun isAdmin(adminUids: List<String>?): Boolean = adminUids != null && adminUids.contains(uid)

    // presence/<uid> is {online: true}, or {online: false, lastSeen: <server time>}. The state is
    // recorded only once the write succeeded, so SetLastSeenJob retries a failed one.
    @JvmStatic
    fun setOnline() {
        writePresence(mapOf("online" to true), LastSeenState.ONLINE)
    }

    @JvmStatic
    fun setLastSeen() {
        writePresence(mapOf("online" to false, "lastSeen" to ServerValue.TIMESTAMP), LastSeenState.LAST_SEEN)
    }

    private fun writePresence(value: Map<String, Any>, state: Int) {
        val uid = uid ?: return
        FireConstants.presenceRef.child(uid).setValue(value).addOnSuccessListener {
            PrefsUtils.lastSeenState = state
        }
    }

    @JvmStatic
    fun updateMessageStat(myUid: String, messageId: String, stat: Int, callback: OnStatUpdateCallback) {
        report(FireConstants.messageStat.child(myUid).child(messageId).setValue(stat), callback)
    }

    @JvmStatic
    fun updateVoiceMessageStat(myUid: String, messageId: String, callback: OnStatUpdateCallback) {
        report(FireConstants.voiceMessageStat.child(myUid).child(messageId).setValue(true), callback)
    }

    private fun report(task: Task<Void>, callback: OnStatUpdateCallback) {
        task.addOnCompleteListener { callback.onStatUpdated(it.isSuccessful) }
    }

    // A reply sent from a notification: the message counts as sent, and the notification it was
    // typed into is cleared.
    @JvmStatic
    fun handleMessageSent(context: Context, messageId: String) {
        RealmHelper.getInstance().updateMessageStat(messageId, 1)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    @JvmStatic
    fun uploadProfilePhoto(path: String, listener: UploadListener) {
        val uid = uid ?: return listener.onUploaded(false)
        UserUtils.uploadPhoto(path, uid, FireConstants.usersRef.child(uid), listener)
    }

    // Downloads the user's (or group's) current photo when it is not the local one already.
    @JvmStatic
    fun loadUserPhoto(uid: String, userLocalPhoto: String?, isGroup: Boolean, listener: ImageListener) {
        fetchPhoto(uid, isGroup, userLocalPhoto, null, null, listener::onImageReady)
    }

    // Reports a thumb newer than the stored one at once, then the downloaded photo.
    @JvmStatic
    fun loadPhotoForUser(user: User, listener: PhotoListener) {
        fetchPhoto(user.uid, user.isGroupBool, user.userLocalPhoto, user.thumbImg, listener::onThumbLoaded) {
            listener.onPhotoUrlLoaded(Uri.fromFile(File(it)).toString())
        }
    }

    private fun fetchPhoto(uid: String, isGroup: Boolean, localPhoto: String?, knownThumb: String?,
                           onThumb: ((String) -> Unit)?, onPhoto: (String) -> Unit) {
        val record = if (isGroup) FireConstants.groupsRef.child(uid) else FireConstants.usersRef.child(uid)
        record.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val thumb = snapshot.child("thumbImg").getValue(String::class.java)
                if (thumb != null && thumb != knownThumb) onThumb?.invoke(thumb)
                val photo = snapshot.child("photo").getValue(String::class.java) ?: return
                val target = File(File(MyApp.getAppContext().filesDir, "profile_photos"), uid + "_" + Uri.parse(photo).lastPathSegment)
                if (target.path == localPhoto && target.isFile) return
                FirebaseStorage.getInstance().getReferenceFromUrl(photo).getFile(target).addOnSuccessListener {
                    RealmHelper.getInstance().updateUserPhoto(uid, photo, thumb, target.path)
                    EventBus.getDefault().post(UserImageDownloadedEvent(target.path))
                    onPhoto(target.path)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }
}
