/*
 * Last step of the user-groups job: after user data is fetched, it records that, notifies
 * listeners and ends the job.
 */
package com.devlomi.fireapp.job;

import app.shared.bus.events.UserDataFetchedEvent;

import com.devlomi.fireapp.utils.PrefsUtils;
import com.devlomi.fireapp.utils.UserDataFetcher;

import org.greenrobot.eventbus.EventBus;

class ContactsSyncCallback implements UserDataFetcher.OnFetchCallback {

  final UserGroupsCallback callback;

  ContactsSyncCallback(UserGroupsCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onFetchFinished(boolean success) {
    PrefsUtils.setUserDataFetched(true);
    EventBus.getDefault().post(new UserDataFetchedEvent());
    // Reschedules only when the fetch failed; the flag and the event above are set either way.
    callback.service.finishJob(callback.parameters, !success);
  }
}
