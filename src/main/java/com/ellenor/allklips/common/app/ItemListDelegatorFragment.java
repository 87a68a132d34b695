/*
 * A list fragment whose view, adapter, loader, empty state and saved state are all supplied by a
 * ListFragmentDelegate. The delegate is created by reflection from a class name kept in the
 * arguments, so it can be rebuilt after recreation. It exists from onCreate until onDestroy; its
 * state is saved under "delegateState" and restored together with the caller's "delegateArgs".
 * Paging waits for setVisibleToUser(true), and callers can attach a touch listener at any time.
 */
package com.ellenor.allklips.common.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.util.ClassUtils;
import com.ellenor.allklips.common.util.ReflectionFactory;
import com.ellenor.allklips.common.util.WeakHolder;

import java.lang.reflect.Constructor;

public class ItemListDelegatorFragment<E>
        extends ItemListFragment<E, AbsListView>
        implements TouchListenable, VisibilityAware {

    /**
     * Set in onCreate and dereferenced by most overrides below, so those overrides rely on
     * onCreate having run first.
     */
    ListFragmentDelegate<E, ?> delegate;

    /**
     * The visibility of the fragment for the user.
     */
    private boolean visibleToUser;

    /**
     * Indicates whether the fragment has started.
     */
    private boolean started;

    /**
     * The listener for item click events.
     */
    public ItemClickListener itemClickListener;

    /**
     * Stored so it can be applied in onViewCreated, since the list view may not exist when
     * setTouchListener is called.
     */
    private View.OnTouchListener touchListener;

    /**
     * Creates a new instance of the fragment from the specified delegate class.
     *
     * @param delegateClass The delegate class to use.
     * @param args          (optional) The arguments to pass to the delegate.
     */
    public static <E, T extends ListFragmentDelegate<E, ?>> ItemListDelegatorFragment<E>
    newInstanceWithDelegate(Class<T> delegateClass, Bundle args) {
        if (delegateClass == null) {
            throw new NullPointerException();
        }
        // Checking for a default constructor here makes an unusable class fail when the fragment
        // is built, instead of later in onCreate where the instance is created.
        Constructor<?> ctor = ClassUtils.getDefaultConstructor(delegateClass);
        if (ctor == null) {
            throw new IllegalArgumentException(
                    "Delegate class must have a default constructor");
        }

        Bundle finalArgs = new Bundle();
        // Only the class name goes into the arguments, so the fragment can be recreated from them;
        // the caller's own arguments are nested under "delegateArgs".
        finalArgs.putString("delegateClass", delegateClass.getName());
        if (args != null) {
            finalArgs.putBundle("delegateArgs", args);
        }

        ItemListDelegatorFragment<E> delegator = new ItemListDelegatorFragment<E>();
        delegator.setArguments(finalArgs);
        return delegator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if (args == null) {
            throw new IllegalStateException("Arguments are required");
        }

        // create the delegate and provide it with the arguments
        final String clsName = args.getString("delegateClass");
        Class<?> cls = ClassUtils.findClass(clsName);
        if (cls == null) {
            throw new IllegalArgumentException("Could not find class " + clsName);
        }

        ReflectionFactory reflector = ReflectionFactory.of(cls);
        Object newDelegate = reflector.withParameterTypes().newInstance();
        if (newDelegate == null) {
            throw new IllegalStateException("Delegate not provided");
        }

        try {
            // A class that is not a ListFragmentDelegate fails this cast and surfaces as an
            // AssertionError.
            this.delegate = (ListFragmentDelegate<E, ?>) newDelegate;
        } catch (ClassCastException e) {
            throw new AssertionError(e);
        }

        // The delegate is assigned before super.onCreate, so any base-class hook run there that
        // reaches the delegate finds it set.
        super.onCreate(savedInstanceState);

        // now we can restore the arguments
        Bundle delegateArgs = args.getBundle("delegateArgs");
        // With no saved state, or nothing saved under the key, the delegate restores from its
        // arguments with a null state.
        Parcelable delegateState = savedInstanceState == null
                ? null
                : savedInstanceState.getParcelable("delegateState");
        delegate.restoreState(delegateArgs, delegateState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.delegate.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The delegate sets up the view before the base class handles it, and receives a callback
        // object wrapping this fragment.
        this.delegate.onViewCreated(
                new FragmentDelegateCallbacks(this), view, savedInstanceState);

        super.onViewCreated(view, savedInstanceState);

        AbsListView listView = this.findListView(view);
        // The stored listener is applied to the delegate's list view; if none was set yet, null is
        // set.
        listView.setOnTouchListener(touchListener);
    }

    @Override
    protected final void setupEmptyViews(View view) {
        super.setupEmptyViews(view);
        this.delegate.bindHeader(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate is released only after the base class has finished its own teardown.
        this.delegate.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save the delegate state
        Parcelable parcelable = this.delegate.saveState();
        // A null state is not written, so onCreate later reads back null for it.
        if (parcelable != null) {
            outState.putParcelable("delegateState", parcelable);
        }
    }

    @Override
    protected final boolean isSwipeRefreshEnabled() {
        // Pull-to-refresh is disabled for every delegated list.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final MutableListAdapter<E> createAdapter(Context context) {
        return this.delegate.createDataSource(context);
    }

    @Override
    protected final PagedLoader<E> createLoader(MutableListAdapter<E> dataSource) {
        return this.delegate.createLoader(dataSource);
    }

    @Override
    protected final ItemListFragment<E, AbsListView>.ItemScrollListener createScrollListener() {
        return new DelegatorScrollListener(this);
    }

    @Override
    protected final AbsListView findListView(View view) {
        return this.delegate.findListView(view);
    }

    @Override
    protected final void setLoadingState(boolean loading) {
        // toggle empty state view
        this.delegate.setEmptyState(getView(), loading);
    }

    @Override
    protected final void onItemClick(Object item, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, view, position, id);
        }
    }

    @Override
    protected final boolean canLoadMore() {
        // Paging stays off until setVisibleToUser(true) marks the fragment as visible.
        return super.canLoadMore() && this.visibleToUser;
    }

    @Override
    public final void setTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
        // Before the view exists only the field is updated, and onViewCreated applies it later.
        if (this.isAdded() && this.getView() != null) {
            AbsListView view = this.findListView(this.getView());
            view.setOnTouchListener(touchListener);
        }
    }

    @Override
    protected final void onDataLoaded() {
        super.onDataLoaded();
        // This flag is set only here, once a load has completed.
        this.started = true;
    }

    @Override
    public final void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
        // Loading starts only when the fragment becomes visible before onDataLoaded has set started.
        // Later calls just update visibility.
        if (this.visibleToUser && !this.started) {
            this.refresh();
        }
    }

    public interface ItemClickListener {
        void onItemClick(Object item, View view, int position, long id);
    }

    /**
     * Callback object handed to the delegate; its actions reach the fragment through the holder's
     * ifPresent.
     */
    private static final class FragmentDelegateCallbacks
            extends WeakHolder
            implements ListFragmentDelegate.DelegateCallback {

        FragmentDelegateCallbacks(ItemListFragment<?, ?> fragment) {
            super(fragment);
        }

        @Override
        public final boolean isValid(Object fragment) {
            ItemListFragment<?, ?> f = (ItemListFragment<?, ?>) fragment;
            // Beyond the holder's own check, the fragment must still have a view.
            return super.isValid(f) && f.getView() != null;
        }

        @Override
        public final void onFinish() {
            // Hands the shared ReloadAction instance to ifPresent.
            this.ifPresent(ReloadAction.getInstance());
        }

        @Override
        public final void onShow() {
            // Hands the shared NotifyDataSetAction instance to ifPresent.
            this.ifPresent(NotifyDataSetAction.getInstance());
        }
    }
}
