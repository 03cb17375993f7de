/*
 * Runs persisted, network-dependent chat jobs through the platform JobScheduler: group updates and
 * fetches, fetching the user's groups, message and voice-message state updates, replies and
 * message sends. schedule stores a JobId record in Realm and uses its int id for the scheduler.
 * onStartJob reads the action-type extra, starts the matching asynchronous call and returns true.
 * The callbacks end the job through finishJob, which deletes the stored record when no reschedule
 * is wanted.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.devlomi.fireapp.model.realms.GroupEvent;
import com.devlomi.fireapp.model.realms.JobId;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.utils.GroupManager;
import com.devlomi.fireapp.utils.JobSchedulerSingleton;
import com.devlomi.fireapp.utils.MessageSender;
import com.devlomi.fireapp.utils.RealmHelper;
import com.devlomi.fireapp.utils.SessionUtils;

public class NetworkJobService extends JobService {

    /**
     * When wantsReschedule is true, the Realm record is kept and the scheduler is asked to run the
     * job again with backoff. When it is false, the record keyed by the id extra is removed, and
     * the voice flag picks which record that is.
     */
    final void finishJob(JobParameters parameters, boolean wantsReschedule) {

        if (!wantsReschedule) {
            String id = parameters.getExtras().getString("id");
            RealmHelper.getInstance().deleteJobId(id, isVoiceMessageUpdate(parameters));
        }

        jobFinished(parameters, wantsReschedule);
    }

    public static void schedule(Context context, String id, PersistableBundle persistableBundle) {
        ComponentName mServiceComponent = new ComponentName(context, NetworkJobService.class);
        String actionType = persistableBundle.getString("action-type");

        // The record is flagged as a voice job only for the voice-state action; finishJob and
        // onStopJob derive the same flag from the extras to find it again.
        JobId jobIdEntry = new JobId(id, actionType.equals("intent-action-update-voice-message-state"));
        RealmHelper.getInstance().saveJobId(jobIdEntry);
        int jobId = jobIdEntry.getJobId();

        // A latency of 1 ms and no deadline make the job run as soon as any network is available.
        // Persisting it keeps it across reboots.
        JobInfo.Builder builder = new JobInfo.Builder(
                jobId,
                mServiceComponent)
                .setMinimumLatency(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(persistableBundle);

        JobInfo jobInfo = builder.build();
        JobSchedulerSingleton.getInstance().schedule(jobInfo);
    }

    /**
     * Looks up only the non-voice record for this id; a stored value of -1 is treated as no job,
     * and then nothing is cancelled.
     */
    public static void cancel(String id) {
        int jobId = RealmHelper.getInstance().getJobId(id, false);
        if (jobId != -1) {
            JobSchedulerSingleton.getInstance().cancel(jobId);
        }
    }

    //check if the job updates the voice message state
    private boolean isVoiceMessageUpdate(JobParameters jobParameters) {
        // schedule calls equals on this same extra before building the job, so every job it
        // scheduled carries it.
        return jobParameters.getExtras().getString("action-type").equals("intent-action-update-voice-message-state");
    }


    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        PersistableBundle extras = jobParameters.getExtras();
        final String actionType = extras.getString("action-type");
        boolean isVoiceMessageUpdate = isVoiceMessageUpdate(jobParameters);

        // The group event arrives as a nested bundle with its own keys and is rebuilt into a
        // GroupEvent before the update.
        if (actionType.equals("intent-action-update-group")) {
            PersistableBundle newBundle = extras.getPersistableBundle("extra-group-event");
            String contextStart = newBundle.getString("extra-context-start");
            int eventType = newBundle.getInt("extra-event-type");
            String contextEnd = newBundle.getString("extra-context-end");
            GroupEvent groupEvent = new GroupEvent(contextStart, eventType, contextEnd);

            final String groupId = extras.getString("extra-group-id");

            GroupManager.updateGroup(this, groupId, groupEvent, new GroupManager.OnCompleteCallback() {
                @Override
                public void onComplete(boolean success) {

                    // Only a successful update marks the group synced; a failure asks for a
                    // reschedule.
                    if (success) {
                        RealmHelper.getInstance().markGroupSynced(groupId);
                    }

                    finishJob(jobParameters, !success);
                }
            });

        } else if (actionType.equals("intent-action-fetch-and-create-group")) {
            GroupManager.fetchAndCreateGroup(
                    this,
                    extras.getString("extra-group-id"),
                    false,
                    new GroupManager.OnGroupFetchedCallback() {
                        @Override
                        public void onFetched(String groupId) {

                            // A null group id means the fetch failed, which both skips the synced
                            // mark and reschedules the job.
                            if (groupId != null) {
                                RealmHelper.getInstance().markGroupSynced(groupId);
                            }

                            finishJob(jobParameters, groupId == null);
                        }
                    });
        } else if (actionType.equals("intent-action-fetch-user-groups")) {
            // Finishing is delegated: UserGroupsCallback fetches user data on success, and
            // ContactsSyncCallback then ends the job.
            GroupManager.fetchUserGroups(new UserGroupsCallback(NetworkJobService.this, jobParameters));
        } else {

            final String messageId = extras.getString("messageId");
            final String chatId = extras.getString("extra-chat-id");

            if (actionType.equals("intent-action-update-message-state")) {
                final String myUid = extras.getString("my_uid");
                final int stat = extras.getInt("stat", 0);
                // MessageStatusCallback ends the job itself, either directly or after retrying the
                // pending states.
                SessionUtils.updateMessageStat(myUid, messageId, stat, new MessageStatusCallback(this, messageId, stat, myUid, jobParameters, isVoiceMessageUpdate));

            } else if (actionType.equals("intent-action-update-voice-message-state")) {
                final String myUid = extras.getString("my_uid");
                SessionUtils.updateVoiceMessageStat(myUid, messageId, new SessionUtils.OnStatUpdateCallback() {
                    @Override
                    public void onStatUpdated(boolean isSuccessful) {
                        if (isSuccessful) {
                            RealmHelper.getInstance().setVoiceMessageStatUpdated(messageId);
                            RealmHelper.getInstance().deletePendingVoiceMessageStat(messageId);

                        } else {
                            // A failed voice update is saved as pending; the job still finishes
                            // without a reschedule in both cases.
                            RealmHelper.getInstance().savePendingVoiceMessageStat(myUid, messageId, true);
                        }
                        finishJob(jobParameters, false);
                    }
                });
            } else if (actionType.equals("intent-action-handle-reply")) {
                final Message message = RealmHelper.getInstance().getMessage(messageId, chatId);
                if (message != null) {
                    MessageSender.sendReplyMessage(message, new MessageSender.OnSendCallback() {
                        @Override
                        public void onSent(boolean isSuccessfulSent) {

                            if (isSuccessfulSent) {
                                // After a successful send, handleMessageSent runs only for
                                // one-to-one chats, not for groups.
                                if (!message.isGroup()) {
                                    SessionUtils.handleMessageSent(NetworkJobService.this, message.getMessageId());
                                }
                            }

                            finishJob(jobParameters, !isSuccessfulSent);
                        }
                    });

                } else {
                    // A message no longer in Realm cannot be sent, so the job ends without a retry
                    // and its record is removed.
                    finishJob(jobParameters, false);
                }

            } else {
                // Any other action type is treated as a plain message send.
                final Message message = RealmHelper.getInstance().getMessage(messageId, chatId);
                if (message != null) {
                    MessageSender.sendMessage(message, new MessageSender.OnSendCallback() {
                        @Override
                        public void onSent(boolean isSuccessfulSent) {
                            finishJob(jobParameters, !isSuccessfulSent);
                        }
                    });
                } else {
                    finishJob(jobParameters, false);
                }
            }
        }

        // true tells the scheduler that the work continues on another thread until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Tells Realm that the job was stopped before it finished; returning true asks the
        // scheduler to reschedule it.
        int jobId = jobParameters.getJobId();
        boolean isVoiceMessageUpdate = isVoiceMessageUpdate(jobParameters);
        RealmHelper.getInstance().onJobStopped(jobId, isVoiceMessageUpdate);
        return true;
    }
}
