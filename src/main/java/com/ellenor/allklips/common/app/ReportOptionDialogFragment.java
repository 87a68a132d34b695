package com.ellenor.allklips.common.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellenor.allklips.R;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.api.ReportApi;
import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.common.util.ViewUtils;

/**
 * A single-choice dialog for reporting content. newInstance stores the target id and type as
 * fragment arguments, and onCreate reads them back. onCreateDialog builds the radio list from
 * ReportOptionAdapter and restores the chosen row. onClick either records a row tap or, for the
 * positive button, tracks the event and sends the selected option's value through ReportApi, with
 * ReportOptionCallback handling the reply. The selection survives recreation through
 * onSaveInstanceState.
 */
public class ReportOptionDialogFragment extends AkDialogFragment implements
    DialogInterface.OnClickListener
{
  /**
   * Read by ReportOptionCallback when it posts the success event.
   */
  String targetId;
  String targetType;
  private ReportOptionAdapter adapter;
  /**
   * Index into the adapter's fixed four options, starting on the first one.
   */
  private int selectedPosition = 0;

  public ReportOptionDialogFragment() {
  }

  /**
   * Use this factory instead of the bare constructor: onCreate expects the arguments set here to
   * be present.
   */
  public static ReportOptionDialogFragment newInstance(String targetId,
      String type)
  {
    ReportOptionDialogFragment fragment =
        new ReportOptionDialogFragment();

    Bundle bundle = new Bundle();
    bundle.putString("targetId", targetId);
    bundle.putString("targetType", type);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = this.getArguments();
    // These strings come from the arguments so they survive fragment recreation, and targetType
    // must be non-null because onClick lowercases it.
    this.targetId = arguments.getString("targetId");
    this.targetType = arguments.getString("targetType");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // The saved choice is read before the dialog is built, so the restored row is the one shown
      // as checked.
      selectedPosition = savedInstanceState.getInt("selectedItemPosition", 0);
    }

    FragmentActivity parentActivity = getActivity();
    this.adapter = new ReportOptionAdapter(parentActivity);
    return new AlertDialog.Builder(parentActivity)
        .setPositiveButton(R.string.report, this)
        .setSingleChoiceItems(this.adapter, selectedPosition, this)
        .create();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // i는 radio버튼의 해당 포지션.(0, 1, 2, 3)
    // -1은 positiveButton, -2는 negativeButton을 의미함.

    if (i == DialogInterface.BUTTON_POSITIVE) {
      // The event category is the lowercased target type; for example, a type of Klip is tracked
      // as klip.
      Analytics.getInstance().trackEvent(targetType.toLowerCase(), "report",
          targetId);

      // The report uses the last row tapped, or the restored or default row if none was tapped.
      ReportOption option = this.adapter.getItem(this.selectedPosition);
      ReportApi api = ApiClient.getService(ReportApi.class);
      api.sendSpamReport(
          option.value, targetId, targetType, new ReportOptionCallback(this));
    } else {
      this.selectedPosition = i;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("selectedItemPosition", this.selectedPosition);
  }

  /**
   * Pairs the value sent to the API with the string resource shown in the list.
   */
  private static final class ReportOption {

    String value;
    int labelResId;

    ReportOption(String type, int resId) {
      this.value = type;
      this.labelResId = resId;
    }
  }

  /**
   * Holds the four report options in a fixed order, which is what makes the saved positions
   * meaningful.
   */
  private static final class ReportOptionAdapter extends
      ArrayAdapter<ReportOption>
  {

    public ReportOptionAdapter(Context context) {
      super(context, android.R.layout.simple_list_item_single_choice);

      this.add(new ReportOption("spam", R.string.report_spam));
      this.add(new ReportOption("inappropriate", R.string.report_inappropriate));
      this.add(new ReportOption("copyright", R.string.report_copyright));
      this.add(new ReportOption("other", R.string.report_other));
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
      // The base view is reused for the radio row layout, but its text is replaced with the
      // option's label resource, because ArrayAdapter would otherwise show the object's
      // toString().
      View view = super.getView(position, v, parent);
      TextView textView =
          ViewUtils.findViewById2(view, android.R.id.text1);
      textView.setText(getItem(position).labelResId);

      return view;
    }
  }
}
