/*
 * Multi-autocomplete text field that turns a chosen mention suggestion into text tagged with that
 * mention's id.
 */
package com.ellenor.allklips.klip;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

public class MentionTextView
        extends android.support.v7.widget.AppCompatMultiAutoCompleteTextView {
    public MentionTextView(Context context) {
        super(context);
    }

    public MentionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        CharSequence result;
        // A chosen MentionInfo is inserted as its toString text with a MentionInfo.Id span over
        // all of it. INCLUSIVE_EXCLUSIVE lets text typed at the start join the span, but not text
        // typed at the end. Other items use the default conversion.
        if (selectedItem instanceof MentionInfo) {
            MentionInfo mention = (MentionInfo) selectedItem;
            SpannableStringBuilder text =
                    new SpannableStringBuilder(mention.toString());
            text.setSpan(new MentionInfo.Id(mention.mentionId), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            result = text;
        } else {
            result = super.convertSelectionToString(selectedItem);
        }
        return result;
    }
}
