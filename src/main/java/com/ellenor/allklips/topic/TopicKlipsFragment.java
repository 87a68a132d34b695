/*
 * Base list fragment that loads a topic's klips page by page, using the topic id from the
 * "topicId" argument and a category chosen by each subclass. The loader asks KlipApi for the first
 * page with a null cursor. Each later page uses the created value of the last klip already in the
 * adapter. A touch listener given by the host is applied to the list view at once if the view
 * exists, or else in onViewCreated.
 */
package com.ellenor.allklips.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.ellenor.allklips.common.api.KlipApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.app.TouchListenable;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.data.MutableListAdapter;
import com.ellenor.allklips.common.data.PagedLoader;
import com.ellenor.allklips.common.model.klip.Klip;
import com.ellenor.allklips.common.util.DimensionUtil;
import com.ellenor.allklips.klip.KlipListFragment;

import java.util.List;

public abstract class TopicKlipsFragment<LV extends AbsListView>
    extends KlipListFragment<LV>
    implements TouchListenable {

  protected String topicId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Bundle args = getArguments();
    if (args != null) {
      this.topicId = args.getString("topicId");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    LV listView = findListView(view);
    // The listener may still be null here if setTouchListener has not been called yet.
    listView.setOnTouchListener(this.touchListener);
  }

  protected PagedLoader<Klip> dataSource;

  @Override
  protected final PagedLoader<Klip> createLoader(
      MutableListAdapter<Klip> adapter) {
    // One loader is made per fragment instance and reused. topicId and the category are captured
    // here, so onCreate must have run first.
    if (dataSource == null) {
      dataSource = new TopicKlipsLoader(adapter, columns, topicId,
          getCategory());
    }
    return dataSource;
  }

  protected static final class TopicKlipsLoader extends PagedLoader<Klip> {

    /**
     * This default is always overwritten by DimensionUtil.getPageSize() in the constructor.
     */
    private int pageSize = 24;
    private String[] fields;
    private String topicId;
    private String category;

    TopicKlipsLoader(MutableListAdapter<Klip> adapter, String[] fields,
        String topicId, String category) {

      super(adapter);
      this.pageSize = DimensionUtil.getPageSize();
      this.fields = fields;
      this.topicId = topicId;
      this.category = category;
    }

    @Override
    protected final void loadInitial(ListCallback<List<Klip>> callback) {
      KlipApi service = ApiClient.getService(KlipApi.class);
      service.listKlipsByTopic(topicId, category, fields, pageSize,
          null, callback);
    }

    @Override
    protected final void loadMore(ListCallback<List<Klip>> callback) {
      // Expects at least one klip already loaded, because an empty adapter would request position
      // -1.
      Klip lastKlip = adapter.getItem(adapter.getCount() - 1);
      KlipApi service = ApiClient.getService(KlipApi.class);
      // The last klip's created value works as the paging cursor for the next page.
      service.listKlipsByTopic(topicId, category, fields, pageSize,
          lastKlip.created, callback);
    }
  }

  protected abstract String getCategory();


  private View.OnTouchListener touchListener;

  @Override
  public final void setTouchListener(View.OnTouchListener listener) {
    this.touchListener = listener;
    // Before the view exists, only the field is stored; onViewCreated applies it later.
    if (isAdded() && getView() != null) {
      LV listView = findListView(getView());
      listView.setOnTouchListener(this.touchListener);
    }
  }


}
