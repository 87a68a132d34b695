package com.ellenor.allklips.common.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperActivityToast;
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
  private String tag = "";

  public int style = 2;
  private int buttonIcon;
  private String buttonText;
  private ToastButtonListener listener;
  private boolean hasButtonListener;
  private int duration;
  private boolean persistent;
  private ToastListener dismissListener;

  public static ToastBuilder create(Activity activity) {
    if (activity == null) {
      throw new NullPointerException();
    }
    return new ToastBuilder(activity);
  }

  private ToastBuilder(Activity activity) {
    this.activity = activity;
  }

  /**
   * Throws if resId is not a string resource, because it is resolved at once through the Activity.
   */
  public final ToastBuilder setTitle(int resId) {
    this.title = activity.getString(resId);
    return this;
  }

  /**
   * Passing 0 as iconRes leaves only the text, and build() still uses the button layout when that
   * text is non-empty.
   */
  public final ToastBuilder setButton(int iconRes, int buttonTitleRes, ToastButtonListener listener) {
    this.buttonText = activity.getString(buttonTitleRes);
    this.buttonIcon = iconRes;
    this.listener = listener;
    // With no duration yet the toast becomes persistent. Calling setDefaultDuration() afterwards
    // clears that, but calling it before keeps the 3500 value.
    if (duration == 0) persistent = true;  // no duration was specified
    hasButtonListener = true;
    return this;
  }

  public final ToastBuilder setDefaultDuration() {
    this.duration = 3500;
    this.persistent = false;
    return this;
  }

  public final SuperActivityToast build() {
    SuperActivityToast toast;
    if (buttonIcon != 0 || !StringUtils.isEmpty(buttonText)) {
      toast = new SuperActivityToast(activity, com.github.johnpersano.supertoasts.i.g.d,
              com.github.johnpersano.supertoasts.a.c_2.a(style));
      if (buttonIcon != 0) {
        // The toast was just built with i.g.d, the same value this check compares against.
        if (toast.n != com.github.johnpersano.supertoasts.i.g.d) {
          Log.w("SuperActivityToast",
                  "setButtonIcon() - is only compatible with BUTTON type SuperActivityToasts.");
        }
        toast.h = buttonIcon;
        if (toast.f != null) {
          toast.f.setCompoundDrawablesWithIntrinsicBounds(toast.a.getResources().getDrawable(buttonIcon), null, null,
                  null);
          toast.f.setText(buttonText);
        }
      } else {
        if (toast.n != com.github.johnpersano.supertoasts.i.g.d) {
          Log.e("SuperActivityToast",
                  "setButtonText() - is only compatible with BUTTON type SuperActivityToasts.");
        }
        if (toast.f != null) {
          toast.f.setText(buttonText);
        }
      }

      if (listener != null) {
        // The listener is wrapped together with tag before both wrapper and wrapper.a are stored
        // on the toast.
        com.github.johnpersano.supertoasts.a.a_2 wrapper = new com.github.johnpersano.supertoasts.a.a_2(tag, listener);
        if (toast.n != com.github.johnpersano.supertoasts.i.g.d) {
          Log.e("SuperActivityToast",
                  "setOnClickListenerWrapper() - is only compatible with BUTTON type SuperActivityToasts.");
        }
        toast.j = wrapper;
        toast.k = wrapper.a;
      }
    } else {
      toast = new SuperActivityToast(activity, com.github.johnpersano.supertoasts.a.c_2.a(style));
    }
    toast.m.setText(title);

    if (dismissListener != null) {
      com.github.johnpersano.supertoasts.a.b_2 wrapper = new com.github.johnpersano.supertoasts.a.b_2(tag, dismissListener);
      toast.i_3 = wrapper;
      toast.l = wrapper.a;
    }
    if (hasButtonListener) {
      toast.d_3 = true;
      toast.p.setOnTouchListener(toast.q);
    }

    // persistent wins over duration. When neither is set, no duration is written and the toast
    // keeps whatever its constructor gave it.
    if (persistent) {
      toast.c = true;
    } else
    if (duration > 0) {
      toast.g_3 = duration;
    }
    return toast;
  }

  /**
   * Each call builds a new toast from the current settings, so the builder can be shown again.
   */
  public final SuperActivityToast show() {
    SuperActivityToast toast = build();
    toast.a();
    return toast;
  }

  /**
   * The static helpers use the application context from AllKlipsApp, so they work without an
   * Activity.
   */
  public static void showMessage(String message) {
    Context context = AllKlipsApp.getInstance();
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  public static void showMessageRes(int resId) {
    Context context = AllKlipsApp.getInstance();
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
  }

  public static void showShortMessageRes(int resId) {
    String message = AllKlipsApp.getInstance().getString(resId);
    Context context = AllKlipsApp.getInstance();
    com.github.johnpersano.supertoasts.i toast = new com.github.johnpersano.supertoasts.i(context);
    toast.a = 2000;
    toast.a(message);
    toast.a(com.github.johnpersano.supertoasts.i.b_2.g);
    toast.a();
  }

  public static void showStyledMessage(@ToastStyle int toastStyle, int resId) {
    String message = AllKlipsApp.getInstance().getString(resId);
    Context context = AllKlipsApp.getInstance();
    com.github.johnpersano.supertoasts.i toast = new com.github.johnpersano.supertoasts.i(context,
            com.github.johnpersano.supertoasts.a.c_2.a(toastStyle));
    toast.a = 2000;
    toast.a(message);
    toast.a();
  }

  /**
   * These extend the library interfaces, so instances go directly into the a_2 and b_2 wrappers in
   * build().
   */
  @SuppressWarnings("WeakerAccess")
  public interface ToastButtonListener extends com.github.johnpersano.supertoasts.i.e {}

  @SuppressWarnings("WeakerAccess")
  public interface ToastListener extends com.github.johnpersano.supertoasts.i.f {}

  /**
   * CLASS retention keeps the marker in class files but not at runtime.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.PARAMETER, ElementType.METHOD})
  public @interface ToastStyle {}
}
