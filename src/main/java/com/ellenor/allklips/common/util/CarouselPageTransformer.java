package com.ellenor.allklips.common.util;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public final class CarouselPageTransformer implements ViewPager.PageTransformer {

  @Override
  public final void transformPage(View page, float position) {
    int pageWidth = page.getWidth();
    int pageHeight = page.getHeight();

    // position 0 is the centred page and ±1 is one full page away. Pages outside [-1, 1] get 0
    // passed to setAlpha().
    if (position < -1f) { // [-Infinity, -1)
      // This page is way off-screen to the left.
      ViewCompat.setAlpha(page, 0f);

    } else if (position <= 1f) {  // [-1, 1]
      // Modify the default slide transition to shrink the page as well
      float scaleFactor = Math.max(0.85f, 1f - Math.abs(position));
      // Example with a 1000x1600 page at scale 0.85: horzMargin is 75 and vertMargin is 120, so
      // the offset is 75 - 60 = 15.
      float vertMargin = pageHeight * (1f - scaleFactor) / 2f;
      float horzMargin = pageWidth * (1f - scaleFactor) / 2f;
      if (position < 0f) {
        ViewCompat.setTranslationX(page, horzMargin - vertMargin / 2f);
      } else {
        ViewCompat.setTranslationX(page, -horzMargin + vertMargin / 2f);
      }

      // Scale the page down (between 0.85 and 1)
      ViewCompat.setScaleX(page, scaleFactor);
      ViewCompat.setScaleY(page, scaleFactor);

      // Fade the page relative to its size.
      ViewCompat.setAlpha(page, (scaleFactor - 0.85f) /
              (1f - 0.85f) * (1f - 0.5f) + 0.5f);

    } else { // (1, +Infinity]
      // This page is way off-screen to the right.
      ViewCompat.setAlpha(page, 0f);
    }
  }
}
