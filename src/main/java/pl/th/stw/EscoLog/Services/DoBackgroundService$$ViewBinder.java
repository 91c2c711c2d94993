/*
 * Lets ButterKnife fill DoBackgroundService's mEmpty with the required view of id
 * android.R.id.empty found in the source, and nulls it on unbind.
 */
package pl.th.stw.EscoLog.Services;

import android.view.View;

import butterknife.ButterKnife;

public class DoBackgroundService$$ViewBinder<T extends DoBackgroundService> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mEmpty = finder.findRequiredView(source, android.R.id.empty, "field 'mEmpty'");
    }

    @Override public void unbind(T target) {
        target.mEmpty = null;
    }
}
