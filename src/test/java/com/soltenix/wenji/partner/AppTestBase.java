package com.soltenix.wenji.partner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltenix.wenji.partner.backend.BackendServer;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the backend stand-in for a test class, points the app at it, and drives screens the way a
 * user does: clicks, then waiting on the main looper for the answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;
    private static int sCodes;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("partner.backend", server.address());
        server.proxyPictureHost();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** App keeps its caches in static fields, which outlive a test's Application. */
    @Before
    public void clearAppCaches() {
        App.mSaLevel.clear();
        App.mAlLevelPrices.clear();
        App.mAlEventDialogs.clear();
        App.mAdInfoBean = null;
        App.mCurtShareType = 0;
    }

    /**
     * Runs the main looper until the condition holds, letting the stand-in answer meanwhile; the
     * app's clock moves on with the real time spent waiting.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            idleFor(10);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Runs the step with the app pointed at a closed port, so its requests fail as on a lost network. */
    protected static void withBackendDown(Runnable step) {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("partner.backend", "127.0.0.1:" + closed.getLocalPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            step.run();
        } finally {
            System.setProperty("partner.backend", server.address());
        }
    }

    /** Lets time pass on the main looper, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A user's tap: a moment after the last one, so the double-click guards let it through. */
    protected static void click(View view) {
        idleFor(1100);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen through its own static start method, called from a plain activity. */
    protected static <T extends Activity> T openFrom(Class<T> screen, Consumer<Activity> start) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(from);
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    /** Waits for the screen to start another and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Logs in a new user the way WeChat answers the login screen, taking the home screen it opens;
     * returns the stand-in's user id.
     */
    protected static String login() {
        String code = "wx-code-" + (++sCodes);
        WXEntryActivity entry = open(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        entry.onResp(resp);
        nextStarted(entry);
        if (!SP.checkHasLogin()) {
            fail("login failed");
        }
        return server.userIdForCode(code);
    }

    /**
     * WeChat as a recorder of what the app sends it; sendReq answers whether WeChat is installed.
     * App.onCreate puts the real SDK back for the next test.
     */
    protected static List<BaseReq> recordWeChat(boolean installed) {
        List<BaseReq> sent = new ArrayList<>();
        App.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                        return installed;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        return sent;
    }

    /** A call to the stand-in's order API as the app makes it, with the saved session. */
    protected static String orderApi(String call) throws IOException {
        Request request = new Request.Builder().url("http://" + server.address() + "/help/training/order/" + call)
                .header("sid", SP.getString("SID")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** An order of the logged-in user, created and paid as the order screen does, and confirmed by WeChat Pay. */
    protected static String paidOrder(int levelId, int region, int games, int plusPersons, String couponId) throws IOException {
        String created = orderApi("create?levelId=" + levelId + "&gameRegion=" + region + "&gameNumber=" + games);
        String id = created.replaceAll(".*\"orderId\":\"(\\d+)\".*", "$1");
        orderApi("pay?orderId=" + id + "&payType=2&gameNumber=" + games + "&plusPersons=" + plusPersons
                + (couponId == null ? "" : "&couponId=" + couponId));
        server.confirmPayment(id);
        return id;
    }

    /** The texts of the screen's TextViews with these ids, joined by spaces. */
    protected static String text(Activity screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** What the user last copied. */
    protected static String clipboard(Activity screen) {
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The texts of the visible TextViews under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    /** The visible view under root showing exactly this text. */
    protected static View viewWithText(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        if (found.isEmpty()) {
            fail("no view shows \"" + text + "\" in " + texts(root));
        }
        return found.get(0);
    }

    protected static View dialogViewWithText(String text) {
        return viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void find(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
