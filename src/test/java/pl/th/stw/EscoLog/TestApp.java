package pl.th.stw.EscoLog;

import android.app.Application;
import android.content.Context;

import com.orm.SugarContext;

/**
 * The manifest's SugarApp for Robolectric, which makes the manifest's receivers before the
 * application's onCreate, unlike Android: ScanAlarmManager reads Sensor rows when it is made, so
 * Sugar starts as soon as the application has its context.
 */
public class TestApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SugarContext.init(this);
    }
}
