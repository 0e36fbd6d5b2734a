/*
 * Frame layout that draws itself and its children in grayscale when the channel config asks for
 * it. init runs from both constructors: it reads the config once, sets mNeedGray, and builds
 * mPaint with a saturation filter of 0 or 1. When gray is on, draw and dispatchDraw draw through
 * an offscreen layer that uses that paint. Otherwise they draw normally.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.PreCheck;

import java.util.Map;

public class SupportGrayFrameLayout extends FrameLayout {

    private boolean mNeedGray = false;

    /**
     * Holds the colour filter applied when a gray layer is composited.
     */
    private Paint mPaint = new Paint();

    public SupportGrayFrameLayout(Context context) {
        super(context);
        init();
    }

    public SupportGrayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Gray mode is on only when the "pritatix" channel config has "gray" equal to "2". A missing
     * config, any other value, or any exception, such as a non-String value, leaves colours
     * unchanged.
     */
    private void init() {
        String gray = null;
        try {
            Map<String, Object> map = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
            if (map != null && map.size() > 0) {
                gray = (String) map.get("gray");
                if (!PreCheck.isAnyBlank(gray) && "2".equals(gray)) {
                    mNeedGray = true;
                } else {
                    mNeedGray = false;
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            mNeedGray = false;
        }
        setGrayStatus();
    }

    /**
     * Saturation 0 strips all colour and 1 leaves colours unchanged. The filter follows the
     * current mNeedGray, which only init sets.
     */
    public void setGrayStatus() {
        ColorMatrix cm = new ColorMatrix();
        if (mNeedGray) {
            cm.setSaturation(0f);
        } else {
            cm.setSaturation(1.0f);
        }
        mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mNeedGray) {
            // Content drawn into the saved layer is composited through mPaint's filter when
            // restore() is called.
            canvas.saveLayer(null, mPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mNeedGray) {
            canvas.saveLayer(null, mPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
