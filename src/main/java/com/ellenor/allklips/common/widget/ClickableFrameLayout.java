/*
 * Frame layout that marks itself clickable and, while pressed, paints a rectangle of the default
 * pressed color over its whole area, on top of its children. setPressed redraws and schedules its
 * own release 300 ms later, so the overlay clears on a timer. onTouchEvent lets the base class
 * update the pressed state but reports the event as not handled.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ellenor.allklips.R;

/*
* FrameLayout that draws a pressed overlay on top of its children.
*/
public class ClickableFrameLayout extends FrameLayout {

	private Paint paint;

	public ClickableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initView();
	}

	public ClickableFrameLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initView();
	}

	public ClickableFrameLayout(Context context) {
	    super(context);
	    initView();
	}

	private void initView() {
	    setClickable(true);

	    int color = getResources().getColor(R.color.default_pressed);

	    paint = new Paint();
	    paint.setColor(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    super.onTouchEvent(event);
	    return false;
	}

	@Override
	public void setPressed(boolean pressed) {
	    super.setPressed(pressed);

	    invalidate();

	    // Only a press schedules the reset, and the delayed call passes false, so it schedules
	    // nothing more.
	    if (pressed) {
	        postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                setPressed(false);
	            }
	        }, 300);
	    }
	}

	@Override
	public void draw(Canvas canvas) {
	    // The overlay is drawn after super.draw so it covers the children.
	    super.draw(canvas);

	    if (isPressed())
	        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

}
