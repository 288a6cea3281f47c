package app.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start: plays the Flutter engine's part for PrintPlugin under Robolectric, and no more. It
 * runs only when named:
 * mvn -q test -Dtest=PrintPluginExample -Dpages=page1.txt,page2.txt -Dprinter.out=target/printer.bin
 * Each page file holds one tagged line a line; -Dmethod names another method than printByAndroid.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintPluginExample {
    static final String NOT_IMPLEMENTED = "not implemented";
    /** AsyncTask work handed to the background thread and not yet finished. */
    private static final AtomicInteger pending = new AtomicInteger();
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    @Test
    public void run() throws Exception {
        ArrayList<ArrayList<String>> pages = new ArrayList<>();
        for (String file : System.getProperty("pages").split(",")) {
            pages.add(new ArrayList<>(Files.readAllLines(Paths.get(file))));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintPlugin plugin = new PrintPlugin();
        BinaryMessenger messenger = attach(plugin, activity);
        Object[] reply = send(messenger, System.getProperty("method", "printByAndroid"), pages);
        System.out.println(reply[0] == null ? "No reply came." : "Reply: " + reply[0]);
        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(() -> messenger);
    }

    /**
     * Does Android's side of binding the printer service, which Robolectric leaves to the host,
     * then attaches the plug-in to a new messenger and to the activity.
     */
    static BinaryMessenger attach(PrintPlugin plugin, Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PosprinterService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class),
                Robolectric.buildService(PosprinterService.class, intent).create().get().onBind(intent));
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        BinaryMessenger messenger = new BinaryMessenger();
        plugin.onAttachedToEngine(() -> messenger);
        plugin.onAttachedToActivity(() -> activity);
        return messenger;
    }

    /**
     * Delivers the call on "printerpay" and waits as await does; the reply, if any, is in [0].
     */
    static Object[] send(BinaryMessenger messenger, String method, Object arguments) throws InterruptedException {
        Object[] reply = new Object[1];
        messenger.send("printerpay", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        await(reply);
        return reply;
    }

    /**
     * Runs the main looper until a reply comes or nothing is left to run.
     */
    static Object await(Object[] reply) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            Thread.sleep(5);
        } while (reply[0] == null && (pending.get() > 0 || !main.isIdle()));
        return reply[0];
    }
}
