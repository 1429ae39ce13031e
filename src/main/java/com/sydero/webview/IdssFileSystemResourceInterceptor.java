/*
 * Serves intercepted WebView requests from files on the device by appending the URL path to a
 * configured directory prefix, refusing any path that resolves outside that directory, and
 * guessing the MIME type from the extension.
 */
package com.sydero.webview;

import android.net.Uri;
import android.util.Pair;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

public class IdssFileSystemResourceInterceptor implements IIdssResourceInterceptor {
  IdssResourceInterceptor resourceInterceptor;

  IdssFileSystemResourceInterceptor(Function<Uri, Boolean> shouldIntercept, String filePathPrefix) {
    resourceInterceptor = new IdssResourceInterceptor(
      shouldIntercept,
      (uri, webView) -> {
        try {
          File base = new File(filePathPrefix.isEmpty() ? File.separator : filePathPrefix).getCanonicalFile();
          // Canonical paths resolve "..", so with prefix "/data/app" a path "/../etc/x" becomes
          // "/data/etc/x" and fails the check below.
          File file = new File(filePathPrefix + uri.getPath()).getCanonicalFile();
          if (!isWithin(base, file)) {
            return null;
          }
          String mimeType;
          String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
          // An unknown extension leaves mimeType null.
          mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
          return new Pair<String, InputStream>(mimeType, new FileInputStream(file));
        } catch (IOException e) {
          // Missing or unreadable files end here and return null, letting later interceptors try.
          return null;
        }
      }
    );
  }

  private static boolean isWithin(File base, File file) {
    String basePath = base.getPath();
    String filePath = file.getPath();
    if (filePath.equals(basePath)) {
      return true;
    }
    // The trailing separator keeps a sibling such as "/data/app2" from matching base "/data/app".
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return filePath.startsWith(prefix);
  }

  @Override
  public WebResourceResponse getResponse(Uri uri, WebView webView) {
    return resourceInterceptor.getResponse(uri, webView);
  }
}
