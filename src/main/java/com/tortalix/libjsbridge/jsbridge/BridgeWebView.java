package com.tortalix.libjsbridge.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONObject;

/**
 * WebView that joins the page script WebViewJavascriptBridge (asset WebViewJavascriptBridge.js) to
 * native handlers: the page queues messages and signals yy://__QUEUE_MESSAGE__/, native fetches
 * the queue (yy://return/_fetchQueue/...) and answers each call; native calls reach the page through
 * WebViewJavascriptBridge._handleMessageFromNative. Replies too large for one message are kept here
 * (storeLargeData) and read by the page through LargeDataReader (JS interface BigDataBridge).
 */
public class BridgeWebView extends WebView {
  static final String TO_LOAD_JS = "WebViewJavascriptBridge.js";
  static final String YY_RETURN_DATA = "yy://return/";
  static final String YY_OVERRIDE_SCHEMA = "yy://";
  static final String FETCH_QUEUE = "_fetchQueue";

  private final Map<String, CallBackFunction> responseCallbacks = new ConcurrentHashMap<>();
  private final Map<String, BridgeHandler> messageHandlers = new ConcurrentHashMap<>();
  private final Map<String, String> largeData = new ConcurrentHashMap<>();
  private final AtomicLong uniqueId = new AtomicLong();
  /** Answers a page call whose handler name is not registered. */
  private BridgeHandler defaultHandler = (data, function) -> function.onCallBack("{}");
  /** Messages sent before the page script is injected; dispatched when the page finishes. */
  private List<Message> startupMessage = new ArrayList<>();

  public BridgeWebView(Context context) {
    super(context);
    init();
  }

  public BridgeWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void init() {
    getSettings().setJavaScriptEnabled(true);
    setWebViewClient(new BridgeWebViewClient(this));
  }

  public void setDefaultHandler(BridgeHandler handler) {
    defaultHandler = handler;
  }

  public void registerHandler(String handlerName, BridgeHandler handler) {
    if (handler != null) messageHandlers.put(handlerName, handler);
  }

  public void unRegisterAllHandler() {
    messageHandlers.clear();
    responseCallbacks.clear();
  }

  /** Calls the page's handler handlerName; its reply arrives in responseCallback. */
  public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
    Message m = new Message();
    m.handlerName = handlerName;
    m.data = data;
    if (responseCallback != null) {
      m.callbackId = "JAVA_CB_" + uniqueId.incrementAndGet() + "_" + System.currentTimeMillis();
      responseCallbacks.put(m.callbackId, responseCallback);
    }
    queueMessage(m);
  }

  /** Keeps data for the page to read through BigDataBridge; returns its key. */
  public String storeLargeData(String data) {
    String key = "ld_" + uniqueId.incrementAndGet() + "_" + System.currentTimeMillis();
    largeData.put(key, data);
    return key;
  }

  public void clearLargeData() {
    largeData.clear();
  }

  /** JS interface BigDataBridge: the page takes a stored large reply by its key (once). */
  public class LargeDataReader {
    @JavascriptInterface
    public String getLargeData(String key) {
      String data = largeData.remove(key);
      return data == null ? "" : data;
    }
  }

  private void queueMessage(Message m) {
    synchronized (this) {
      if (startupMessage != null) {
        startupMessage.add(m);
        return;
      }
    }
    dispatchMessage(m);
  }

  void dispatchMessage(Message m) {
    String js = "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(m.toJson()) + ");";
    if (Looper.myLooper() == Looper.getMainLooper()) {
      evaluateJavascript(js, null);
    } else {
      post(() -> evaluateJavascript(js, null));
    }
  }

  /** Injects the page script and sends what was queued before. */
  void onPageLoaded() {
    try (InputStream in = getContext().getAssets().open(TO_LOAD_JS)) {
      evaluateJavascript(new String(in.readAllBytes(), StandardCharsets.UTF_8), null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    List<Message> list;
    synchronized (this) {
      list = startupMessage;
      startupMessage = null;
    }
    if (list != null) for (Message m : list) dispatchMessage(m);
  }

  /** The page signalled queued messages: ask it for them. */
  void flushMessageQueue() {
    responseCallbacks.put(FETCH_QUEUE, this::handleMessages);
    evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", null);
  }

  /** url is yy://return/<function>/<data>, already decoded. */
  void handlerReturnData(String url) {
    String rest = url.substring(YY_RETURN_DATA.length());
    int slash = rest.indexOf('/');
    String function = slash < 0 ? rest : rest.substring(0, slash);
    String data = slash < 0 ? "" : rest.substring(slash + 1);
    CallBackFunction f = responseCallbacks.remove(function);
    if (f != null) f.onCallBack(data);
  }

  private void handleMessages(String json) {
    for (Message m : Message.toArrayList(json)) {
      if (m.responseId != null) {
        // the page answers a native callHandler
        CallBackFunction f = responseCallbacks.remove(m.responseId);
        if (f != null) f.onCallBack(m.responseData);
        continue;
      }
      String callbackId = m.callbackId;
      CallBackFunction reply = callbackId == null ? data -> { } : data -> {
        Message r = new Message();
        r.responseId = callbackId;
        r.responseData = data;
        queueMessage(r);
      };
      BridgeHandler handler = m.handlerName == null ? null : messageHandlers.get(m.handlerName);
      if (handler == null) handler = defaultHandler;
      if (handler != null) handler.handler(m.data, reply);
    }
  }
}
