/*
 * Flutter plugin that takes print requests on the "printerpay" method channel and answers them
 * when printing reports back. A "printByAndroid" call hands its list of pages to a new
 * ReceiptPrinter, built with the current activity and this plugin as callback, then starts
 * connecting. The Result of that call is answered later from onError or onDone. The activity
 * lifecycle callbacks keep the activity field current and set it to null while detached.
 */
package app.printer;

import android.app.Activity;

import app.bluetooth.ConnectionCallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

public class PrintPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, ConnectionCallback {
private MethodChannel channel;
/**
 * Only the latest call's Result is kept, so a second call before the first finishes changes which
 * caller receives the answer.
 */
MethodChannel.Result result;
private Activity activity;
    ReceiptPrinter printer;
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "printerpay");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result methodResult) {
        result = methodResult;
        if (methodCall.method.equals("printByAndroid")) {
            printer = new ReceiptPrinter(activity,(ArrayList) methodCall.arguments,this);
            printer.loadMacAddress();
        } else {
            methodResult.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
       activity = null;
    }

    @Override
    public void onDetachedFromActivity() {
       activity = null;
    }

    @Override
    public void onError(String string) {
        // Failures also go through success, as a fixed Arabic message followed by the detail, so
        // the Dart side receives a string in both outcomes.
        result.success("حدثت مشكلة اثناء عملية الطباعة "+string);
    }

    @Override
    public void onDone() {
        result.success("جاري عملية الطباعة");
    }
}
