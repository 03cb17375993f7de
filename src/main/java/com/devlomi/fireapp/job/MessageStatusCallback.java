/*
 * Handles the result of one message-state update for NetworkJobService, then retries each stored
 * pending state. It records success in Realm or stores the state as pending. Then it either
 * finishes the job at once or hands each pending entry to a PendingMessageCallback that shares
 * this object's counters.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobParameters;

import com.devlomi.fireapp.model.realms.PendingMessageStat;
import com.devlomi.fireapp.utils.RealmHelper;
import com.devlomi.fireapp.utils.SessionUtils;

import io.realm.RealmResults;

class MessageStatusCallback implements SessionUtils.OnStatUpdateCallback {
  final NetworkJobService service;

  final String messageId;

  final int stat;

  final String myUid;

  final JobParameters parameters;

  final boolean isVoiceUpdate;

  // Pending retries finished so far, and whether any of them failed.
  int finishedRetries;

  boolean retryFailed;

  MessageStatusCallback(NetworkJobService service, String messageId, int stat, String myUid, JobParameters parameters, boolean isVoiceUpdate) {
    this.service = service;
    this.messageId = messageId;
    this.stat = stat;
    this.myUid = myUid;
    this.parameters = parameters;
    this.isVoiceUpdate = isVoiceUpdate;
  }

  @Override
  public void onStatUpdated(boolean isSuccessful) {
    // Success stores the new state locally and clears its pending record; failure saves it as a
    // pending record instead.
    if (isSuccessful) {
      RealmHelper.getInstance().updateMessageStat(messageId, stat);
      RealmHelper.getInstance().deletePendingMessageStat(messageId);

    } else {
      RealmHelper.getInstance().savePendingMessageStat(myUid, messageId, stat);
    }

    RealmResults<PendingMessageStat> pending = RealmHelper.getInstance().getPendingMessageStats();
    if (pending.isEmpty()) {
      // With nothing pending, the job finishes without a reschedule, which also deletes the stored
      // job id.
      service.finishJob(parameters, false);
    } else {
      // The index runs from 1 to size.
      for (int i = 1; i <= pending.size(); i++) {
        // With three pending entries, i runs 1, 2, 3 and reads elements 0, 1, 2.
        final PendingMessageStat pendingMessage = pending.get(i - 1);
        SessionUtils.updateMessageStat(
            pendingMessage.getMyUid(),
            pendingMessage.getMessageId(),
            pendingMessage.getStat(),
            new PendingMessageCallback(this, pendingMessage, i, pending));
      }
    }
  }
}
