package pl.th.stw.EscoLog.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import pl.th.stw.EscoLog.R;

/**
 * Waits while the account key is checked: it posts to the cloud at once, and the reply
 * (POST.runUpdateStatus) closes it through selfActivity and opens the result screen.
 */
public class LoadPost extends AppCompatActivity {

    public static Activity selfActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_post);
        selfActivity = this;
        new POST().start_bg(this);
    }
}
