/*
 * Resolves one hop of a URL with a shared OkHttp client. load parses the address and enqueues a
 * call whose Loader callback reads the Location header on OkHttp's thread, then posts the outcome
 * to AllKlipsApp's main handler, so the ListCallback methods always run on the main thread.
 */
package com.ellenor.allklips.common.util;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.data.ListCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Loads a URL once in the background, without following redirects, and tells the main thread where
 * it leads: the redirect target, or the URL itself when the server answers it directly.
 */
public final class AsyncLoader {

  private static final OkHttpClient client = createClient();

  private static OkHttpClient createClient() {
    OkHttpClient client = new OkHttpClient();
    // One hop per load: the caller decides whether to follow the next one.
    client.setFollowRedirects(false);
    client.setFollowSslRedirects(false);
    return client;
  }

  public static void load(String url, ListCallback<String> callback) {
    Loader loader = new Loader(callback);
    HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
    if (httpUrl == null) {
      // A null or unparsable URL fails through the same Loader path, so the error still arrives
      // later on the main thread rather than inside load.
      loader.onFailure(null, new IOException("Not an http(s) URL: " + url));
    } else {
      client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(loader);
    }
  }

  interface LoadListener {
    void notifyFailure(IOException error);
  }

  private static final class Loader implements Callback, LoadListener {

    private final ListCallback<String> callback;

    Loader(ListCallback<String> callback) {
      this.callback = callback;
    }

    @Override
    public void onResponse(Response response) throws IOException {
      HttpUrl url = response.request().httpUrl();
      String location = response.isRedirect() ? response.header("Location") : null;
      HttpUrl target = location == null ? url : url.resolve(location);
      // The body is never read, but closing it releases the connection.
      response.body().close();
      final String result = target == null ? null : target.toString();
      AllKlipsApp.getMainHandler().post(() -> callback.onSuccess(result));
    }

    @Override
    public void onFailure(Request request, IOException error) {
      AllKlipsApp.getMainHandler().post(FailureNotifier.of(this, error));
    }

    @Override
    public void notifyFailure(IOException error) {
      callback.onFailure(error);
    }
  }
}
