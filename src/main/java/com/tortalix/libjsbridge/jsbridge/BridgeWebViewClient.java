package com.tortalix.libjsbridge.jsbridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.net.URLDecoder;

/** Takes the bridge's yy:// signals out of navigation and injects the page script when a page finishes. */
public class BridgeWebViewClient extends WebViewClient {
  private final BridgeWebView webView;

  public BridgeWebViewClient(BridgeWebView webView) {
    this.webView = webView;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url != null && url.startsWith(BridgeWebView.YY_RETURN_DATA)) {
      try {
        // Plus signs are escaped first so they survive decoding, e.g. a+b stays a+b rather than
        // becoming a b; if decoding fails the undecoded url is passed on.
        url = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
      webView.handlerReturnData(url);
      return true;
    } else if (url != null && url.startsWith(BridgeWebView.YY_OVERRIDE_SCHEMA)) {
      webView.flushMessageQueue();
      return true;
    }
    return super.shouldOverrideUrlLoading(view, url);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    return shouldOverrideUrlLoading(view, request.getUrl().toString());
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    webView.onPageLoaded();
  }
}
