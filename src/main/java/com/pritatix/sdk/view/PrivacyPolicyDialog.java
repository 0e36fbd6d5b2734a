/*
 * Shows the privacy policy text in a full-screen dialog whose HTML is loaded on a background
 * thread. The constructor builds the dialog through SystemBaseDialog.Builder, choosing the layout
 * prefix from the configured game value, and registers initViewAction as the builder's
 * view-creation hook. show stores the type and callback before showing the dialog, and both are
 * read later by the button handlers and the loader. It also shows a wait tip until the first load
 * finishes. The callback receives "positive" when the user agrees and "cancel" when the user
 * confirms refusal. With showBtn false, only a back button is shown, and it closes the dialog
 * without a callback.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

public class PrivacyPolicyDialog {
    private Activity mActivity;
    private TextView mTvHtmlView;//隐私政策
    private Callable mCallback;
    /**
     * Set true by the loader thread once its first load ends, after which show no longer puts up
     * the wait tip.
     */
    private boolean mIsShowing;
    private boolean mShowBtn = false;
    private String channelNo;
    private String game;
    /**
     * Passed to the HTML loader and checked by the refusal prompt, where 3 selects the
     * user-license message instead of the privacy one.
     */
    private int mType = 1;
    private LinearLayout buttonPanel;
    private ImageView backBtn;
    private SystemBaseDialog mDialog;
    private SystemBaseDialog.Builder mBuilder;

    public PrivacyPolicyDialog(Activity activity, boolean showBtn) {
        mActivity = activity;
        mShowBtn = showBtn;
        channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String pre = "";
        // Only when PreCheck.isNum accepts the game value and it does not start with "2" is the
        // jys_privacy_policy layout used; every other case, such as a value starting with "2",
        // gets lt_privacy_policy.
        if (PreCheck.isNum(game) && !game.startsWith("2")) {
            pre = "jys";
        } else {
            pre = "lt";
        }
        mBuilder = new SystemBaseDialog.Builder(activity).setContentView(pre+"_privacy_policy", false)
                .setNeedPaddingTop(true)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View root, int screenOrientation) {
                        initViewAction(root, screenOrientation);
                    }
                });

        // The dialog is set cancelable only in back-button mode, where no agree or refuse choice
        // is asked.
        mBuilder.setCanceled(!mShowBtn);
        mDialog = mBuilder.build();
    }

    public void show(int type, Callable callback) {
        mCallback = callback;
        mType = type;
        mDialog.show();
        // The window size is set after show so that the dialog fills the screen.
        Window window = mDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The tip appears only while no load has completed; the loader thread's finally block
        // dismisses it.
        if (!mIsShowing) {
            ProgressUtil.showTipSupportCancelable(mActivity, ResUtil.getString(mActivity,"lt_wait_page_load_msg"), true);
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void initViewAction(View rootView, int screenOrientation) {
        final Activity activity = mActivity;
        int backResId = ResUtil.getResId(activity, "id", "back_image");
        int buttonPanelResId = ResUtil.getResId(activity, "id", "button_panel");
        backBtn = (ImageView) rootView.findViewById(backResId);
        buttonPanel = (LinearLayout) rootView.findViewById(buttonPanelResId);
        Button negative = rootView.findViewById(ResUtil.getResId(activity, "id", "btn_negative"));
        negative.setOnClickListener(new View.OnClickListener() {//取消按钮
            @Override
            public void onClick(View v) {
                String title = ResUtil.getString(activity, "lt_remind_text");
                String msg = ResUtil.getString(activity, "lt_cancel_privacy_policy_msg");
                String negativeMsg = ResUtil.getString(activity, "lt_privacy_policy_negative");
                String positiveMsg = ResUtil.getString(activity, "lt_privacy_policy_positive");
                // 类型3使用用户协议的提示文字
                if (mType == 3) {
                    title = ResUtil.getString(activity, "lt_remind_text");
                    msg = ResUtil.getString(activity, "lt_cancel_user_license_msg");
                    negativeMsg = ResUtil.getString(activity, "lt_privacy_policy_negative");
                    positiveMsg = ResUtil.getString(activity, "lt_privacy_policy_positive");
                }
                // Refusing asks for confirmation: the negative button closes the prompt and
                // reports "cancel" while the policy dialog itself stays open, and the positive
                // button only closes the prompt.
                CustomAlertDialog builder = new CustomAlertDialog(activity);
                builder.setTitle(title);
                builder.setCancelable(false);
                builder.setMessage(msg);
                builder.setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                        if(mCallback != null){
                            mCallback.call("cancel");
                        }
                    }
                });
                builder.setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        //同意按钮
        Button positive = rootView.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting, so the callback runs with the policy dialog already
                // closing.
                dismiss();
                if (mCallback != null) {
                    mCallback.call("positive");
                }
            }
        });
        // Button mode hides the back arrow and shows agree and refuse; otherwise only the back
        // arrow is shown.
        if (mShowBtn) {
            backBtn.setVisibility(View.GONE);
            buttonPanel.setVisibility(View.VISIBLE);
        }else{
            backBtn.setVisibility(View.VISIBLE);
            buttonPanel.setVisibility(View.GONE);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvHtmlView =  (TextView) rootView.findViewById(ResUtil.getResId(activity, "id", "tv_html"));
        // 让文字可以滚动
        mTvHtmlView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 让文字内容的超链接可以点击
        mTvHtmlView.setMovementMethod(LinkMovementMethod.getInstance());

        //异步加载html
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The HTML is fetched on this worker thread, and only the TextView update is
                    // posted back to the UI thread; mType is read here, so it holds whatever show
                    // stored before this view was created.
                    final String htmlContent = new UrlChangeHtmlContentUtil(mActivity, game, channelNo, mType).getHtml();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new TextViewShowHtmlUtil(mActivity, mTvHtmlView).showProtocolTip(htmlContent);
                        }
                    });
                } catch (Exception e) {
                    // A failed load leaves the text view as the layout set it, and control still
                    // reaches the finally block.
                    e.printStackTrace();
                } finally{
                    // The wait tip is dismissed whether or not the load succeeded.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                    // Written from the worker thread and read by show on the UI thread.
                    mIsShowing = true;
                }

            }
        }).start();
    }
}
