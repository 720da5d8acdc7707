/*
 * Holds typed references to the views of the activity_offer layout so callers can reach them
 * without repeated lookups. A caller either inflates the layout through one of the two inflate
 * methods, both of which end in bind, or passes an existing view tree straight to bind. bind
 * resolves seventeen child views by ID, and the private constructor receives them only after every
 * lookup has succeeded, so every public field is non-null on any instance that exists. getRoot
 * hands back the top ConstraintLayout for whoever places it on screen.
 */
package com.brimetor.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.brimetor.ecosystem.R;

public final class ActivityOfferBinding implements ViewBinding {
  /**
   * The layout's outermost view, kept private and exposed only through getRoot; bind casts the
   * view it is given to ConstraintLayout, so the root element of activity_offer must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cross;

  @NonNull
  public final TextView description;

  /**
   * Guidelines are looked up and required like every other child even though they draw nothing, so
   * a layout without end_margin makes bind throw.
   */
  @NonNull
  public final Guideline endMargin;

  @NonNull
  public final Button goToPayButton;

  @NonNull
  public final TextView limitedOfferText;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView policyBtn;

  @NonNull
  public final TextView premiumText;

  /**
   * Typed as a FrameLayout, unlike the two ProgressBar fields below, so the element carrying this
   * ID must be a FrameLayout or a subclass of it.
   */
  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final ProgressBar progressBuy;

  @NonNull
  public final ProgressBar progressTermsSubscription;

  @NonNull
  public final Guideline startMargin;

  @NonNull
  public final ConstraintLayout termsLayout;

  @NonNull
  public final TextView termsOfUse;

  @NonNull
  public final TextView termsOfUseBtn;

  @NonNull
  public final TextView termsSubscriptionText;

  @NonNull
  public final TextView termsToggleButton;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null;
   * the constructor only stores references and performs no lookups.
   */
  private ActivityOfferBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cross,
      @NonNull TextView description, @NonNull Guideline endMargin, @NonNull Button goToPayButton,
      @NonNull TextView limitedOfferText, @NonNull ConstraintLayout mainLayout,
      @NonNull TextView policyBtn, @NonNull TextView premiumText, @NonNull FrameLayout progress,
      @NonNull ProgressBar progressBuy, @NonNull ProgressBar progressTermsSubscription,
      @NonNull Guideline startMargin, @NonNull ConstraintLayout termsLayout,
      @NonNull TextView termsOfUse, @NonNull TextView termsOfUseBtn,
      @NonNull TextView termsSubscriptionText, @NonNull TextView termsToggleButton) {
    this.rootView = rootView;
    this.cross = cross;
    this.description = description;
    this.endMargin = endMargin;
    this.goToPayButton = goToPayButton;
    this.limitedOfferText = limitedOfferText;
    this.mainLayout = mainLayout;
    this.policyBtn = policyBtn;
    this.premiumText = premiumText;
    this.progress = progress;
    this.progressBuy = progressBuy;
    this.progressTermsSubscription = progressTermsSubscription;
    this.startMargin = startMargin;
    this.termsLayout = termsLayout;
    this.termsOfUse = termsOfUse;
    this.termsOfUseBtn = termsOfUseBtn;
    this.termsSubscriptionText = termsSubscriptionText;
    this.termsToggleButton = termsToggleButton;
  }

  /**
   * Returns the same root object on every call, narrowed from the View that the ViewBinding
   * interface declares.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no parent to build LayoutParams
   * from, and the caller must attach the returned root itself.
   */
  @NonNull
  public static ActivityOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so that the parent, when given, only supplies
    // LayoutParams; attaching is done by addView below, and passing true with a null parent throws
    // a NullPointerException there.
    View root = inflater.inflate(R.layout.activity_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout lacking a required ID fails the same way whether it
    // was just inflated or supplied by the caller.
    return bind(root);
  }

  @NonNull
  public static ActivityOfferBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up; it is written before each lookup so that, after a break, it
    // still names the view that was missing.
    int id;
    // The labeled block runs the lookups in a fixed order and is left early on the first null, so
    // only the first missing view is reported. For example, if description and policy_btn were
    // both absent, cross would be found, the search would stop at description, and the message
    // would name description only.
    missingId: {
      id = R.id.cross;
      // findViewById searches rootView and its descendants; the variable's declared type decides
      // the cast, so a view with the right ID but the wrong class fails with ClassCastException
      // rather than with the missing-ID message.
      ImageView cross = rootView.findViewById(id);
      if (cross == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.end_margin;
      Guideline endMargin = rootView.findViewById(id);
      if (endMargin == null) {
        break missingId;
      }

      id = R.id.go_to_pay_button;
      Button goToPayButton = rootView.findViewById(id);
      if (goToPayButton == null) {
        break missingId;
      }

      id = R.id.limited_offer_text;
      TextView limitedOfferText = rootView.findViewById(id);
      if (limitedOfferText == null) {
        break missingId;
      }

      id = R.id.main_layout;
      ConstraintLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.policy_btn;
      TextView policyBtn = rootView.findViewById(id);
      if (policyBtn == null) {
        break missingId;
      }

      id = R.id.premium_text;
      TextView premiumText = rootView.findViewById(id);
      if (premiumText == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_buy;
      ProgressBar progressBuy = rootView.findViewById(id);
      if (progressBuy == null) {
        break missingId;
      }

      id = R.id.progress_terms_subscription;
      ProgressBar progressTermsSubscription = rootView.findViewById(id);
      if (progressTermsSubscription == null) {
        break missingId;
      }

      id = R.id.start_margin;
      Guideline startMargin = rootView.findViewById(id);
      if (startMargin == null) {
        break missingId;
      }

      id = R.id.terms_layout;
      ConstraintLayout termsLayout = rootView.findViewById(id);
      if (termsLayout == null) {
        break missingId;
      }

      id = R.id.terms_of_use;
      TextView termsOfUse = rootView.findViewById(id);
      if (termsOfUse == null) {
        break missingId;
      }

      id = R.id.terms_of_use_btn;
      TextView termsOfUseBtn = rootView.findViewById(id);
      if (termsOfUseBtn == null) {
        break missingId;
      }

      id = R.id.terms_subscription_text;
      TextView termsSubscriptionText = rootView.findViewById(id);
      if (termsSubscriptionText == null) {
        break missingId;
      }

      id = R.id.terms_toggle_button;
      TextView termsToggleButton = rootView.findViewById(id);
      if (termsToggleButton == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned a view; this cast throws
      // ClassCastException if rootView is not a ConstraintLayout.
      return new ActivityOfferBinding((ConstraintLayout) rootView, cross, description, endMargin,
          goToPayButton, limitedOfferText, mainLayout, policyBtn, premiumText, progress,
          progressBuy, progressTermsSubscription, startMargin, termsLayout, termsOfUse,
          termsOfUseBtn, termsSubscriptionText, termsToggleButton);
    }
    // id still holds the ID whose lookup came back null; getResourceName turns it into its
    // package:type/entry form so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown even though nothing null was dereferenced, so code catching
    // that type also catches a layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
