// Stand-in for the JPush SDK's custom (in-app) message type.
package cn.jpush.android.api;

public class CustomMessage {
}
