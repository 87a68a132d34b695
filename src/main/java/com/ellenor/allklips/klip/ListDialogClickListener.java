package com.ellenor.allklips.klip;

import android.content.DialogInterface;

import java.util.List;

/**
 * Passes the item list and which to NewKlipFragment.onCategorySelected. For dialog buttons, which is
 * negative rather than a list index.
 */
final class ListDialogClickListener implements DialogInterface.OnClickListener
{
    private final NewKlipFragment fragment;
    private final List items;

    private ListDialogClickListener(NewKlipFragment fragment, List items)
    {
        this.fragment = fragment;
        this.items = items;
    }

    public static DialogInterface.OnClickListener create(NewKlipFragment fragment, List items)
    {
        return new ListDialogClickListener(fragment, items);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        NewKlipFragment.onCategorySelected(this.fragment, this.items, which);
    }
}
