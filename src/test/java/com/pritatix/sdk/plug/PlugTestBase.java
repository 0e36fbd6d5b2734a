package com.pritatix.sdk.plug;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.sdk.SdkTestBase;
import com.pritatix.sdk.callback.Callable;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Inits the SDK with the test plugs named in the `plugs` property, as a game's assets name them. */
public abstract class PlugTestBase extends SdkTestBase {

    /** Every test plug, one missing class last. */
    protected static final String ALL_PLUGS =
            "LtAdjust,GoogleAnalytics,ShushuLog,Sobot,Aihelp,ScreenShot,JiyanSdk,Notice,Facebook,Missing";

    @Before
    public void clearCalls() {
        PlugRecord.calls.clear();
    }

    protected void initWithPlugs(String plugs) throws Exception {
        setProperty("plugs", plugs);
        initAgreed();
    }

    protected static List<String> calls() {
        return new ArrayList<String>(PlugRecord.calls);
    }

    /** The calls that reached one plug, without its name. */
    protected static List<String> callsOf(String name) {
        List<String> result = new ArrayList<String>();
        for (String call : PlugRecord.calls) {
            if (call.startsWith(name + ".")) {
                result.add(call.substring(name.length() + 1));
            }
        }
        return result;
    }

    /** True when a shown dialog holds a text view with exactly this text. */
    protected static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A callable that keeps what it was answered. */
    @SuppressWarnings("rawtypes")
    protected static class Answer implements Callable {
        public volatile Object value;

        @Override
        public void call(Object o) {
            value = o;
        }
    }
}
