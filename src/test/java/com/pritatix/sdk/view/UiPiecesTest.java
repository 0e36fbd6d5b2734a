/*
 * Covers the SDK's view helpers under Robolectric: DialogStack's hide and show order, the grey
 * drawing layer, a channel button, HTML protocol text with its own link spans, the fast-click
 * guard, channel names, list adapters, dialogs across activity recreation, and a progress tip that
 * cannot be cancelled. DialogStack, BaseUtil.lastClickTime and the events list are shared state.
 * Tests therefore reset them first, and the click test resets lastClickTime again at its end, so
 * later tests start clean.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkTestBase;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.micro.MicroObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UiPiecesTest extends SdkTestBase {

    /** A game's channel button, as the game declares it for the Xiaomi channel. */
    public static class XiaomiButton extends ChannelButton {
        public XiaomiButton(Context context, AttributeSet attr) {
            super(context, attr);
            mChannelName = "xiaomi";
        }
    }

    /**
     * Static so the anonymous dialogs from the static factory can record into it; it outlives a
     * single test, hence the clear() before use.
     */
    private static final List<String> events = new ArrayList<String>();

    /**
     * Each of the four calls only logs name.call, so a test can assert the exact order in which
     * DialogStack uses them.
     */
    private static IDialog dialog(final String name) {
        return new IDialog() {
            public void hide() { events.add(name + ".hide"); }
            public void show() { events.add(name + ".show"); }
            public void dismiss() { events.add(name + ".dismiss"); }
            public void display() { events.add(name + ".display"); }
        };
    }

    /** Keeps the paints of the layers drawn into it. */
    private static class LayerCanvas extends Canvas {
        final List<Paint> layers = new ArrayList<Paint>();

        /**
         * Records the paint of every saved layer; a grey frame shows up as a layer whose paint has
         * a saturation-0 colour filter.
         */
        @Override
        public int saveLayer(RectF bounds, Paint paint, int saveFlags) {
            layers.add(paint);
            return super.saveLayer(bounds, paint, saveFlags);
        }
    }

    @Test
    public void dialogStackHidesThePreviousTopAndShowsItAgainOnPop() {
        DialogStack stack = DialogStack.getInstance();
        stack.clear();
        events.clear();
        IDialog first = dialog("first");
        IDialog second = dialog("second");
        stack.push(first, activity);
        stack.push(second, activity);
        // Pushing the dialog that is already on top adds no events, so it is not shown a second
        // time.
        stack.push(second, activity);
        assertEquals(Arrays.asList("first.show", "first.hide", "second.show"), events);
        assertTrue(stack.isShow(second, activity));
        assertFalse(stack.isShow(first, activity));

        events.clear();
        assertSame(second, stack.pop(activity));
        // Popping dismisses the top and calls display, not show, on the dialog beneath, which was
        // only hidden.
        assertEquals(Arrays.asList("second.dismiss", "first.display"), events);
        // A destroyed activity neither pushes nor pops.
        Activity gone = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        stack.push(second, gone);
        // Popping on a destroyed activity gives null and leaves first on the stack, as the next
        // pop shows.
        assertNull(stack.pop(gone));
        assertSame(first, stack.pop(activity));
        // Popping an empty stack gives null.
        assertNull(stack.pop(activity));
    }

    @Test
    public void grayLayoutDrawsThroughAGreyLayerOnlyWhenTheConfigSaysTwo() {
        PritatixSDK.initPlugAndConfigOnApplication(activity);
        LayerCanvas canvas = new LayerCanvas();
        new SupportGrayFrameLayout(activity).draw(canvas);
        // With the default config, drawing saves no layer at all.
        assertTrue(canvas.layers.isEmpty());

        // The canvas is reused, but the first draw added no layers, so every paint checked below
        // comes from this draw.
        SdkConfigManager.getInstanse().getChannelConfig("pritatix").put("gray", "2");
        new SupportGrayFrameLayout(activity).draw(canvas);
        assertFalse(canvas.layers.isEmpty());
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 is the standard greyscale matrix; each layer's filter must match it
        // exactly, with a tolerance of 0.
        grey.setSaturation(0f);
        for (Paint paint : canvas.layers) {
            ColorMatrix used = new ColorMatrix();
            ((ColorMatrixColorFilter) paint.getColorFilter()).getColorMatrix(used);
            assertArrayEquals(grey.getArray(), used.getArray(), 0f);
        }
    }

    @Test
    public void channelButtonDisconnectsThroughTheSdkAndCannotConnectWithoutFastLogin() {
        initAgreed();
        XiaomiButton button = new XiaomiButton(activity, null);
        button.performClick();
        // idle() lets the click's queued work finish before the background colour is read.
        idle();
        assertEquals(Color.LTGRAY, ((ColorDrawable) button.getBackground()).getColor());
        assertNull(ShadowToast.getTextOfLatestToast());

        button.connect(ChannelButton.SWITCH_CONNECT_STATUS);
        // Setting the connect status turns the button blue; the click after it brings it back to
        // light grey.
        assertEquals(Color.BLUE, ((ColorDrawable) button.getBackground()).getColor());
        button.performClick();
        idle();
        assertEquals(Color.LTGRAY, ((ColorDrawable) button.getBackground()).getColor());
    }

    @Test
    public void htmlTextGetsClickableLinksAndImages() {
        TextView view = new TextView(activity);
        // As the protocol dialogs set it: links are clickable, so the text stays spannable.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        new TextViewShowHtmlUtil(activity, view).showProtocolTip(
                "请阅读<a href=\"https://example.com/license\">《用户协议》</a><img src=\"logo_mini\"/><b>重要</b>");
        Spanned text = (Spanned) view.getText();
        // Every plain URLSpan from the HTML is replaced by a MyURLSpan, so none are left.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        MyURLSpan[] links = text.getSpans(0, text.length(), MyURLSpan.class);
        assertEquals(1, links.length);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // A positive width shows that the logo_mini drawable was found and given bounds, which
        // ImageSpan needs in order to draw.
        assertTrue(images[0].getDrawable().getBounds().width() > 0);
        // The b tag becomes exactly one StyleSpan.
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);

        // Clicking the link starts an ACTION_VIEW intent whose data is the href.
        links[0].onClick(view);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/license", opened.getDataString());
    }

    @Test
    public void fastClickDropsASecondCallWithinOneSecond() throws Exception {
        // Setting the static lastClickTime to 0 makes the first call look far from any earlier
        // click.
        setStatic(BaseUtil.class, "lastClickTime", 0L);
        MicroObject page = new MicroObject(activity, null);
        page.openLTC("", "");
        // Empty arguments bring the missing-parameter toast, which shows that the first call got
        // through the guard.
        assertEquals("参数缺失~", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        page.openLTC("", "");
        // The second call comes within one second, so it is dropped before the argument check and
        // no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Later tests click afresh.
        setStatic(BaseUtil.class, "lastClickTime", 0L);
    }

    @Test
    public void channelNamesByNumberAndType() {
        assertEquals("Xiaomi", ChannelUtil.getChannelName("110006"));
        assertEquals("Pritatix", ChannelUtil.getChannelName(ChannelUtil.PRITATIX_CHANNEL));
        // 220001, the channel the other tests use, has no name here.
        assertNull(ChannelUtil.getChannelName("220001"));
        assertEquals("Facebook", ChannelUtil.getChannelName(ChannelUtil.CHANNEL_FACEBOOK));
        // The type constants combine as bit flags, and a combination of two matches no single
        // name, so it gives null.
        assertNull(ChannelUtil.getChannelName(ChannelUtil.CHANNEL_GOOGLEPLAY | ChannelUtil.CHANNEL_FACEBOOK));
    }

    @Test
    public void listRowsSkipMissingViewsAndARecycledRowLosesTheSelectedMark() {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // The shipped layouts have none of the row views, as rows may.
        int row = ResUtil.getLayoutId(activity, "lt_dialog_custom_progress");
        PresentListAdapter present = new PresentListAdapter(activity, row, new String[]{"a"}, null);
        present.setIconWeight(1f);
        present.setTextWeight(2f);
        // The weights are set on rows that have no icon or text view, and getView still returns a
        // row instead of throwing.
        assertNotNull(present.getView(0, null, parent));

        SelectListAdapter select = new SelectListAdapter(activity, row, new String[]{"a", "b"}, null, 0);
        View view = select.getView(0, null, parent);
        parent.addView(view);
        // The preset selection only appears after the main looper runs; 200 ms is enough here.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(view.isSelected());
        parent.removeView(view);
        // Reusing the view for another position clears the selected mark.
        assertFalse(select.getView(1, view, parent).isSelected());
    }

    @Test
    public void recreatedDialogClosesWithoutItsViewWhileTheRealNameDialogShowsAgain() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Its content is set only in code, so after recreation it comes back without a view and is
        // closed.
        CustomDialog plain = CustomDialog.newInstance(CustomDialog.DIALOG_TYPE_NORMAL);
        plain.setContentView(new TextView(controller.get()));
        plain.show(controller.get().getFragmentManager(), "plain");
        RealNameAuthorityDialog.getInstance().show(controller.get().getFragmentManager(), "realName");
        idle();
        assertTrue(plain.getDialog().isShowing());

        // Destroys and rebuilds the activity, and the fragment manager restores its fragments from
        // saved state.
        controller.recreate();
        idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("plain"));
        CustomDialog realName = (CustomDialog) controller.get().getFragmentManager().findFragmentByTag("realName");
        assertTrue(realName.getDialog().isShowing());
        // Unlike the plain dialog, the real-name dialog is rebuilt with a view and shows again.
        assertNotNull(realName.getView());
    }

    @Test
    public void progressTipThatMayNotBeCancelledStaysOnBack() {
        ProgressUtil.showTipSupportCancelable(activity, "请稍候", false);
        // Back is ignored because the tip was created with cancelable false.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Closes the tip through the util's static dismiss so that no dialog is left open.
        ProgressUtil.dismiss();
    }
}
