/*
 * Sends startActivityForResult calls from nested child fragments up through ResultForwardFragment
 * parents, and routes the results back to the child that asked. Each parent keeps a table from
 * request code to a ChildKey, which finds the child by container id or by tag in the child
 * fragment manager. In onActivityResult the child is found, the result is passed to it, and the
 * entry is removed. The table is written to the saved state as two parallel arrays and rebuilt in
 * onCreate, so pending requests survive recreation.
 */
package com.ellenor.allklips.common.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.ellenor.allklips.common.util.ObjectUtils;

public class ResultForwardFragment extends AkFragment {

  /**
   * Created lazily by getChildKeys(), and stays null until a child forwards a request or saved
   * entries are restored.
   */
  private SparseArray<ChildKey> childKeys;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // The keys and values were saved as parallel arrays; for example, codes [7, 9] pair with
      // values [Id(3), Tag("list")] by index.
      int[] codes = savedInstanceState.getIntArray("reqCodeTableKeys");
      if (codes != null && codes.length > 0) {
        int n = codes.length;
        ChildKey[] childKeys = ObjectUtils.copyArray(
            savedInstanceState.getParcelableArray("reqCodeTableValues"), new ChildKey[n]);
        // A missing values array, or one whose length differs from the codes, cannot be paired, so
        // restoring fails fast instead of routing results to the wrong child.
        if (childKeys != null && childKeys.length == n) {
          SparseArray<ChildKey> table = getChildKeys();
          for (int i = 0; i < n; ++i) {
            table.put(codes[i], childKeys[i]);
          }
        } else {
          throw new IllegalStateException("key-value pairs seems to be corruptted");
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Nothing is saved for an empty table, and onCreate treats absent arrays as an empty table.
    if (childKeys != null && childKeys.size() > 0) {
      int n = childKeys.size();
      int[] codes = new int[n];
      ChildKey[] childKeys = new ChildKey[n];

      // keyAt and valueAt walk the same index, so codes[i] and childKeys[i] stay paired.
      for (int i = 0; i < n; ++i) {
        codes[i] = this.childKeys.keyAt(i);
        childKeys[i] = this.childKeys.valueAt(i);
      }

      outState.putIntArray("reqCodeTableKeys", codes);
      outState.putParcelableArray("reqCodeTableValues", childKeys);
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    final Fragment fragment = getParentFragment();
    if (fragment instanceof ResultForwardFragment) {
      ChildKey childKey;
      // A non-zero container id is preferred because it identifies the child in the parent's child
      // fragment manager; a tag is the fallback.
      if (getId() != 0) {
        childKey = ChildKey.forId(getId());
      } else if (getTag() != null) {
        childKey = ChildKey.forTag(getTag());
      } else {
        throw new IllegalStateException("The fragment does not have an id nor a tag");
      }

      ((ResultForwardFragment) fragment).getChildKeys().put(requestCode, childKey);
      ((ResultForwardFragment) fragment).startActivityForResult(intent, requestCode);
    } else {
      // With no ResultForwardFragment parent, the standard fragment path is used and the result
      // arrives here directly.
      super.startActivityForResult(intent, requestCode);
    }
  }

  private SparseArray<ChildKey> getChildKeys() {
    if (childKeys == null) {
      childKeys = new SparseArray<>();
    }

    return childKeys;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A code with no entry was started by this fragment itself, so it goes to the default
    // handling.
    final ChildKey childKey = getChildKeys().get(requestCode);
    if (childKey != null) {
      final Fragment fragment = childKey.findFragment(getChildFragmentManager());
      if (fragment != null) {
        // If the child no longer exists, the result is dropped, but the entry is still removed.
        fragment.onActivityResult(requestCode, resultCode, data);
      }
      getChildKeys().remove(requestCode);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * A parcelable way to locate a child fragment later, by id or by tag, in whichever
   * FragmentManager is passed in.
   */
  abstract static class ChildKey implements Parcelable {

    public static ChildKey forTag(String tag) {
      return new Tag(tag);
    }

    public static ChildKey forId(int id) {
      return new Id(id);
    }

    abstract Fragment findFragment(FragmentManager fragmentManager);

    static class Id extends ChildKey implements Parcelable {

      /**
       * Parcelable needs a public static CREATOR field to rebuild instances from the saved array.
       */
      public static final Parcelable.Creator<Id> CREATOR = new ChildKeyIdCreator();
      private final int id;

      Id(int id) {
        super();
        this.id = id;
      }

      Id(Parcel parcel) {
        // The field order must match writeToParcel, which writes a single int.
        this(parcel.readInt());
      }

      @Override
      public final Fragment findFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentById(id);
      }

      @Override
      public int describeContents() {
        return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
      }
    }

    static class Tag extends ChildKey implements Parcelable {

      public static final Parcelable.Creator<Tag> CREATOR = new ChildKeyTagCreator();
      private final String tag;

      Tag(String tag) {
        super();
        this.tag = tag;
      }

      Tag(Parcel parcel) {
        // The field order must match writeToParcel, which writes a single string.
        this(parcel.readString());
      }

      @Override
      final Fragment findFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(tag);
      }

      @Override
      public int describeContents() {
        return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
      }
    }
  }
}
