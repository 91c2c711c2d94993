/*
 * ButterKnife binder that sets the activity's mEmpty field to the required view with the platform
 * empty id on bind, and clears it to null on unbind.
 */
package pl.th.stw.EscoLog.activities;

import android.view.View;

import butterknife.ButterKnife;

public class ManualScan$$ViewBinder<T extends ManualScan> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
  }

  @Override public void unbind(T target) {
    target.mEmpty = null;
  }
}
