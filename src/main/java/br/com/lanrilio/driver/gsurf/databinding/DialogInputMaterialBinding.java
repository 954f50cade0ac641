/*
 * Binds the dialog_input_material layout to its single TextInputLayout field. inflate creates the
 * view, and bind checks that the input_material child exists before building the instance.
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

import com.google.android.material.textfield.TextInputLayout;

public final class DialogInputMaterialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout inputMaterial;

  private DialogInputMaterialBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout inputMaterial) {
    this.rootView = rootView;
    this.inputMaterial = inputMaterial;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done here rather than by the inflater, and parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_input_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputMaterialBinding bind(@NonNull View rootView) {
    // A missing input_material child ends in a NullPointerException naming that resource, so no
    // instance is built with a null field.
    int id = R.id.input_material;
    TextInputLayout inputMaterial = ViewBindings.findChildViewById(rootView, id);
    if (inputMaterial == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout.
    return new DialogInputMaterialBinding((ConstraintLayout) rootView, inputMaterial);
  }
}
