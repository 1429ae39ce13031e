/*
 * Serves intercepted WebView requests from bundled app assets by giving a generic
 * IdssResourceInterceptor a lambda that turns the URL path into an asset path under assetPath and
 * guesses the MIME type from the extension.
 */
package com.sydero.webview;

import android.net.Uri;
import android.util.Pair;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

public class IdssAssetResourceInterceptor implements IIdssResourceInterceptor {
  IdssResourceInterceptor resourceInterceptor;

  IdssAssetResourceInterceptor(Function<Uri, Boolean> shouldIntercept, String assetPath) {
    resourceInterceptor = new IdssResourceInterceptor(
      shouldIntercept,
      (uri, webView) -> {
        try {
          String queryPath = uri.getPath();
          if ("/".equals(queryPath)) {
            queryPath = "/index.html";
          }
          String mimeType;
          String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
          if ("".equals(ext) && uri.toString().endsWith(".png")) {
            ext = "png";
          }
          // URLs without an extension, such as a route like /settings, are answered with
          // index.html as HTML regardless of their path.
          if ("".equals(ext) || ext == null) {
            ext = "html";
            queryPath = "/index.html";
          }
          mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
          // The cast requires the view to be an IdssWebView; for example assetPath "www" and path
          // "/app.js" opens "www/app.js".
          InputStream stream = ((IdssWebViewManager.IdssWebView)webView).getAssetManager().open(assetPath + queryPath );
          return new Pair<String, InputStream>(mimeType, stream);
        } catch (IOException e) {
          // A missing asset yields null, so the caller moves on to other interceptors or normal
          // loading.
          return null;
        }
      }
    );
  }

  @Override
  public WebResourceResponse getResponse(Uri uri, WebView webView) {
    return resourceInterceptor.getResponse(uri, webView);
  }
}
