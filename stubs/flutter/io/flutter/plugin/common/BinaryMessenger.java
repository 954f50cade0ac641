// Stand-in for Flutter's embedding (host program; no rendering, no Dart): the messenger between the Dart side
// and the channels' handlers. Without Dart there is no codec: calls and results travel as objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Delivers a call to the handler set on the channel; with none, the result gets notImplemented. */
    void send(String channel, MethodCall call, MethodChannel.Result result);

    /** Sets (or, with null, removes) the channel's handler. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
