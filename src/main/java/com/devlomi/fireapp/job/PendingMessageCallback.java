package com.devlomi.fireapp.job;

import com.devlomi.fireapp.model.realms.PendingMessageStat;
import com.devlomi.fireapp.utils.RealmHelper;
import com.devlomi.fireapp.utils.SessionUtils;

import io.realm.RealmResults;

/**
 * Handles one pending stat retry. The last of the retries to arrive finishes the job.
 */
class PendingMessageCallback implements SessionUtils.OnStatUpdateCallback {
  final MessageStatusCallback callback;

  final PendingMessageStat pendingMessage;

  final int index;

  final RealmResults pending;

  // The live results shrink as retries succeed, so the number of retries is the size when they
  // started.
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

    // The callbacks may arrive in any order, so the job finishes with the last one to arrive, and
    // any failed retry asks for a reschedule.
    callback.retryFailed |= !isSuccessful;
    if (++callback.finishedRetries == count) {
      // This calls jobFinished directly and skips finishJob, so the original job id is not deleted
      // here.
      callback.service.jobFinished(callback.parameters, callback.retryFailed);
    }
  }
}
