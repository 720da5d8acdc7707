/*
 * Gives typed access to the one progress bar of the layout_launch_screen layout, under a
 * RelativeLayout root. Both inflate overloads end in bind, which requires a view with ID
 * progressBar somewhere under the root and throws a NullPointerException naming that ID when it is
 * absent, so progressBar is never null on an instance.
 */
package com.brimetor.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brimetor.ecosystem.R;

public final class LayoutLaunchScreenBinding implements ViewBinding {
  /**
   * bind casts its argument to RelativeLayout, so any other root type throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  private LayoutLaunchScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLaunchScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLaunchScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation; when attachToParent is true, addView attaches the root and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_launch_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLaunchScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only required ID, so if this lookup fails the error always names progressBar.
      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only after progressBar was found under the root.
      return new LayoutLaunchScreenBinding((RelativeLayout) rootView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
