/*
 * Renders an HTML string into a given TextView, loading images through URLImageGetter, and then
 * rebuilds the spans so that links become MyURLSpan instances. The context is held weakly; once it
 * has been collected, showProtocolTip logs an error and does nothing. After the first setText, the
 * displayed text is copied into a SpannableStringBuilder cleared of all spans. Twelve span types
 * are then copied back, with URL and image spans as new objects and the rest as the same objects
 * at their old ranges. Any other span type Html.fromHtml produces, such as StrikethroughSpan or
 * SubscriptSpan, is dropped.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.pritatix.sdk.view.MyURLSpan;
import com.pritatix.sdk.view.URLImageGetter;

import java.lang.ref.WeakReference;

/**
 * webview可以实现网络图片等html效果的展示，有些需求必须要用textview来实现，这个工具类用于显示网络图片等html文本信息的展示
 */
public class TextViewShowHtmlUtil {
    /**
     * Held weakly so this helper does not keep an activity reachable after it closes.
     */
    private WeakReference<Context> mReference;
    private TextView mTvHtmlView;

    /**
     * 初始化一个TextView用于显示UI效果
     * @param context
     * @param tvHtmlView
     */
    public TextViewShowHtmlUtil(Context context ,TextView tvHtmlView) {
        mReference = new WeakReference<>(context);
        mTvHtmlView = tvHtmlView;
    }

    /**
     * 展示一个协议tip
     * @param message
     */
    public void showProtocolTip(String message){
        Context context = mReference.get();
        if(context == null){
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"Activity is shutdown !!!");
            return;
        }
        Spanned htmlSpanned = null;
        // API 24 added the flags overload; flag 0 is FROM_HTML_MODE_LEGACY, which renders like the
        // older call used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlSpanned = Html.fromHtml(message, 0, new URLImageGetter(mTvHtmlView,context), null);
        } else {
            htmlSpanned = Html.fromHtml(message, new URLImageGetter(mTvHtmlView, context), null);
        }
        mTvHtmlView.setText(htmlSpanned);
        // The rebuild runs only when the view stored its text as Spannable; otherwise the view
        // keeps the plain fromHtml result set above.
        CharSequence text = mTvHtmlView.getText();
        if (text instanceof Spannable) {
            // Querying 0..length collects every span of each type across the whole text.
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            ImageSpan[] images = sp.getSpans(0, end, ImageSpan.class);
            StyleSpan[] styles = sp.getSpans(0, end, StyleSpan.class);
            TextAppearanceSpan[] textAppearances = sp.getSpans(0, end, TextAppearanceSpan.class);
            ForegroundColorSpan[] characterStyles = sp.getSpans(0, end, ForegroundColorSpan.class);
            TypefaceSpan[] typefaceSpans = sp.getSpans(0, end, TypefaceSpan.class);
            AbsoluteSizeSpan[] absoluteSizeSpans = sp.getSpans(0, end, AbsoluteSizeSpan.class);
            RelativeSizeSpan[] relativeSizeSpans = sp.getSpans(0, end, RelativeSizeSpan.class);
            ScaleXSpan[] scaleXSpans = sp.getSpans(0, end, ScaleXSpan.class);
            SuperscriptSpan[] superscriptSpans = sp.getSpans(0, end, SuperscriptSpan.class);
            UnderlineSpan[] underlineSpans = sp.getSpans(0, end, UnderlineSpan.class);
            AlignmentSpan[] alignmentSpans = sp.getSpans(0, end, AlignmentSpan.class);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                    text);
            // The copy constructor carries the old spans over; clearing them stops the originals
            // from doubling up with the spans added below.
            spannableStringBuilder.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                // Each link keeps its URL and range but is now handled by MyURLSpan with this
                // context.
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),context);
                spannableStringBuilder.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            for (ImageSpan image : images) {
                // A new ImageSpan wraps the same drawable the original span held.
                ImageSpan myImageSpan = new ImageSpan(image.getDrawable());
                spannableStringBuilder.setSpan(myImageSpan, sp.getSpanStart(image),
                        sp.getSpanEnd(image),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // From here on the original span objects are reused, keeping styles, colours, fonts
            // and sizes at their old ranges.
            for (StyleSpan style : styles) {
                spannableStringBuilder.setSpan(style, sp.getSpanStart(style),
                        sp.getSpanEnd(style),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (TextAppearanceSpan textAppearanceSpan : textAppearances) {
                spannableStringBuilder.setSpan(textAppearanceSpan, sp.getSpanStart(textAppearanceSpan),
                        sp.getSpanEnd(textAppearanceSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (ForegroundColorSpan characterStyle : characterStyles) {
                spannableStringBuilder.setSpan(characterStyle, sp.getSpanStart(characterStyle),
                        sp.getSpanEnd(characterStyle),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (TypefaceSpan typefaceSpan : typefaceSpans) {
                spannableStringBuilder.setSpan(typefaceSpan, sp.getSpanStart(typefaceSpan),
                        sp.getSpanEnd(typefaceSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (AbsoluteSizeSpan absoluteSizeSpan : absoluteSizeSpans) {
                spannableStringBuilder.setSpan(absoluteSizeSpan, sp.getSpanStart(absoluteSizeSpan),
                        sp.getSpanEnd(absoluteSizeSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (RelativeSizeSpan relativeSizeSpan : relativeSizeSpans) {
                spannableStringBuilder.setSpan(relativeSizeSpan, sp.getSpanStart(relativeSizeSpan),
                        sp.getSpanEnd(relativeSizeSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (ScaleXSpan scaleXSpan : scaleXSpans) {
                spannableStringBuilder.setSpan(scaleXSpan, sp.getSpanStart(scaleXSpan),
                        sp.getSpanEnd(scaleXSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (SuperscriptSpan superscriptSpan : superscriptSpans) {
                spannableStringBuilder.setSpan(superscriptSpan, sp.getSpanStart(superscriptSpan),
                        sp.getSpanEnd(superscriptSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (UnderlineSpan underlineSpan : underlineSpans) {
                spannableStringBuilder.setSpan(underlineSpan, sp.getSpanStart(underlineSpan),
                        sp.getSpanEnd(underlineSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (AlignmentSpan alignmentSpan : alignmentSpans) {
                spannableStringBuilder.setSpan(alignmentSpan, sp.getSpanStart(alignmentSpan),
                        sp.getSpanEnd(alignmentSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        // Replaces the text set above; that first setText is needed so the view's stored text can
        // be read back.
        mTvHtmlView.setText(spannableStringBuilder);
        }
    }

}
