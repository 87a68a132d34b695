/*
 * Routes an incoming view link to the matching topic or klip detail screen, behind the login gate.
 */
package com.ellenor.allklips.common.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ellenor.allklips.gcm.CancelledNotificationService;
import com.ellenor.allklips.klip.KlipDetailActivity;
import com.ellenor.allklips.topic.TopicDetailActivity;

import java.util.List;

/**
 * An internet address router that displays appropriate item in {@link
 * com.ellenor.allklips.topic.TopicDetailActivity} or {@link
 * com.ellenor.allklips.klip.KlipDetailActivity}.
 */
public class ViewDetailActivity extends LoginGateActivity {
  /**
   * Stays null when the link doesn't match a route, and is returned as-is by getStartIntent().
   */
  private Intent detailIntent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Any other action finishes the activity at once, and initContent() also refuses to route it.
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
      // A notification delete intent carried as an extra is passed on to
      // CancelledNotificationService.
      Intent deleteIntent = intent.getParcelableExtra("deleteIntent");
      if (deleteIntent != null) {
        // Only the notification's own service is started, with the extras the link carries.
        startService(new Intent(this, CancelledNotificationService.class).putExtras(deleteIntent));
      }
    } else {
      finish();
    }
  }

  @Override
  protected final void initContent() {
    Intent intent = this.getIntent();
    Uri data = intent.getData();
    // Only a VIEW intent with a host is routed; otherwise detailIntent stays null and the gate
    // finishes.
    if (!Intent.ACTION_VIEW.equals(intent.getAction()) || data == null || data.getHost() == null) {
      return;
    }

    String host = data.getHost();

    // The host picks the route: for example, a link with host topics and path /123 opens topic
    // 123. With any other host, the first path segment is the type and the second is the id, so
    // the path /klips/abc opens klip abc.
    switch (host) {
      case "topics":
        List<String> tp = data.getPathSegments();
        if (tp.size() > 0) {
          detailIntent = TopicDetailActivity.createIntent(ViewDetailActivity.this, tp.get(0));
        }
        break;
      case "klips":
        List<String> kp = data.getPathSegments();
        if (kp.size() > 0) {
          detailIntent = KlipDetailActivity.createIntentWithId(ViewDetailActivity.this, kp.get(0));
        }
        break;
      default:
        List<String> dp = data.getPathSegments();
        // At least two segments are needed here, while a topics or klips host needs only one; an
        // unknown type also leaves detailIntent null.
        if (dp.size() > 1) {
          String type = dp.get(0);
          if (type.equals("topics")) {
            detailIntent = TopicDetailActivity.createIntent(this, dp.get(1));
          } else if (type.equals("klips")) {
            detailIntent = KlipDetailActivity.createIntentWithId(ViewDetailActivity.this, dp.get(1));
          }
        }
        break;
    }
  }

  @Override
  protected final Intent getStartIntent() {
    return detailIntent;
  }
}
