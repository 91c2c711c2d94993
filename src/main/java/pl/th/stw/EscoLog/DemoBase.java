package pl.th.stw.EscoLog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the chart screens.
 */
public abstract class DemoBase extends AppCompatActivity {
}
