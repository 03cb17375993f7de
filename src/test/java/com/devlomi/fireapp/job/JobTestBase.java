/*
 * Sets up each job test. It fixes the identity, wipes Realm and the database, recreates the job
 * manager with the app's job creator, and makes job execution synchronous with a direct executor.
 * It then registers on EventBus so every posted event is collected. Subclasses schedule work
 * through the app's own code and then use run or runTag to execute what is pending, after which
 * they check stores and events. tearDown unregisters and resets the manager and config so no state
 * carries into the next test.
 */
package com.devlomi.fireapp.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Looper;

import com.devlomi.fireapp.utils.JobSchedulerSingleton;
import com.devlomi.fireapp.utils.RealmHelper;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** Runs each job from its own schedule(..) as the scheduler would, on cleared stores. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /**
     * Shared handles to the app, database root and Realm helper, used by subclasses to seed data
     * and check results.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    final RealmHelper store = RealmHelper.getInstance();
    /**
     * Events in the order they arrived; JUnit builds a new instance per test, so the list starts
     * empty each time.
     */
    final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        System.setProperty("fireapp.uid", "me");
        System.setProperty("fireapp.phone", "+15550000001");
        Realm.getDefaultInstance().executeTransaction(r -> r.deleteAll());
        db.removeValue();
        resetJobManager();
        // Created after the reset, so the manager and the creator that maps tags to jobs are bound
        // to this test's app.
        JobManager.create(app).addJobCreator(new AppJobCreator());
        // A direct executor runs jobs on the calling thread, so they have finished by the time run
        // or runTag returns.
        JobConfig.setExecutorService(MoreExecutors.newDirectExecutorService());
        JobConfig.setCloseDatabase(true);
        // Needs the @Subscribe method below; unregistering in tearDown keeps later events from
        // reaching an old test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        resetJobManager();
        JobConfig.reset();
    }

    // android-job keeps one JobManager per process, bound to the app that created it.
    static void resetJobManager() {
        // Clears the static singleton by reflection and drops each API's cached proxy, so the next
        // create builds everything fresh.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds parameters carrying only the pending job's id, extras and transient extras; every
     * other argument is null, zero or false.
     */
    static JobParameters params(JobInfo info) {
        return new JobParameters(null, null, info.getId(), info.getExtras(), info.getTransientExtras(), null, 0,
                false, false, false, null, null, null);
    }

    // Starts the service of a pending platform job as JobScheduler would.
    static <T extends JobService> T run(Class<T> service, int jobId) {
        // Fails if the job under this id belongs to a different service, and throws if no job with
        // that id is pending.
        JobInfo info = JobSchedulerSingleton.getInstance().getPendingJob(jobId);
        assertEquals(service.getName(), info.getService().getClassName());
        T job = Robolectric.buildService(service).create().get();
        // Starts the job directly, then idles the main looper so work it posted also runs;
        // onStopJob is never called.
        job.onStartJob(params(info));
        idle();
        return job;
    }

    // Runs the tag's pending android-job requests as its platform services (job or alarm) do.
    static void runTag(String tag) {
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        // Each pending request for the tag is executed in turn through the library's shared
        // execution path, under its own job id.
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(tag)) {
            JobProxy.Common common = new JobProxy.Common(service, new JobCat(tag), request.getJobId());
            common.executeJobRequest(common.getPendingRequest(true, true), null);
        }
        // The main looper is idled once, after all requests have run.
        idle();
    }

}
