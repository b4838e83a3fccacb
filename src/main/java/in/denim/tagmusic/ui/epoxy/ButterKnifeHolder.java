package in.denim.tagmusic.ui.epoxy;

import android.view.View;

import butterknife.ButterKnife;

/**
 * A holder that uses ButterKnife to bind its fields to the view.
 */
abstract class ButterKnifeHolder extends com.airbnb.epoxy.EpoxyHolder {
  /**
   * Annotated subclass fields stay null until this binds them to the view.
   */
  @Override
  protected void bindView(View view) {
    ButterKnife.bind(this, view);
  }
}
