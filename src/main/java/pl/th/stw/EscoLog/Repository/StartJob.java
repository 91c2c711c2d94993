/*
 * Schedules this app's background work with the platform JobScheduler. startFirst registers
 * JobSchedulerService under the fixed JOB_ID, optionally after cancelling all of the app's jobs.
 * start registers the same service under an id taken from the current second, and startJobLive
 * registers JobSchedulerServiceLive under a caller-given id. isJobServiceOn reports whether an id
 * is pending. startFirst and start carry their scheduling time in milliseconds under "timestartbg"
 * and branch on API level 24.
 */
package pl.th.stw.EscoLog.Repository;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pl.th.stw.EscoLog.Services.JobSchedulerService;
import pl.th.stw.EscoLog.Services.JobSchedulerServiceLive;

public class StartJob {

	/**
	 * Fifteen minutes: 1000 ms * 15 * 60 = 900,000 ms, used as the minimum delay in startFirst.
	 */
	private static final long REFRESH_INTERVAL = 1000 * 15 * 60;
	
	public static final int JOB_ID =  898;
	private static final int JOB_LIVE_ID = 899;
	
	public static void startFirst(final Context context, boolean force) {
		
		Log.i("BackgroundServiceBle","startFirst *******");
		
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// force clears every job this app has scheduled, including those from start and
		// startJobLive, before the new job is added.
		if (force && scheduler != null) {
			scheduler.cancelAll();
		}
		
		ComponentName serviceComponent = new ComponentName(context, JobSchedulerService.class);
        Calendar date1 = Calendar.getInstance();
        
        long current_date = date1.getTimeInMillis();

         PersistableBundle bundle = new PersistableBundle();
         bundle.putLong("timestartbg", current_date);
         JobInfo jobInfo = null;

		// From API 24 the job is one-shot, held back at least REFRESH_INTERVAL and run on an
		// unmetered network. Retries back off linearly from TimeUnit.MINUTES.toMillis(20000) =
		// 1,200,000,000 ms.
		if (Build.VERSION.SDK_INT>=24) {
			Log.i("BackgroundServiceBle","StartsetMinimumLatency");
             jobInfo = new JobInfo.Builder(JOB_ID, serviceComponent)
                     .setExtras(bundle)
                     .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                     .setMinimumLatency(REFRESH_INTERVAL)
                     .setOverrideDeadline(0)
                     .setBackoffCriteria(TimeUnit.MINUTES.toMillis(20000), JobInfo.BACKOFF_POLICY_LINEAR)
                     .build();
		} else {
			// Below API 24 a periodic job is requested instead.
			Log.i("BackgroundServiceBle","setPeriodic At start");
			jobInfo = new JobInfo.Builder(JOB_ID, serviceComponent)
                    .setExtras(bundle)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPeriodic(0)
                    .setOverrideDeadline(0)
                    .build();
		}
        // Scheduling under JOB_ID replaces any pending job with that id, so repeated calls keep
        // one job.
        int resultCode = scheduler.schedule(jobInfo);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d("BackgroundServiceBle", "Job scheduled successfully!");
        }
	}
	
	/**
	 * Registers a periodic JobSchedulerServiceLive job under jobid on an unmetered network, after
	 * first cancelling job id 888.
	 */
	public static void startJobLive(final Context context,int jobid) {
		
		 Log.i("BackgroundServiceJob"," startJobLive = "+jobid);
		ComponentName serviceComponent = new ComponentName(context, JobSchedulerServiceLive.class);
        
        JobInfo jobInfo = new JobInfo.Builder(jobid, serviceComponent)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
		        .setPeriodic(0)
                .setOverrideDeadline(0)
                .setBackoffCriteria(TimeUnit.MINUTES.toMillis(20000), JobInfo.BACKOFF_POLICY_LINEAR)
                .build();
        
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        scheduler.cancel(888);

        scheduler.schedule(jobInfo);
}
	
	/**
	 * Looks only at this app's pending jobs.
	 */
	public static boolean isJobServiceOn( Context context, int jobId ) {
		 Log.i("BackgroundServiceJob"," isJobServiceOn");
	    JobScheduler scheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE ) ;

	    boolean hasBeenScheduled = false ;

	    // Returns true on the first pending job whose id equals jobId, and false when there is
	    // none, including when nothing is pending.
	    for ( JobInfo jobInfo : scheduler.getAllPendingJobs() ) {
	        if ( jobInfo.getId() ==  jobId ) {
	            hasBeenScheduled = true ;
	            break ;
	        }
	    }

	    return hasBeenScheduled ;
	}
	
	/**
	 * The job id is 1000 plus the current second, so ids fall in 1000..1059; a call at second 7,
	 * for example, uses 1007. Calls in different seconds add separate jobs, while calls in the
	 * same second of any minute replace each other.
	 */
	public static void start(final Context context, long refreshInterval) {
		
		int job_id_tmp;
		
		ComponentName serviceComponent = new ComponentName(context, JobSchedulerService.class);
        Calendar date1 = Calendar.getInstance();
        int sec_job = date1.get(Calendar.SECOND);
        job_id_tmp = sec_job+1000;
        long current_date = date1.getTimeInMillis();

         PersistableBundle bundle = new PersistableBundle();
         bundle.putLong("timestartbg", current_date);
         JobInfo jobInfo2 = null;
        // From API 24 the job is one-shot after at least 20,000 ms on any network; below 24 it is
        // a periodic job every 20,000 ms.
        if (Build.VERSION.SDK_INT>=24) {
        	jobInfo2 = new JobInfo.Builder(job_id_tmp, serviceComponent)
    				.setExtras(bundle)
	   				 .setMinimumLatency(20000)
	   				 .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                     .setBackoffCriteria(TimeUnit.MINUTES.toMillis(20000), JobInfo.BACKOFF_POLICY_LINEAR)
	   				 .build();
        } else {
        	jobInfo2 = new JobInfo.Builder(job_id_tmp, serviceComponent)
        			.setExtras(bundle)
	   				 .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
		   			.setPeriodic(20000)
                     .setBackoffCriteria(TimeUnit.MINUTES.toMillis(20000), JobInfo.BACKOFF_POLICY_LINEAR)
	   				 .build();
        }
        
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int resultCode = scheduler.schedule(jobInfo2);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d("jj_s_log", "Job scheduled successfully!");
        }
	}

	
	
}
