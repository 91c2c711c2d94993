/*
 * Keeps two live job ids, 888 and 889, chained. Each run makes sure the job with StartJob.JOB_ID
 * is on, passes the other id to StartJob.startJobLive, and then finishes without rescheduling
 * itself. All of it runs synchronously inside onStartJob.
 */
package pl.th.stw.EscoLog.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;

import java.util.Calendar;

import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.Repository.StartJob;
import pl.th.stw.EscoLog.util.BluetoothLeScanner;
import pl.th.stw.EscoLog.util.BluetoothUtils;

public class JobSchedulerServiceLive extends JobService {
    Calendar cal;
    public Context context;
    public BackgroundRepository backgroundRepository;
    private android.bluetooth.le.BluetoothLeScanner bluetoothLeScanner;

    @Bind(android.R.id.empty)
    protected View mEmpty;

    static BluetoothAdapter mBluetoothAdapter;
    protected ListView mList;
    public long lastuptime1 = 0;
    private BluetoothUtils mBluetoothUtils;

    private static BluetoothLeScanner mScanner;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        doSampleJob(jobParameters);
        return true;
    }

    public void doSampleJob(JobParameters jobParameters) {
        Log.i("BackgroundServiceJob", "___________ doSampleJob");

        int jobId = jobParameters.getJobId();

        context = getApplicationContext();

        // startFirst runs only when StartJob reports that the job with JOB_ID is not on.
        if (!StartJob.isJobServiceOn(context, StartJob.JOB_ID)) {
            StartJob.startFirst(context, false);
        }

        // Alternate between the two live job ids
        if (jobId == 888) {
            StartJob.startJobLive(context, 889);
            this.stopSelf();
        } else {
            StartJob.startJobLive(context, 888);
            this.stopSelf();
        }

        // false means this job is not rescheduled; the chain continues only through the id passed
        // above.
        jobFinished(jobParameters, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
