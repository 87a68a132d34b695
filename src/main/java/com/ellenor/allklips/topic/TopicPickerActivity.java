/*
 * Lets the user pick topics from a tabs fragment and returns them with a category. Item clicks
 * reach onItemSelected through TopicPickerItemClickListener. In multi-select mode they collect as
 * tags in a CollapsibleTopicPickerDisplayFragment until the Done item is chosen. Otherwise a
 * single click finishes at once. Both paths go through pickCategory, which takes the most frequent
 * category among the topics. When it finds none, a dialog asks the user for a category, and
 * onCategorySelected completes the delivery. The result carries "selectedTopics" and
 * "selectedCategories", which the static getters read back.
 */
package com.ellenor.allklips.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ellenor.allklips.CategoryList;
import com.ellenor.allklips.R;
import com.ellenor.allklips.common.app.ToolbarActivity;
import com.ellenor.allklips.common.model.Category;
import com.ellenor.allklips.common.model.topic.Topic;
import com.ellenor.allklips.common.util.LayoutTransitions;
import com.ellenor.allklips.common.util.ViewUtils;

import java.util.List;

public class TopicPickerActivity extends ToolbarActivity {


  /**
   * Intents built here always enable multi-select and recents, and they seed the picker with the
   * given topics.
   */
  public static Intent createIntent(Context context, SelectedTopics topics) {
    Intent intent = new Intent(context, TopicPickerActivity.class);
    intent.putExtra("multiselect", true);
    intent.putExtra("showRecents", true);
    intent.putExtra("selectedTopics", topics);
    return intent;
  }

  public static SelectedTopics getSelectedTopics(Intent intent) {
    return intent == null ? null :
        (SelectedTopics)intent.getParcelableExtra("selectedTopics");
  }

  public static Category getSelectedCategory(Intent intent) {
    return intent == null ? null :
        (Category)intent.getParcelableExtra("selectedCategories");
  }


  /**
   * Read from the intent on every onCreate. It decides whether clicks add tags or finish at once.
   */
  boolean multiSelect;

  CollapsibleTopicPickerDisplayFragment pickerFragment;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.act_topic_picker);
    setupToolbar();



    Intent intent = getIntent();
    multiSelect = intent.getBooleanExtra("multiselect", false);
    boolean showRecents =  intent.getBooleanExtra("showRecents", false);

    TopicPickerItemClickListener itemClickListener
        = new TopicPickerItemClickListener(this);

    // setup topic tabs
    {
      FragmentManager fragmentManager = getSupportFragmentManager();
      Fragment fragment = fragmentManager.findFragmentById(R.id.frg_topic_tabs);
      // A restored tabs fragment is a new object whose listener field is empty, so it must be set
      // again.
      if (fragment instanceof TopicTabsBaseFragment) {
        ((TopicTabsBaseFragment)fragment).itemClickListener = itemClickListener;
      } else  {
        // create new
        TopicTabsBaseFragment tabsFragment =
            TopicTabsBaseFragment.newInstance(showRecents ? 27 : 26);
        tabsFragment.itemClickListener = itemClickListener;
        fragmentManager.beginTransaction().add(R.id.frg_topic_tabs,
            tabsFragment).commit();
      }
    }


    {
      FragmentManager fragmentManager = getSupportFragmentManager();
      Fragment fragment = fragmentManager.findFragmentById(R.id.frg_picker_display);
      // The restored display fragment is reused; a new one is added only on first creation.
      if (fragment instanceof CollapsibleTopicPickerDisplayFragment) {
        this.pickerFragment = (CollapsibleTopicPickerDisplayFragment)fragment;
      } else {
        this.pickerFragment = new CollapsibleTopicPickerDisplayFragment();
        fragmentManager.beginTransaction().add(
            R.id.frg_picker_display, this.pickerFragment).commit();
      }
    }

    // The tag display is hidden in single-select mode, where no tags build up.
    ViewUtils.setVisibility(ViewUtils.getContentView(this),
        R.id.frg_picker_display, multiSelect ? View.VISIBLE : View.GONE);

    LayoutTransitions.applyRecursively((ViewGroup)findViewById(
        R.id.frg_picker_display));
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // The tags are seeded from the intent only on first creation, when the display fragment has
    // been created but not yet restored.
    if (savedInstanceState == null) {
      SelectedTopics selectedTopics = getIntent().getParcelableExtra("selectedTopics");
      pickerFragment.setSelectedTopics(selectedTopics);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.act_topic_picker, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // In multi-select mode the menu with Done is always shown; otherwise the superclass decides.
    return multiSelect || super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;

    int id = item.getItemId();
    if (id == R.id.menu_done) {
      // The displayed tags are copied into a new SelectedTopics, so later tag changes do not
      // affect the result.
      pickCategory(new SelectedTopics(pickerFragment.tags));
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  private void pickCategory(SelectedTopics selectedTopics) {
    Category category = TopicCategoryResolver.getMostFrequentCategory(
        selectedTopics.getTopics());
    deliverResult(selectedTopics, category);
  }

  private void deliverResult(SelectedTopics selectedTopics, Category category) {
    // No category could be found, so the dialog lists CategoryList entries in order. The chosen
    // position indexes that same list in onCategorySelected.
    if (category == null) {
      List<Category> categories = CategoryList.getCategories();

      CharSequence[] categoryNames = new CharSequence[categories.size()];
      int pos = 0;
      for (Category c : categories) {
        categoryNames[pos] = c.displayText;
        pos += 1;
      }

      // Cancel only closes the dialog; the activity stays open and no result is set.
      new AlertDialog.Builder(this).setTitle(
          R.string.category_required).setItems(categoryNames,
          TopicPickerDialogClickListener.create(this, selectedTopics, categories)).setNegativeButton(
          R.string.cancel, null).show();
    } else {
      Intent data = new Intent();
      data.putExtra("selectedTopics", selectedTopics);
      data.putExtra("selectedCategories", category);
      // Both extras use the keys that getSelectedTopics and getSelectedCategory read.
      setResult(Activity.RESULT_OK, data);
      finish();
    }
  }

  /**
   * Delivers the result with the category picked in the dialog.
   */
  static void onCategorySelected(TopicPickerActivity activity,
      SelectedTopics selectedTopics, List<Category> categories, int position) {
    activity.deliverResult(selectedTopics, categories.get(position));
  }

  /**
   * Adds a clicked topic to the picker, or delivers it at once when only
   * one topic may be picked.
   */
  static void onItemSelected(TopicPickerActivity activity, Object item) {
    // Clicks on anything other than a Topic are ignored.
    if (item instanceof Topic) {
      MinimalTopic topic = MinimalTopic.valueOf((Topic)item);
      if (activity.multiSelect) {
        activity.pickerFragment.addTag(topic);
      } else {
        SelectedTopics selectedTopics = new SelectedTopics();
        selectedTopics.addTopic(topic);
        activity.pickCategory(selectedTopics);
      }
    }
  }

}
