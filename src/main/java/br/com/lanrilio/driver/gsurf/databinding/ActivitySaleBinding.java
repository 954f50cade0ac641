/*
 * Binds the activity_sale layout to typed fields: inflate builds the view tree, and bind looks up
 * the four text views by id, with the root itself serving as the container. Instances are made
 * only through bind, so each one holds every view.
 */
package br.com.lanrilio.driver.gsurf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.lanrilio.driver.gsurf.R;

import com.google.android.material.textview.MaterialTextView;

public final class ActivitySaleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView textDados;

  @NonNull
  public final MaterialTextView textUpdated;

  @NonNull
  public final MaterialTextView textWarning;

  @NonNull
  public final MaterialTextView textWarningAviso;

  private ActivitySaleBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
      @NonNull MaterialTextView textDados, @NonNull MaterialTextView textUpdated,
      @NonNull MaterialTextView textWarning, @NonNull MaterialTextView textWarningAviso) {
    this.rootView = rootView;
    this.container = container;
    this.textDados = textDados;
    this.textUpdated = textUpdated;
    this.textWarning = textWarning;
    this.textWarningAviso = textWarningAviso;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySaleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root's layout parameters still come from parent, then
    // added by hand when asked; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySaleBinding bind(@NonNull View rootView) {
    // Keeps the last id looked up, so when a lookup fails the exception names exactly that view.
    int id;
    // Any missing view breaks out of this labelled block to the throw below; reaching its end
    // means all four were found.
    missingId: {
      // The root is both rootView and container, so the layout's top element must be a
      // ConstraintLayout or this cast throws ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.textDados;
      MaterialTextView textDados = ViewBindings.findChildViewById(rootView, id);
      if (textDados == null) {
        break missingId;
      }

      id = R.id.textUpdated;
      MaterialTextView textUpdated = ViewBindings.findChildViewById(rootView, id);
      if (textUpdated == null) {
        break missingId;
      }

      id = R.id.textWarning;
      MaterialTextView textWarning = ViewBindings.findChildViewById(rootView, id);
      if (textWarning == null) {
        break missingId;
      }

      id = R.id.textWarningAviso;
      MaterialTextView textWarningAviso = ViewBindings.findChildViewById(rootView, id);
      if (textWarningAviso == null) {
        break missingId;
      }

      return new ActivitySaleBinding((ConstraintLayout) rootView, container, textDados,
          textUpdated, textWarning, textWarningAviso);
    }
    // Turns the numeric id into its resource name for the message, e.g. the textWarning entry when
    // that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
