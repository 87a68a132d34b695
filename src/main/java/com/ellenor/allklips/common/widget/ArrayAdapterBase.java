/*
 * Base adapter whose ArrayAdapter default fills txt_name with each item's toString, or the item
 * itself when it is a CharSequence.
 */
package com.ellenor.allklips.common.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.data.MutableListAdapter;

/**
 * ArrayAdapter for the paged lists. Unless a subclass builds its own rows, each row is
 * lsi_follow_item with the item's text in txt_name.
 */
public abstract class ArrayAdapterBase<T> extends ArrayAdapter<T> implements MutableListAdapter<T> {
    public ArrayAdapterBase(Context context) {
        super(context, R.layout.lsi_follow_item, R.id.txt_name);
    }
}
