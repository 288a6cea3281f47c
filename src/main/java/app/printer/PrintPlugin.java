package app.printer;

import J0.j_2;
import J0.k_2;

import android.app.Activity;

import app.bluetooth.ConnectionCallback;

import java.util.ArrayList;

public class PrintPlugin   implements  E0.a_2 , k_2.c_2, F0.a_2, ConnectionCallback {
private k_2 channel;
/**
 * Kept so the printer callbacks can answer later; a new call replaces the result of any call still
 * printing.
 */
k_2.d_2 result;
private Activity activity;
    ReceiptPrinter printer;
    @Override
    public void onAttachedToEngine(E0.a_2.b_2 flutterPluginBinding) {
        channel = new k_2(flutterPluginBinding.b(), "printerpay");
        channel.e(this);
    }

    @Override
    public void onMethodCall(j_2 methodCall, k_2.d_2 methodResult) {
        result = methodResult;
        // Arguments are the list of pages that ReceiptPrinter expects.
        if (methodCall.a.equals("printByAndroid")) {
            printer = new ReceiptPrinter(activity,(ArrayList) methodCall.b,this);
            printer.loadMacAddress();
        } else {
            methodResult.c();
        }
    }

    @Override
    public void onDetachedFromEngine(E0.a_2.b_2 binding) {
        channel.e(null);
    }

    @Override
    public void onAttachedToActivity(F0.c_2 activityPluginBinding) {
        // Held only while attached; it is null between detach and reattach.
        activity = activityPluginBinding.e();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(F0.c_2 binding) {
        activity = binding.e();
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
        // Both outcomes answer through the same call, the error one with the printer's message
        // appended.
        result.a("حدثت مشكلة اثناء عملية الطباعة "+string);
    }

    @Override
    public void onDone() {
        result.a("جاري عملية الطباعة");
    }
}
