/*
 * Shows a caller-supplied view as a DialogFragment in a window sized from the screen. newInstance
 * stores a type in the arguments and sets a frameless style, and onCreate reads the type back.
 * onCreateView computes the width and height from the type and orientation and lets subclasses
 * override them. onStart then applies that size to the window. setContentView must be called
 * before the fragment creates its view.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomDialog extends DialogFragment {
	private final static String ARG_PARAM1 = "param1";
	
    public final static int DIALOG_TYPE_NORMAL = 0;// 正常弹出窗口（横竖屏做区分）
    public final static int DIALOG_TYPE_TEL = 1;// 电话界面

    private int mWidth, mHeight; // 窗口的宽高
    private int mType = DIALOG_TYPE_NORMAL;// 弹窗类型
    
    private View mContentView;
    
    public static CustomDialog newInstance(int type){
    	CustomDialog dialog = new CustomDialog();
    	Bundle args = new Bundle();
    	args.putInt(ARG_PARAM1, type);
    	dialog.setArguments(args);
    	dialog.setStyle(STYLE_NO_FRAME, 0);
        return dialog;
    }
    
    /**
     * Builds any subclass through its no-argument constructor by reflection. Returns null when cl
     * is null or the class cannot be instantiated or accessed.
     */
    public static <T extends CustomDialog> T newInstance(int type, Class<T> cl) {
    	if(cl == null) return null;
    	try {
			T dialog = cl.newInstance();
			Bundle args = new Bundle();
	    	args.putInt(ARG_PARAM1, type);
	    	dialog.setArguments(args);
	    	dialog.setStyle(STYLE_NO_FRAME, 0);
	        return dialog;
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public void setContentView(View view) {
    	mContentView = view;
    }
	
	@Override
	public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog; in that case the
        // computed size is not applied.
        if (dialog != null) {  
            dialog.getWindow().setLayout(mWidth, mHeight);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, for example when constructed directly, mType stays
		// DIALOG_TYPE_NORMAL.
		if (getArguments() != null) {
			mType = getArguments().getInt(ARG_PARAM1);
		}
	}

    /**
     *  自定义调整dialog窗口宽度，默认根据横竖屏按百分比调整
     * @return 目标宽度
     */
    protected int adjustWindowWidth() {
        return mWidth;
    }

    /**
     *  自定义调整dialog窗口高度，默认根据横竖屏按百分比调整
     * @return 目标高度
     */
    protected int adjustWindowHeight() {
        return mHeight;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // On a 1920x1080 landscape screen, NORMAL gives 1344x756 and TEL gives 960x540. On a
        // 1080x1920 portrait screen, NORMAL gives 972 wide with a wrapped height, and TEL gives
        // 864x576. Any other type value gets a match-parent width and a wrapped height.
        switch (mType) {
            case DIALOG_TYPE_NORMAL:
            	if(metrics.widthPixels > metrics.heightPixels) {
            		mWidth = (int) (metrics.widthPixels * 0.7);
                    mHeight = (int) (metrics.heightPixels * 0.7);
            	} else {
            		mWidth = (int) (metrics.widthPixels * 0.9);
                    mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            	}                 
                break;
            case DIALOG_TYPE_TEL:
            	if(metrics.widthPixels > metrics.heightPixels) {
            		mWidth = (int) (metrics.widthPixels * 0.5);
                    mHeight = (int) (metrics.heightPixels * 0.5);
            	} else {
            		mWidth = (int) (metrics.widthPixels * 0.8);
                    mHeight = (int) (metrics.heightPixels * 0.3);
            	}                 
                break;
            default:
            	mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
	    }
        // The hooks run after the defaults are computed, so an override can read mWidth and
        // mHeight or replace them. The base versions return them unchanged.
        mWidth = adjustWindowWidth();
        mHeight = adjustWindowHeight();
        // The caller's view is not restored when the system recreates the dialog, so without a
        // view it closes instead of showing empty.
        if (mContentView == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
        return mContentView;
	}
}
