/*
 * Binds FavouritesSelectionActivity's list view by looking up its id in a source view, and unbind
 * clears that field again.
 */
package com.ixsavel.radio.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsavel.radio.R;

public class FavouritesSelectionActivity_ViewBinding implements Unbinder {
  private FavouritesSelectionActivity target;

  @UiThread
  public FavouritesSelectionActivity_ViewBinding(FavouritesSelectionActivity target) {
    // With no explicit source, the search starts at the activity window's decor view, so the whole
    // content view is covered.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavouritesSelectionActivity_ViewBinding(FavouritesSelectionActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.channel_selection_listView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    FavouritesSelectionActivity target = this.target;
    // A second unbind throws, because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
