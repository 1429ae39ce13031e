/*
 * Registers a React Native WebView component whose views can answer requests from local assets or
 * files and reload certain URLs in place. Two React props build per-view configuration: a list of
 * URL prefixes that trigger a reload and a list of resource interceptors. The manager creates
 * IdssWebView instances and installs IdssWebViewClient, which reads that configuration on each
 * request and navigation. The casts in the prop setters and in IdssWebViewClient rely on
 * createRNCWebViewInstance producing IdssWebView.
 */
package com.sydero.webview;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.reactnativecommunity.webview.RNCWebViewManager;

import java.util.ArrayList;

@ReactModule(name = IdssWebViewManager.REACT_CLASS)
public class IdssWebViewManager extends RNCWebViewManager {
  /**
   * Name under which the component is exposed to JavaScript, returned by getName.
   */
  protected static final String REACT_CLASS = "RCTIdssWebView";

  /**
   * Holds the configuration set by the props; both lists stay null until the matching prop is
   * applied.
   */
  protected static class IdssWebView extends RNCWebView {
    ArrayList<String> urlPrefixesToTriggeringReload;
    ArrayList<IIdssResourceInterceptor> resourceInterceptors;

    public IdssWebView(ThemedReactContext reactContext) {
      super(reactContext);
    }

    public AssetManager getAssetManager() {
      return getContext().getAssets();
    }

    public void setUrlPrefixesTriggeringReload(ArrayList<String> urlPrefixesTriggeringReload) {
      this.urlPrefixesToTriggeringReload = urlPrefixesTriggeringReload;
    }

    public ArrayList<String> getUrlPrefixesToTriggeringReload() {
      return urlPrefixesToTriggeringReload;
    }

    public void setResourceInterceptors(ArrayList<IIdssResourceInterceptor> resourceInterceptors) {
      this.resourceInterceptors = resourceInterceptors;
    }

    public ArrayList<IIdssResourceInterceptor> getResourceInterceptors() {
      return resourceInterceptors;
    }
  }

  @ReactProp(name = "urlPrefixesToTriggeringReload")
  public void setUrlPrefixesTriggeringReload(WebView root, ReadableArray urlPrefixesToTriggeringReloadConfig) {
    ArrayList<String> urlPrefixesToTriggeringReload = new ArrayList<>();
    // Each entry is read with getString, so every element of the array is expected to be a string.
    for (int i = 0; i < urlPrefixesToTriggeringReloadConfig.size(); i++) {
      urlPrefixesToTriggeringReload.add(urlPrefixesToTriggeringReloadConfig.getString(i));
    }
    ((IdssWebView)root).setUrlPrefixesTriggeringReload(urlPrefixesToTriggeringReload);
  }

  @ReactProp(name= "resourceInterceptors")
  public void setResourceInterceptors(WebView root, final ReadableArray resourceInterceptorsConfig) {
    // A null config returns early, leaving any earlier list, or null, in place.
    if (resourceInterceptorsConfig == null) {
      return;
    }
    ArrayList<IIdssResourceInterceptor> resourceInterceptors = new ArrayList<>();
    for (int i = 0 ; i < resourceInterceptorsConfig.size(); i++) {
      ReadableMap resourceInterceptorConfig = resourceInterceptorsConfig.getMap(i);
      String type = resourceInterceptorConfig.getString("type");
      String interceptedUrlPrefix = resourceInterceptorConfig.getString("interceptedUrlPrefix");
      String interceptingTargetPathPrefix = resourceInterceptorConfig.getString("interceptingTargetPathPrefix");
      // Types other than FILE_SYSTEM and ASSETS are skipped without error; a null type makes the
      // string switch throw.
      switch (type) {
        case "FILE_SYSTEM":
          resourceInterceptors.add(new IdssFileSystemResourceInterceptor(
            (uri) -> uri.toString().startsWith(interceptedUrlPrefix),
            interceptingTargetPathPrefix));
          break;
        case "ASSETS":
          resourceInterceptors.add(new IdssAssetResourceInterceptor(
            (uri) -> uri.toString().startsWith(interceptedUrlPrefix),
            interceptingTargetPathPrefix));
          break;
      }
    }
    ((IdssWebView)root).setResourceInterceptors(resourceInterceptors);
  }

  protected RNCWebView createRNCWebViewInstance(ThemedReactContext reactContext) {
    return new IdssWebView(reactContext);
  }

  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
    // The superclass is not called, so this view uses only IdssWebViewClient.
    WebViewClient client = new IdssWebViewClient();
    view.setWebViewClient(client);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  protected static class IdssWebViewClient extends RNCWebViewClient {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      if ((view instanceof IdssWebView)) {
        ArrayList<IIdssResourceInterceptor> resourceInterceptors = ((IdssWebView) view).getResourceInterceptors();
        if (resourceInterceptors == null) {
          // Interceptors are not configured yet; wait and retry
          try {
            // Polls in 200 ms steps by recursion, blocking this request until the
            // resourceInterceptors prop sets a list; an empty array from JavaScript still ends the
            // wait.
            Thread.sleep(200);
          } catch (InterruptedException e) {
            // An interrupt is only logged; the retry still follows.
            e.printStackTrace();
          }
          return shouldInterceptRequest(view, request);
        }
        // The first interceptor returning non-null wins, so array order in the prop sets priority.
        for(IIdssResourceInterceptor resourceInterceptor: resourceInterceptors) {
          WebResourceResponse response = resourceInterceptor.getResponse(request.getUrl(), view);
          if (response != null) {
            return response;
          }
        }
      }
      // Views without a match fall back to the base client's handling.
      return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (view instanceof IdssWebView) {
        ArrayList<String> urlPrefixesToTriggeringReload = ((IdssWebView) view).getUrlPrefixesToTriggeringReload();
        if (urlPrefixesToTriggeringReload == null) {
          // Reload prefixes are not configured yet: no URL triggers a reload. Waiting here would
          // block the UI thread, which is the one that applies the prop.
          urlPrefixesToTriggeringReload = new ArrayList<>();
        }
        // A matching prefix loads the URL directly in this view and returns true so the default
        // navigation is cancelled.
        for(String urlPrefixToTriggeringReload : urlPrefixesToTriggeringReload) {
          if (url.startsWith(urlPrefixToTriggeringReload)) {
            view.loadUrl(url);
            return true;
          }
        }
      }
      // mailto: links are handed to an email app through ACTION_SENDTO, then the page is reloaded
      // and navigation cancelled.
      if (url.startsWith("mailto:")) {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse(url));
        view.getContext().startActivity(i);
        view.reload();
        return true;
      }
      return super.shouldOverrideUrlLoading(view, url);
    }
  }
}
