/*
 * Shows a full-screen, non-cancelable privacy-policy prompt whose layout name is the given prefix
 * plus "_privacy_policy_tip_dialog". When the base dialog builds its view, initView loads the
 * policy HTML on a background thread and posts it to the text view. showPermission fills a
 * ListView in portrait, or a one-row GridView otherwise, with permission entries, and initEvent
 * wires the two buttons. show() displays a wait tip if loading has not finished; the loader's
 * finally block dismisses that tip and sets mIsShowing, whether loading succeeded or failed.
 * Accepting stores each entry's chosen flag before calling the listener, while declining asks for
 * confirmation and then finishes the activity and ends the process.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 隐私政策首页Dialog
 */

public class PrivacyPolicyIndexDialog {

    /**
     * Set through setOnClickBottomListener; when it is null, accepting only saves the choices and
     * dismisses.
     */
    public OnClickBottomListener onClickBottomListener;
    private SystemBaseDialog mDialog;
    private Context mCtx;
    private TextView mTvHtmlView;
    private GridView rl_per_gridview;
    private ListView rl_per_listview;
    private PrivacyPermissionAdapter mAdapter;
    private Button btn_positive;
    private Button btn_negative;


    /**
     * Written by the loader thread in its finally block after success or failure, and read by
     * show() to decide whether the wait tip is needed.
     */
    private boolean mIsShowing;

    /**
     * Read once from properties and passed to the HTML loader together with the channel type.
     */
    private String game;
    
    public PrivacyPolicyIndexDialog(Context context, String layoutTitle) {
        mCtx = context;
        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        // The view callback runs initView before initEvent, and that order matters because
        // initEvent uses the buttons that initView looks up.
        mDialog = new SystemBaseDialog.Builder(context).setContentView(
                        layoutTitle + "_privacy_policy_tip_dialog", false)
                .setCanceled(false).setNeedPaddingTop(true)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View view, int screenOrientation) {
                        initView(view, screenOrientation);
                        initEvent();
                    }
                })
                .build();
    }

    private void initView(final View view,final int screenOrientation){
        final String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

        mTvHtmlView = view.findViewById(ResUtil.getResId(mCtx, "id", "tv_html"));
        mTvHtmlView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTvHtmlView.setMovementMethod(LinkMovementMethod.getInstance());

        btn_positive = view.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_positive));
        btn_negative = view.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_negative));

        // Only the text view update is posted back to the UI thread; loading the HTML and the
        // version check both run on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                	
                	final String htmlContent = new UrlChangeHtmlContentUtil(mCtx, game,channelNo , 4).getHtml();
                	((Activity) mCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	new TextViewShowHtmlUtil(mCtx, mTvHtmlView).showProtocolTip(
                                    htmlContent);
                        }
                    });

                    // Channel numbers beginning with "31" skip the protocol version check; for the
                    // rest it runs after the HTML has been posted.
                    if (!SdkConfigManager.getInstanse().getChannelNo().startsWith("31")) {
                        CheckAndUpdateProtocolUtil.getInstance().checkVersion(mCtx);
                    }
                } catch (Exception ex) {
                    // If loading or the version check fails, the error is only printed and the
                    // text view keeps its previous content; the finally block still runs.
                    ex.printStackTrace();
                } finally {
                    ((Activity) mCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                    // Once this flag is set, a later call to show() no longer puts up the wait
                    // tip.
                    mIsShowing = true;
                }
            }
        }).start();
        // Runs at once on the UI thread, so the permission list appears without waiting for the
        // HTML.
        showPermission(view,screenOrientation);
    }

    /**
     * Keeps only the dangerous permission groups, split from a comma-separated string, that have
     * an entry in the config map, and skips the others. If any step throws, the error is printed
     * and the adapter may stay unset or empty.
     */
    private void showPermission(View view,final int screenOrientation) {
        try {
            Map<String, PrivacyPermissionBean> privacyPermissionMap = SdkConfigManager.getInstanse().getPrivacyPermissionMap(mCtx);
            final String[] permissionGroups =  PermissionUtil.getDangerousPermissions(mCtx).split(",");
            List<PrivacyPermissionBean> list = new ArrayList<>();
            for (String group : permissionGroups) {
                if (privacyPermissionMap.containsKey(group)) {
                    PrivacyPermissionBean permissionBean = privacyPermissionMap.get(group);
                    permissionBean.setKey(group);
                    // PHONE is always shown as chosen. Every other group reads its stored choice,
                    // keyed by group name, and defaults to false when nothing has been stored yet.
                    if (group.equalsIgnoreCase("PHONE")){
                        permissionBean.setMust(false);
                        permissionBean.setChoose(true);
                    }else {
                        permissionBean.setMust(false);
                        Boolean choose = (Boolean) SharedPreferencesUtil.get(mCtx, permissionBean.getKey(), false);
                        permissionBean.setChoose(choose);
                    }

                    list.add(permissionBean);
                }
            }
            
            // The comparator looks only at p1: it returns -1 when p1 is chosen and 1 otherwise.
            Collections.sort(list, new Comparator<PrivacyPermissionBean>() {
                @Override
                public int compare(PrivacyPermissionBean p1, PrivacyPermissionBean p2) {
                    return p1.isChoose() ?-1:1;
                }
            });
            mAdapter = new PrivacyPermissionAdapter(mCtx,screenOrientation);
            // Both branches look up the same id "rl_per", so the portrait layout must declare a
            // ListView under that id and the other layouts a GridView.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                rl_per_listview = view.findViewById(ResUtil.getResId(mCtx, "id", "rl_per"));
                rl_per_listview.setAdapter(mAdapter);
            }else {
                rl_per_gridview = view.findViewById(ResUtil.getResId(mCtx, "id", "rl_per"));
                ///根据list集合长度设置宽度
                int columnNums = list.size();
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity)mCtx).getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                // Each column gets 354 dp of width, while the GridView sets the column itself to
                // 350 dp. For example, 3 entries at density 2.0 give 3*354*2 = 2124 px of width
                // and 700 px columns. An empty list gives a width of 0 and 0 columns.
                int w=(int)(columnNums*354*density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
                rl_per_gridview.setLayoutParams(params);
                rl_per_gridview.setColumnWidth((int) (350*density));
                rl_per_gridview.setHorizontalSpacing(2); // 横向间隔
                rl_per_gridview.setStretchMode(GridView.NO_STRETCH);
                rl_per_gridview.setNumColumns(columnNums); // 设置列数量=列表集合数

                rl_per_gridview.setHorizontalScrollBarEnabled(false);
                rl_per_gridview.setVerticalScrollBarEnabled(false);
                rl_per_gridview.setAdapter(mAdapter);
            }

            // Checks all the entries again: any entry that is required but not chosen disables and
            // grays the accept button, and otherwise the button is enabled. The background changes
            // only when the enabled state flips.
            mAdapter.setMustPermissionNoChooseListener(new Callable() {
                @Override
                public void call(Object object) {
                    for (PrivacyPermissionBean p : mAdapter.getData()) {
                        if (p.isMust() && !p.isChoose()){
                            if (btn_positive.isEnabled()){
                                btn_positive.setEnabled(false);
                                btn_positive.setBackgroundResource(ResUtil.getResId(mCtx, "drawable", "lt_btn_bg_gray_shape_c9c9c9"));
                            }
                            return;
                        }
                    }
                    if (!btn_positive.isEnabled()){
                        btn_positive.setEnabled(true);
                        btn_positive.setBackgroundResource(ResUtil.getResId(mCtx, "drawable", "lt_login_diy_btn"));
                    }

                }
            });

            mAdapter.setData(list);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves each entry's choice under its group name, the same keys that showPermission reads
     * back. The stored PHONE value is overridden with true the next time the list is built.
     */
    private void optData(){
        for (PrivacyPermissionBean p : mAdapter.getData()){
            SharedPreferencesUtil.put(mCtx,p.getKey(),p.isChoose());
        }
    }

    private void initEvent(){
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices are stored before the dialog closes and before the listener runs, so the
                // listener can read them.
                optData();
                mDialog.dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// In the confirmation, the negative button quits the app, and the positive one
            	// closes only the confirmation and returns to the policy dialog.
            	final CustomAlertDialog builder = new CustomAlertDialog((Activity) mCtx);
            	builder.setTitle(ResUtil.getString(mCtx, "lt_remind_text"));
            	builder.setCancelable(false);
            	builder.setMessage(ResUtil.getString(mCtx, "lt_cancel_privacy_policy_msg"));
            	builder.setNegativeButton(ResUtil.getString(mCtx, "lt_privacy_policy_negative"), new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			mDialog.dismiss();
            			builder.dismiss();
            			//退出应用
            			((Activity) mCtx).finish();
							// Runs after finish() and ends the whole process.
							System.exit(0);
            		}
            	});
            	builder.setPositiveButton(ResUtil.getString(mCtx, "lt_privacy_policy_positive"), new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			builder.dismiss();
            		}
            	});
            	builder.create().show();
            }
        });
    }
    
    public void show() {
        if(mDialog != null) {
            mDialog.show();
            // Stretches the dialog window to fill the screen each time it is shown.
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // 页面内容尚未加载完成时显示等待提示
            if (!mIsShowing) {
                // Shown only while the loader thread is still running; that thread dismisses it
                // when it finishes.
                ProgressUtil.showTipSupportCancelable((Activity) mCtx, ResUtil.getString(mCtx, "lt_wait_page_load_msg"), true);
            }
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor before show().
     */
    public PrivacyPolicyIndexDialog setOnClickBottomListener(
            OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();
    }
}
