/*
 * Keeps the app's background work going after a broadcast. A worker thread repeats a pass about
 * once a second: it checks that the app is still running, briefly takes and drops a wake lock, and
 * posts a task to the main thread. That task starts BackgroundService if it is not running and
 * then runs DoBackgroundService.doBg. The loop ends when the app is no longer running or when its
 * pass limit is reached.
 */
package pl.th.stw.EscoLog.Receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;

import java.util.Calendar;

import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.Services.BackgroundService;
import pl.th.stw.EscoLog.Services.DoBackgroundService;
import pl.th.stw.EscoLog.util.BluetoothLeScanner;
import pl.th.stw.EscoLog.util.BluetoothUtils;
import pl.th.stw.EscoLog.util.Helper;
import pl.th.stw.EscoLog.util.WakeLocker;

public class  ToastBroadcastReceiver extends BroadcastReceiver {
//============= BLE =========================================================
	private BluetoothUtils mBluetoothUtils;
	static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothLeScanner mScanner;
	
	
	
	public long lastuptime1 = 0;
	public Context context;
	public BackgroundRepository backgroundRepository;
	
	Calendar cal;
	
	/**
	 * Filled by ToastBroadcastReceiver$$ViewBinder.bind from the view with id android.R.id.empty,
	 * and cleared by its unbind.
	 */
	@Bind(android.R.id.empty) protected View mEmpty;
	 protected ListView mList;
	
	 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	         // The passes run on their own thread, so onReceive returns at once; each pass's
	         // service work goes back to the main thread.
	         new Thread(new Runnable() { public void run() {
	         // loopingforever is the loop flag, where 1 keeps going and 0 stops; loopcalls counts
	         // finished passes.
	         int loopingforever = 1;
	         int loopcalls = 0;
	         
	         while(loopingforever==1) {
		         // Checked at the top of every pass, so the loop stops at the first pass that
		         // finds the app not running, including the very first pass.
		         Boolean isAppRunning = Helper.isAppRunning(context, "pl.th.stw.EscoLog");
		         if(isAppRunning==true) {     
			       	WakeLocker.acquire(context);
			       	WakeLocker.release();
			       	 
		           // Read on the worker thread before posting, so the posted task acts on the
		           // service state seen at this moment.
		           boolean isServiceRunning = Helper.isServiceRunning(context, "pl.th.stw.EscoLog.Services.BackgroundService");
		           new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
		           if(isServiceRunning==false)	context.startService(new Intent(context, BackgroundService.class));
		           DoBackgroundService dob = new DoBackgroundService();
		           dob.doBg(context);
		           }});
		           // The count is tested after the increment, so the loop ends once it reaches 61:
		           // one receiver call makes at most 61 passes, spanning about a minute.
		           loopcalls++;
		           if(loopcalls>60) loopingforever = 0; // stop the loop after 60 iterations
		           
		           try {
		 	         // Spaces the passes one second apart; an interrupt is only printed and the
		 	         // loop carries on.
		 	         Thread.sleep(1000);
		 	       } catch (InterruptedException ie) {
		 	         ie.printStackTrace();
		 	       }
		         } else {
		        	 loopingforever = 0; 
		         }
	         }
	         }}).start();
	    }
	    
	    
}
