/*
 * Contract for supplying a WebView response for a URL, or null to decline.
 */
package com.sydero.webview;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface IIdssResourceInterceptor {
  WebResourceResponse getResponse(Uri uri, WebView webView);
}
