/*
 * Click handler that calls save() on the Telephone reference passed to its constructor; it holds
 * no copy.
 */
package pl.th.stw.EscoLog.util;

import android.view.View;

import pl.th.stw.EscoLog.model.Telephone;

public class MyUndoListener implements View.OnClickListener {
    private Telephone telephone;

    public MyUndoListener(Telephone telephone) {
        this.telephone = telephone;
    }

    @Override
    public void onClick(View v) {
        telephone.save();
    }
}
