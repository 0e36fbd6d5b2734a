/*
 * Builds an alert dialog through chained setters and shows it in one of three forms: a
 * CustomScaleDialog using the custom_scale_dialog layout, a CustomScaleDialog using a
 * game-prefixed layout, or a platform AlertDialog when neither layout resolves. The setters only
 * store fields. create() picks the form, and show() and dismiss() forward to whichever of mDialog
 * or mAlertDialog was built. In both scale forms, initDialogContent fills the title, message and
 * buttons from the stored fields when the view-creation listener fires. The AlertDialog form
 * copies the values once inside create(), so every setter has to run before create().
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class CustomAlertDialog {
	private Activity mActivity;
	private String mGame; // 游戏标识，也用于识别样式
	/**
	 * Set by create() when either layout resource resolves. When it is non-null, mAlertDialog
	 * stays null and show() and dismiss() use this dialog.
	 */
	private CustomScaleDialog mDialog;
	private AlertDialog mAlertDialog;
	private String mTitle;
	private String mMessage;
	private boolean isCancelable = true;
	
	private String mPositiveBtnName;
	private String mNegativeBtnName;
	private DialogInterface.OnClickListener mPositiveBtnListener;
	private DialogInterface.OnClickListener mNegativeBtnListener;
	
	public CustomAlertDialog(Activity activity) {
		mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
		mActivity = activity;
	}

    public CustomAlertDialog setTitle(CharSequence title) {
        // A null title or message is kept as null; a null button text throws.
        mTitle = title == null ? null : title.toString();
        return this;
    }
	
	/**
	 * Two layout shapes are handled. If the title container resolves, it is made visible and its
	 * inner text view is filled; otherwise the text view is looked up directly in the root. A null
	 * or empty title leaves the views as the layout defines them.
	 */
	private void setTitle(View view, String title) {
		if(TextUtils.isEmpty(title)) return;
		View alertdialogTitleLayout = null;
		int alertdialogTitleId = ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_title); // 默认标题布局内部的view（有特殊标题需求的可以自己编写布局）
		if(alertdialogTitleId > 0) {
			alertdialogTitleLayout = view.findViewById(alertdialogTitleId);
		}
		if(alertdialogTitleLayout != null) {
			alertdialogTitleLayout.setVisibility(View.VISIBLE);
			TextView alertdialogTitleText = (TextView)alertdialogTitleLayout.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_title_text));
			alertdialogTitleText.setText(title);
		} else {
			TextView alertdialogTitleText = (TextView)view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_title_text));
			alertdialogTitleText.setText(title);
		}
	}

    public CustomAlertDialog setMessage(CharSequence message) {
        mMessage = message == null ? null : message.toString();
        return this;
    }

	private void setMessage(View view, String message) {
		TextView container = (TextView)view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_message));
		container.setText(message);
		String language = PhoneUtil.getLanguage(mActivity);
		if(language.equals("en") || language.startsWith("en-")) { // 英文下左对齐
			container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		// 让dialog的宽度自适应文本内容
		int textWidth = (int)container.getPaint().measureText(container.getText().toString());
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The width cap is half the screen width in landscape and 70% in portrait. For a 1080x1920
		// portrait screen the cap is 756px, so a message measuring 500px sets a 500px minimum
		// width, while one measuring 1200px is held at 756px.
		if(metrics.widthPixels > metrics.heightPixels) {
			metrics.widthPixels = (int)(metrics.widthPixels * 0.5);
		} else {
			metrics.widthPixels = (int)(metrics.widthPixels * 0.7);
		}
		view.setMinimumWidth(textWidth > metrics.widthPixels ? metrics.widthPixels : textWidth);
	}

    /**
     * Storing both a negative and a positive name makes initDialogContent use the two-button
     * layout; with only one of them it shows a single button.
     */
    public CustomAlertDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeBtnName = text.toString();
        mNegativeBtnListener = listener;
        return this;
    }

    public CustomAlertDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveBtnName = text.toString();
        mPositiveBtnListener = listener;
        return this;
    }

    /**
     * The flag is read when create() builds the dialog and again in initDialogContent, so it
     * should be set before create().
     */
    public CustomAlertDialog setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        return this;
    }

    /**
     * createDialog() runs first and wins whenever the custom_scale_dialog layout resolves. The
     * game-prefixed layout and the AlertDialog are tried only when it does not.
     */
    public CustomAlertDialog create() {
        createDialog();
        if(mDialog != null) return this;

        // 纯数字且不以2开头的游戏标识使用jys前缀的布局，否则使用lt前缀
        String prefix = "jys";
        // For example, "1003" selects jys_custom_alert_dialog, while "2001" or a non-numeric
        // identifier selects lt_custom_alert_dialog.
        if(!(PreCheck.isNum(mGame) && !mGame.startsWith("2"))) {
            prefix = "lt";
        }
        int layoutId = ResUtil.getResId(mActivity, "layout", prefix + "_custom_alert_dialog");
        View newLayout = null;
        // The inflated view only tests that the layout can be inflated. The dialog itself receives
        // the layout by name a few steps later, and this instance is discarded.
        if(layoutId > 0) {
            newLayout = View.inflate(mActivity, layoutId, null);
        }

        if(newLayout != null) {
            mDialog = CustomScaleDialog.newInstance(mActivity, DialogFragment.STYLE_NO_TITLE);
            String layoutName = prefix + "_custom_alert_dialog";
            mDialog.setContentView(layoutName, true);
            mDialog.setDialogName("ltAlertDialog");
            mDialog.setCancelable(isCancelable);
            // The listener reads the mDialog field when it fires, and by then the field holds this
            // instance.
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View rootView, int orientation) {
                    initDialogContent(mDialog.getDialog(), rootView);
                }
            });
            return this;
        } else {// 默认样式
            // The builder gets the values as they are at this moment. Null texts are passed
            // straight through, and later setter calls do not reach this dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mTitle);
            builder.setMessage(mMessage);
            builder.setCancelable(isCancelable);
            builder.setNegativeButton(mNegativeBtnName, mNegativeBtnListener);
            builder.setPositiveButton(mPositiveBtnName, mPositiveBtnListener);
            mAlertDialog = builder.create();
            return this;
        }
    }

    /**
     * Does nothing if create() was never called, because both fields are still null.
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        } else if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

	/**
	 * Leaves mDialog null when the custom_scale_dialog layout id does not resolve, which sends
	 * create() on to its other forms.
	 */
	private void createDialog() {
		int resId = ResUtil.getResId(mActivity, "layout", ResId.layout.custom_scale_dialog);
		if (resId > 0) {
			mDialog = new CustomScaleDialog();
            mDialog.setContentView(ResId.layout.custom_scale_dialog, true);
			mDialog.setDialogName("alertDialog");
            mDialog.setCancelable(isCancelable);
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            // The fragment is looked up with the back stack entry count as its id. Only a visible
            // CustomScaleDialog found this way passes its settings to the new dialog through
            // cloneDialog; in every other case fixed layout ratios are applied instead.
            Fragment fragment = fragmentManager.findFragmentById(fragmentManager.getBackStackEntryCount());
            if (!(fragment instanceof CustomScaleDialog && fragment.isVisible())) { // 当前不存在自定义fragment弹窗的情况
                mDialog.setLayoutRatio(0.96f, -1, 0.75f, -1, 1.78f);
            } else {
                ((CustomScaleDialog)fragment).cloneDialog(mDialog);
            }
            // The order matters here. initDialogContent must run first, because adjustTextSize
            // picks which buttons to resize from the visibility that initDialogContent sets.
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View rootView, int orientation) {
                    initDialogContent(mDialog.getDialog(), rootView);
                    adjustTextSize(mActivity, rootView);
                }
            });
			mDialog.setCanceledOnTouchOutside(true);
			// The back key calls the negative listener with a null DialogInterface. This hook does
			// not dismiss the dialog itself, and with no negative listener it does nothing.
			mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {
				@Override
				public void pressBackKey() {
                    if (mNegativeBtnListener != null) {
                        mNegativeBtnListener.onClick(null, Dialog.BUTTON_NEGATIVE);
                    }
				}
			});
		}
	}

	/**
	 * The text sizes come from view heights, which exist only after layout, so the work waits for
	 * the first pre-draw pass.
	 */
	private void adjustTextSize(final Activity activity, final View contentView) {
		contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes the resizing run once. Otherwise every redraw
				// would rescale the text again.
				contentView.getViewTreeObserver().removeOnPreDrawListener(this);
				TextView title = (TextView) contentView.findViewById(ResUtil.getResId(activity, "id", ResId.id.alertdialog_title_text));
				// For example, a title view 40px tall gets 30px text.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getHeight() * 0.75f);
				TextView message = (TextView) contentView.findViewById(ResUtil.getResId(activity, "id", ResId.id.alertdialog_message));
				// Integer division comes first and sizes the text as if five lines fit. A 200px
				// message view gives 200 / 5 = 40, then 40 * 0.8 = 32px text.
				message.setTextSize(TypedValue.COMPLEX_UNIT_PX, message.getHeight() / 5 * 0.8f);
                Button btn = (Button)contentView.findViewById(ResUtil.getResId(activity, "id", ResId.id.btn_negative));
                // While the negative button is shown (itself and its container), btn stays on it
                // and both buttons are resized.
                if (btn.isShown()) { // 两按钮布局可见时同时调整确认按钮
                    Button btnPositive = (Button) contentView.findViewById(ResUtil.getResId(activity, "id", ResId.id.btn_positive));
                    btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnPositive.getHeight()/2 * 0.8f);
                } else {
                    btn = (Button)contentView.findViewById(ResUtil.getResId(activity, "id", ResId.id.btn_single));
                }
                // Button text is 80% of half the button height, truncated first: a 53px button
                // gives 26, then 20.8px text. Returning true lets the frame draw.
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn.getHeight()/2 * 0.8f);
				return true;
			}
		});
	}

	/**
	 * Called from the view-creation listeners with the real Dialog and the root view. Every button
	 * click calls its stored listener with a null DialogInterface and then dismisses that Dialog,
	 * so listeners never receive the dialog object.
	 */
	private void initDialogContent(final Dialog dialog, View view) {
		setTitle(view, mTitle);
		setMessage(view, mMessage);
		// Applies the flag to the underlying Dialog as well as to the fragment.
		dialog.setCancelable(isCancelable);
		if(mPositiveBtnName != null && mNegativeBtnName != null) {
			Button btn = (Button)view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_positive));
			btn.setText(mPositiveBtnName);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (mPositiveBtnListener != null) {
                        mPositiveBtnListener.onClick(null, Dialog.BUTTON_POSITIVE);
                    }
					dialog.dismiss();
				}
			});
			btn = (Button)view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_negative));
			btn.setText(mNegativeBtnName);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (mNegativeBtnListener != null) {
                        mNegativeBtnListener.onClick(null, Dialog.BUTTON_NEGATIVE);
                    }
					dialog.dismiss();
				}
			});
		} else { // 未同时设置两个按钮，只显示单个按钮
			Button btn = (Button)view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_single));
			// The label falls back from the positive name, to the negative name, to the
			// lt_confirm_text string.
			String positiveName = mPositiveBtnName;
			if(positiveName == null) {
				positiveName = mNegativeBtnName;
			}
			if(positiveName == null) {
				positiveName = ResUtil.getString(mActivity, ResId.string.lt_confirm_text);
			}
			btn.setText(positiveName);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // With a single button, both stored listeners fire, positive first. A dialog
                    // given only a negative button therefore still reports BUTTON_NEGATIVE when
                    // its one button is clicked.
                    if (mPositiveBtnListener != null) {
                        mPositiveBtnListener.onClick(null, Dialog.BUTTON_POSITIVE);
                    }
                    if (mNegativeBtnListener != null) {
                        mNegativeBtnListener.onClick(null, Dialog.BUTTON_NEGATIVE);
                    }
					dialog.dismiss();
				}
			});
			btn.setVisibility(View.VISIBLE);

            ViewGroup layout = null;
            int id = ResUtil.getResId(mActivity, "id", ResId.id.btn_two);
            if(id > 0) {
                layout = (ViewGroup)view.findViewById(id);
            }
            if (layout != null) { // 隐藏两按钮布局
                layout.setVisibility(View.GONE);
            } else { // 没有两按钮容器时，单独隐藏两个按钮
                ((Button)view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_positive))).setVisibility(View.GONE);
                ((Button)view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_negative))).setVisibility(View.GONE);
            }
		}
	}
}
