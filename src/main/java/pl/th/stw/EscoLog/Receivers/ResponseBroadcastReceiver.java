/*
 * Receives a broadcast and reads its integer "resultCode" extra, taking 0 when the extra is
 * absent.
 */
package pl.th.stw.EscoLog.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResponseBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		int resultCode = intent.getIntExtra("resultCode", 0);

	}

}
