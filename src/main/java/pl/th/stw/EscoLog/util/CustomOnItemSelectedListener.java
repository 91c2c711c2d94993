/*
 * Shows a short toast naming the spinner item that was picked, using that item's toString;
 * clearing the selection does nothing.
 */
package pl.th.stw.EscoLog.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * The simplest listener for items in the spinner
 */

public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // The Context comes from the AdapterView itself, so the listener stores no Activity
        // reference.
        Toast.makeText(parent.getContext(),
                "OnItemSelectedListener : " + parent.getItemAtPosition(pos).toString(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg) {
    }
}
