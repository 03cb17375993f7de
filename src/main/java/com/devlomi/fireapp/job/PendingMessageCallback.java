package com.devlomi.fireapp.job;

import com.devlomi.fireapp.model.realms.PendingMessageStat;
import com.devlomi.fireapp.utils.RealmHelper;
import com.devlomi.fireapp.utils.SessionUtils;

import io.realm.RealmResults;

/**
 * Handles one pending stat retry. The callback at index 1-based position equal to the list size is
 * the one that finishes the job.
 */
class PendingMessageCallback implements SessionUtils.OnStatUpdateCallback {
  final MessageStatusCallback callback;

  final PendingMessageStat pendingMessage;

  final int index;

  final RealmResults pending;

  // The live results shrink as retries succeed, so the last index is the size when they started.
  final int count;

  PendingMessageCallback(MessageStatusCallback callback, PendingMessageStat pendingMessage, int index, RealmResults pending) {
    this.callback = callback;
    this.pendingMessage = pendingMessage;
    this.index = index;
    this.pending = pending;
    this.count = pending.size();
  }

  @Override
  public void onStatUpdated(boolean isSuccessful) {
    if (isSuccessful) {
      RealmHelper.getInstance().updateMessageStat(pendingMessage.getMessageId(), pendingMessage.getStat());
      RealmHelper.getInstance().deletePendingMessageStat(pendingMessage.getMessageId());

      // On success the saved non-voice job id for this message is removed too.
      RealmHelper.getInstance().deleteJobId(pendingMessage.getMessageId(), callback.isVoiceUpdate);
    }

    // Only the last item's callback finishes the job, and only its result decides the reschedule.
    // The callbacks may arrive in any order, so earlier retries may still be running.
    if (index == count) {
      // This calls jobFinished directly and skips finishJob, so the original job id is not deleted
      // here.
      callback.service.jobFinished(callback.parameters, !isSuccessful);
    }
  }
}
