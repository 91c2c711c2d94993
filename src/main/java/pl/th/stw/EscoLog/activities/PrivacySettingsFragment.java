/*
 * A settings screen with one button per runtime permission (coarse location, camera, fine
 * location, external storage) plus one that opens the system battery-optimization screens. When
 * the view is built, each button whose permission is already held is recolored and relabeled; this
 * happens only in onCreateView, so a grant made later shows on the button only after the view is
 * rebuilt. A click runs the matching task method, which asks EasyPermissions for its permission
 * under its own request code. The system's answer arrives in onRequestPermissionsResult and is
 * passed to EasyPermissions, which calls the granted or denied callbacks and, once every
 * permission for a code is held, runs the task method annotated with that code again.
 */
package pl.th.stw.EscoLog.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

import pl.th.stw.EscoLog.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PrivacySettingsFragment extends Fragment implements EasyPermissions.PermissionCallbacks {



    /**
     * Set in onCreateView and read by batteryTask, so batteryTask depends on the view having been
     * created first.
     */
    Context context;

    public PrivacySettingsFragment(){
        // Required empty public constructor
    }
    private static final String TAG = "MainFragment";
    /**
     * Each code is distinct, so EasyPermissions can match a result to the one method annotated
     * with that code; reusing a value would run the wrong task after a grant.
     */
    private static final int RC_BLUETOOTH_PERM = 121;
    private static final int RC_CAMERA_PERM = 122;
    private static final int RC_GPS_PERM = 124;
    private static final int RC_BATTERY_PERM = 125;
    private static final int RC_FILE_PERM= 126;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured for batteryTask; the permission checks below call getContext() directly
        // instead.
        context=getContext();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy_settings, container, false);
        Button btn_Bluetooth=(Button)view.findViewById(R.id.button_bluetooth);
        Button btn_Camera=(Button)view.findViewById(R.id.button_camera);
        Button btn_GPS=(Button)view.findViewById(R.id.button_gps);
        Button btn_Battery=(Button)view.findViewById(R.id.button_battery);
        Button btn_File=(Button)view.findViewById(R.id.button_file);


        // The Bluetooth button reflects ACCESS_COARSE_LOCATION, not a Bluetooth permission; the
        // battery button has no check here and keeps its layout look.
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            btn_Bluetooth.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.buttonsuccess));
            btn_Bluetooth.setText(R.string.permission_added);

        }
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
            btn_Camera.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.buttonsuccess));
            btn_Camera.setText(R.string.permission_added);

        }
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            btn_GPS.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.buttonsuccess));
            btn_GPS.setText(R.string.permission_added);

        }
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            btn_File.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.buttonsuccess));
            btn_File.setText(R.string.permission_added);

        }



        // All click handlers only delegate, so the check-then-request logic sits in the annotated
        // methods, which EasyPermissions can also call after a grant.
        btn_Bluetooth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bluetoothTask();
            }
        });
        btn_Camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cameraTask();
            }
        });

        btn_GPS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gpsTask();
            }
        });
        btn_Battery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                batteryTask();
            }
        });
        btn_File.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fileTask();
            }
        });


        return view;

    }

    @AfterPermissionGranted(RC_FILE_PERM)
    private void fileTask() {
        // Requests only when missing; if already granted, the call does nothing, and after a grant
        // the re-run ends here.
        if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_camera),
                    RC_FILE_PERM,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
    @AfterPermissionGranted(RC_BLUETOOTH_PERM)
    private void bluetoothTask() {
        // Same pattern with ACCESS_COARSE_LOCATION under RC_BLUETOOTH_PERM.
        if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {

            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_camera),
                    RC_BLUETOOTH_PERM,
                   Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }
    @AfterPermissionGranted(RC_CAMERA_PERM)
    private void cameraTask() {
        if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA)) {

            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_camera),
                    RC_CAMERA_PERM,
                    Manifest.permission.CAMERA);
        }
    }
    @AfterPermissionGranted(RC_GPS_PERM)
    private void gpsTask() {
        // Same pattern with ACCESS_FINE_LOCATION under RC_GPS_PERM, shown with a different
        // rationale string.
        if (!EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {

            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_sms),
                    RC_GPS_PERM,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
    @AfterPermissionGranted(RC_BATTERY_PERM)
    private void batteryTask() {
        // The battery-optimization settings actions and isIgnoringBatteryOptimizations exist from
        // API 23; on older devices the click does nothing.
        if (Build.VERSION.SDK_INT >= 23){
            Intent intent = new Intent();
            String packageName =context.getPackageName();
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // If the app is already exempt, the general optimization list opens; otherwise the
            // per-app request dialog opens, which needs the "package:<name>" data URI to know
            // which app to exempt.
            if (pm.isIgnoringBatteryOptimizations(packageName))
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }
            context.startActivity(intent);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results must be forwarded, or EasyPermissions never calls the callbacks below or re-runs
        // the annotated task.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Logs only the request code and how many permissions were granted; the buttons are not
     * updated here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    /**
     * Logs only; a denial leaves the button unchanged, and another click requests again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }
}
