/*
 * Holds typed references to the views of the activity_start_offer layout so callers reach them
 * without repeated lookups. Either inflate overload inflates the layout and passes the result to
 * bind, and bind can also be called directly on an existing view tree. bind resolves seventeen
 * child views by ID and only then calls the private constructor, so on any instance every public
 * field is non-null. Compared with the activity_offer binding, this one has a close ImageButton
 * and a sale TextView and no premium text.
 */
package com.brimetor.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.brimetor.ecosystem.R;

public final class ActivityStartOfferBinding implements ViewBinding {
  /**
   * The outermost view, reachable only through getRoot; bind casts its argument to
   * ConstraintLayout, so the root element of activity_start_offer must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageButton, so the element with ID close must be an ImageButton or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton close;

  @NonNull
  public final TextView description;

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

  /**
   * A FrameLayout, not a ProgressBar like the two fields after it, so the XML element behind the
   * progress ID must match that type.
   */
  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final ProgressBar progressBuy;

  @NonNull
  public final ProgressBar progressTermsSubscription;

  /**
   * Required like every other field: a layout variant without a sale view makes bind throw instead
   * of leaving this field null.
   */
  @NonNull
  public final TextView sale;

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
   * Only bind calls this, after confirming each argument is non-null; the constructor does nothing
   * but store the references.
   */
  private ActivityStartOfferBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton close, @NonNull TextView description, @NonNull Guideline endMargin,
      @NonNull Button goToPayButton, @NonNull TextView limitedOfferText,
      @NonNull ConstraintLayout mainLayout, @NonNull TextView policyBtn,
      @NonNull FrameLayout progress, @NonNull ProgressBar progressBuy,
      @NonNull ProgressBar progressTermsSubscription, @NonNull TextView sale,
      @NonNull Guideline startMargin, @NonNull ConstraintLayout termsLayout,
      @NonNull TextView termsOfUse, @NonNull TextView termsOfUseBtn,
      @NonNull TextView termsSubscriptionText, @NonNull TextView termsToggleButton) {
    this.rootView = rootView;
    this.close = close;
    this.description = description;
    this.endMargin = endMargin;
    this.goToPayButton = goToPayButton;
    this.limitedOfferText = limitedOfferText;
    this.mainLayout = mainLayout;
    this.policyBtn = policyBtn;
    this.progress = progress;
    this.progressBuy = progressBuy;
    this.progressTermsSubscription = progressTermsSubscription;
    this.sale = sale;
    this.startMargin = startMargin;
    this.termsLayout = termsLayout;
    this.termsOfUse = termsOfUse;
    this.termsOfUseBtn = termsOfUseBtn;
    this.termsSubscriptionText = termsSubscriptionText;
    this.termsToggleButton = termsToggleButton;
  }

  /**
   * Always returns the single root stored at construction, typed more narrowly than the View that
   * ViewBinding declares.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so layout parameters declared on the root are not applied and
   * attaching the view is left to the caller.
   */
  @NonNull
  public static ActivityStartOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets a non-null parent provide LayoutParams without
    // attaching; addView then attaches on request, and that call throws a NullPointerException if
    // attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.activity_start_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartOfferBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close;
      // The declared type of the local variable fixes the cast applied to findViewById's result,
      // so a view with the right ID but another class throws ClassCastException here.
      ImageButton close = rootView.findViewById(id);
      if (close == null) {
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

      id = R.id.sale;
      TextView sale = rootView.findViewById(id);
      if (sale == null) {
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

      // Reached only if no lookup returned null; the cast to ConstraintLayout throws
      // ClassCastException for any other root type.
      return new ActivityStartOfferBinding((ConstraintLayout) rootView, close, description,
          endMargin, goToPayButton, limitedOfferText, mainLayout, policyBtn, progress,
          progressBuy, progressTermsSubscription, sale, startMargin, termsLayout, termsOfUse,
          termsOfUseBtn, termsSubscriptionText, termsToggleButton);
    }
    // id is the ID of the first view not found; its resource name makes the exception message
    // identify the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
