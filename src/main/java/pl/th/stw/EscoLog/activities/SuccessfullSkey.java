/*
 * Shows a fixed message that the cloud accepted the account key, with one button that closes it.
 */
package pl.th.stw.EscoLog.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import pl.th.stw.EscoLog.R;

/**
 * Tells that the cloud accepted the account key.
 */
public class SuccessfullSkey extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successfull_skey);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, which returns to whatever screen is under it.
                finish();
            }
        });
    }
}
