/*
 * Binds ToastBroadcastReceiver.mEmpty. bind looks up the required view with id android.R.id.empty
 * in source and stores it, and unbind sets the field back to null.
 */
package pl.th.stw.EscoLog.Receivers;

import android.view.View;

import butterknife.ButterKnife;

public class ToastBroadcastReceiver$$ViewBinder<T extends ToastBroadcastReceiver> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
  }

  @Override public void unbind(T target) {
    target.mEmpty = null;
  }
}
