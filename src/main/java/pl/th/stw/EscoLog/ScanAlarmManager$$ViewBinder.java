/*
 * Binds the view with id android.R.id.empty into a ScanAlarmManager's mEmpty field as a required
 * view, and unbind clears that field to null.
 */
package pl.th.stw.EscoLog;

import android.view.View;

import butterknife.ButterKnife;

public class ScanAlarmManager$$ViewBinder<T extends ScanAlarmManager> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
  }

  @Override public void unbind(T target) {
    target.mEmpty = null;
  }
}
