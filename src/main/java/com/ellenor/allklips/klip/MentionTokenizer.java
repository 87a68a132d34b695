/*
 * Tokenizer that lets a MultiAutoCompleteTextView complete @ mentions. A token starts at an @
 * preceded by a space and ends just past the next space; a completed token is turned into a
 * MentionDrawer chip followed by a space.
 */
package com.ellenor.allklips.klip;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.MultiAutoCompleteTextView;

public final class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer
{
    private MentionDrawer drawer;
    private char mentionPrefix = '@';

    public MentionTokenizer(MentionDrawer drawer)
    {
        this.drawer = drawer;
    }



    @Override
    public final int findTokenStart(CharSequence text, int cursor)
    {
        int i = cursor;

        // Scans backward from cursor - 1 down to index 1; index 0 is never checked, so an @ at the
        // very start falls through to return 0. For "hi @an" with cursor 6 the scan reaches the @
        // at 3, whose left neighbour is a space, and returns 3.
        while(--i > 0)
        {
            char ch = text.charAt(i);

            if(ch == this.mentionPrefix && text.charAt(i - 1) == ' ')
            {
                return i;
            }
        }

        return 0;
    }

    @Override
    public final int findTokenEnd(CharSequence text, int cursor)
    {
        // The end includes the space itself; with no space after the cursor the token runs to the
        // end of the text.
        int len = text.length();

        for(int i = cursor; i < len; ++i)
        {
            if(text.charAt(i) == ' ')
            {
                return i + 1;
            }
        }

        return len;
    }

    @Override
    public final CharSequence terminateToken(CharSequence text)
    {
        SpannableStringBuilder builder = SpannableStringBuilder.valueOf(text);
        Drawable drawable = this.drawer.renderText(text);
        // The ImageSpan covers the whole token so the completed mention appears as one chip.
        builder.setSpan(new ImageSpan(drawable), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The trailing space is appended after the span is set, so it stays outside the chip and
        // ends the token.
        return builder.append(' ');
    }
}
