/*
 * First step of the user-groups job: after the groups are fetched, it starts the user data fetch.
 */
package com.devlomi.fireapp.job;

import android.app.job.JobParameters;

import com.devlomi.fireapp.utils.GroupManager;
import com.devlomi.fireapp.utils.SessionUtils;
import com.devlomi.fireapp.utils.UserDataFetcher;

class UserGroupsCallback implements GroupManager.OnCompleteCallback {

  final NetworkJobService service;

  final JobParameters parameters;


  UserGroupsCallback(NetworkJobService service, JobParameters parameters) {
    this.service = service;
    this.parameters = parameters;
  }

  @Override
  public void onComplete(boolean success) {
    // Success chains to ContactsSyncCallback, which ends the job; failure ends the job here with a
    // reschedule.
    if (success) {
      UserDataFetcher.fetch(SessionUtils.getUid(), new ContactsSyncCallback(this));
    } else service.finishJob(parameters, !success);
  }
}
