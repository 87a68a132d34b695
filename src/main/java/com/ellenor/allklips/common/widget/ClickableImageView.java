/*
 * Image view that tints its image while a finger is down on it. On touch down it saves the current
 * color filter and applies the press tint; on up or cancel it restores the saved filter; the event
 * then goes on to the base class. The tint comes from the tintOnPress attribute, or the app's
 * default pressed color when that is zero, and is built with SRC_ATOP so only the drawn pixels are
 * colored. Before Jelly Bean the last filter set is kept in a field and returned by
 * getColorFilter.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.ellenor.allklips.R;

public class ClickableImageView extends DynamicHeightImageView {
	private ColorFilter originalFilter;
	private ColorFilter tintOnPress;

	/** Pre-JB API support */
	private ColorFilter legacyFilter;

	public ClickableImageView(Context context) {
	    super(context);
	    initAttributes(context, null);
	}

	public ClickableImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
	    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClickableImageView);
	    try {
	        int color = ta.getColor(R.styleable.ClickableImageView_tintOnPress, 0);
	        // A tintOnPress of 0, which is also fully transparent black, cannot be told apart from
	        // an unset attribute, so it gets the default.
	        if(color == 0) {
	            color = getResources().getColor(R.color.default_pressed);
	        }

	        setTintOnPress(color);
	        setClickable(true);
	    } finally {
	        ta.recycle();
	    }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if (isClickable()) {
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            // Saved on every down so the release puts back whatever filter was there before,
	            // null included.
	            originalFilter = getColorFilter();
	            this.setColorFilter(tintOnPress);
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	            this.setColorFilter(originalFilter);
	            originalFilter = null;
	            break;
	        }
	    }

	    return super.onTouchEvent(event);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	    super.setColorFilter(colorFilter);

	    // On platforms before Jelly Bean, getColorFilter reads this field instead of asking the
	    // base class.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        legacyFilter = colorFilter;
	    }
	}

	/**
	* @return Returns the active {@link ColorFilter} instance.
	*/
	@Override
	public ColorFilter getColorFilter() {
	    return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? legacyFilter : super.getColorFilter();
	}

	public void setTintOnPress(int color) {
	    setTintOnPress(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
	}

	public void setTintOnPress(ColorFilter filter) {
	    tintOnPress = filter;
	}
}
