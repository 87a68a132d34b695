/*
 * Fluent builder for a SuperActivityToast bound to an Activity: title, optional button, and
 * duration. build() picks the button type when an icon or button text is set, and show() builds
 * and displays in one step. The static helpers instead show short toasts from the application
 * context, with no activity needed.
 */
package com.ellenor.allklips.common.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.github.johnpersano.supertoasts.util.Style;
import com.ellenor.allklips.AllKlipsApp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SuperToast utility.
 */
public final class ToastBuilder {

  private Activity activity;
  private String title;
  /**
   * The empty tag is passed into the click and dismiss wrappers built in build().
   */
  private String tag = "";

  /**
   * Public and mutable. build() resolves it through Style.getStyle().
   */
  public int style = Style.GRAY;
  private int buttonIcon;
  private String buttonText;
  private ToastButtonListener listener;
  private boolean hasButtonListener;
  /**
   * Zero means no duration was chosen, which setButton() relies on.
   */
  private int duration;
  private boolean persistent;
  private ToastListener dismissListener;

  public static ToastBuilder create(Activity activity) {
    if (activity == null) {
      // Fails early, because each setter resolves strings through the activity.
      throw new NullPointerException();
    }
    return new ToastBuilder(activity);
  }

  private ToastBuilder(Activity activity) {
    this.activity = activity;
  }

  public final ToastBuilder setTitle(int resId) {
    this.title = activity.getString(resId);
    return this;
  }

  public final ToastBuilder setButton(int iconRes, int buttonTitleRes, ToastButtonListener listener) {
    this.buttonText = activity.getString(buttonTitleRes);
    this.buttonIcon = iconRes;
    this.listener = listener;
    // Order matters. setButton() first sets persistent, and a later setDefaultDuration() clears it
    // again. setDefaultDuration() first makes duration LONG, so a later setButton() leaves
    // persistent false.
    if (duration == 0) persistent = true;  // no duration was specified
    // Makes build() enable touch-to-dismiss, even when the listener passed in is null.
    hasButtonListener = true;
    return this;
  }

  public final ToastBuilder setDefaultDuration() {
    this.duration = SuperToast.Duration.LONG;
    this.persistent = false;
    return this;
  }

  public final SuperActivityToast build() {
    SuperActivityToast toast;
    // setButton() always fills buttonText from a resource, so any setButton() call yields a BUTTON
    // toast.
    if (buttonIcon != 0 || !StringUtils.isEmpty(buttonText)) {
      toast = new SuperActivityToast(activity, SuperToast.Type.BUTTON, Style.getStyle(style));
      if (buttonIcon != 0) {
        toast.setButtonIcon(buttonIcon, buttonText);
      } else {
        toast.setButtonText(buttonText);
      }

      if (listener != null) {
        // The listener is wrapped together with tag before the wrapper is stored on the toast.
        toast.setOnClickWrapper(new OnClickWrapper(tag, listener));
      }
    } else {
      // Without a button, only the style is applied.
      toast = new SuperActivityToast(activity, Style.getStyle(style));
    }
    toast.setText(title);

    if (dismissListener != null) {
      toast.setOnDismissWrapper(new OnDismissWrapper(tag, dismissListener));
    }
    if (hasButtonListener) {
      toast.setTouchToDismiss(true);
    }

    // Persistent wins: the toast becomes indeterminate and any duration is ignored. With neither
    // flag nor a positive duration, the library default applies.
    if (persistent) {
      toast.setIndeterminate(true);
    } else
    if (duration > 0) {
      toast.setDuration(duration);
    }
    return toast;
  }

  public final SuperActivityToast show() {
    SuperActivityToast toast = build();
    toast.show();
    return toast;
  }

  public static void showMessage(String message) {
    Context context = AllKlipsApp.getInstance();
    // Uses the platform Toast, unlike the two SuperToast helpers below.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  public static void showMessageRes(int resId) {
    Context context = AllKlipsApp.getInstance();
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
  }

  public static void showShortMessageRes(int resId) {
    String message = AllKlipsApp.getInstance().getString(resId);
    Context context = AllKlipsApp.getInstance();
    SuperToast toast = new SuperToast(context);
    toast.setDuration(SuperToast.Duration.SHORT);
    toast.setText(message);
    // The red background is fixed here and is not derived from any style.
    toast.setBackground(SuperToast.Background.RED);
    toast.show();
  }

  public static void showStyledMessage(@ToastStyle int toastStyle, int resId) {
    String message = AllKlipsApp.getInstance().getString(resId);
    Context context = AllKlipsApp.getInstance();
    // toastStyle is resolved through Style.getStyle(), as in build().
    SuperToast toast = new SuperToast(context, Style.getStyle(toastStyle));
    toast.setDuration(SuperToast.Duration.SHORT);
    toast.setText(message);
    toast.show();
  }

  /**
   * These extend the library interfaces, so instances go directly into the OnClickWrapper and
   * OnDismissWrapper in build().
   */
  @SuppressWarnings("WeakerAccess")
  public interface ToastButtonListener extends SuperToast.OnClickListener {}

  /**
   * Instances are handed to the OnDismissWrapper in build() when a dismiss listener is set.
   */
  @SuppressWarnings("WeakerAccess")
  public interface ToastListener extends SuperToast.OnDismissListener {}

  /**
   * Marks int parameters and methods as toast style values. With CLASS retention the annotation is
   * kept in class files but not visible at runtime.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.PARAMETER, ElementType.METHOD})
  public @interface ToastStyle {}
}
