/*
 * Turns a URL predicate and a builder of MIME type plus stream into a WebResourceResponse with
 * permissive CORS headers; the asset and file-system interceptors both delegate to it.
 */
package com.sydero.webview;

import android.net.Uri;
import android.util.Pair;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public class IdssResourceInterceptor implements IIdssResourceInterceptor {
  private final Function<Uri, Boolean> shouldIntercept;
  private final BiFunction<Uri, WebView, Pair<String, InputStream>> buildInterceptedResponse;

  IdssResourceInterceptor(
    Function<Uri, Boolean> shouldIntercept,
    BiFunction<Uri, WebView, Pair<String, InputStream>> buildInterceptedResponse) {
    this.shouldIntercept = shouldIntercept;

    this.buildInterceptedResponse = buildInterceptedResponse;
  }

  private boolean isIntercepting(Uri uri) {
    return shouldIntercept.apply(uri);
  }

  /**
   * Returns null when the predicate rejects the URL or the builder returns null; otherwise wraps
   * the builder's stream unread.
   */
  public WebResourceResponse getResponse(Uri uri, WebView webView) {
    if (!isIntercepting(uri)) {
      return null;
    }

    Pair<String, InputStream> mimeTypeAndStream = buildInterceptedResponse.apply(uri, webView);
    if (mimeTypeAndStream == null) {
      return null;
    }
    String mimeType = mimeTypeAndStream.first;
    InputStream stream = mimeTypeAndStream.second;
    // Encoding is always given as utf-8, whatever the MIME type.
    WebResourceResponse response = new WebResourceResponse(mimeType, "utf-8", stream);
    // Double-brace initialization builds an anonymous HashMap subclass; mimeTypeAndStream must
    // stay effectively final to be read inside it.
    Map<String, String> headers = new HashMap<String, String>() {{
      put("Connection", "close");
      // Content-Type repeats the MIME type, which is null when the extension was unknown.
      put("Content-Type", mimeTypeAndStream.first);
      /**
       * Set standard Access-Control-* headers to allow CORS requests
       * IMPORTANT NOTE: Only use these defaults in internal apps
       * For public facing apps, you should consider more fine-grained
       * access control
       */
      put("Access-Control-Allow-Origin", "*");
      put("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT, OPTIONS");
      // Let the browser cache preflight results for 600 seconds
      put("Access-Control-Max-Age", "600");
      put("Access-Control-Allow-Credentials", "true");
      put("Access-Control-Allow-Headers", "accept, authorization, Content-Type");
    }};
    response.setResponseHeaders(headers);
    return response;
  }
}
