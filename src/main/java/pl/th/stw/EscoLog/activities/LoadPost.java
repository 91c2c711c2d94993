package pl.th.stw.EscoLog.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.settings;

/**
 * Waits while the account key is checked: it posts to the cloud at once, and the reply
 * (POST.runUpdateStatus) closes it through selfActivity and opens the result screen. With no
 * reply within Check_new_produkt.TIMEOUT it closes, tells so and ends the check.
 */
public class LoadPost extends AppCompatActivity {

    public static Activity selfActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_post);
        selfActivity = this;
        new POST().start_bg(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                finish();
                new settings().setCheck_skey(false);
                Toast.makeText(LoadPost.this, R.string.no_response, Toast.LENGTH_LONG).show();
            }
        }, Check_new_produkt.TIMEOUT);
    }
}
