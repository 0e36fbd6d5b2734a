/*
 * Shows a list of permission entries, each with an icon, a name and a description, whose selected
 * state toggles when its row is tapped. setData copies the given list into the adapter's own list,
 * so later changes to the caller's list are not seen until setData is called again. The row layout
 * is chosen by the orientation passed to the constructor. Each tap flips the bean's choose flag,
 * swaps the row background directly and then calls the listener set through
 * setMustPermissionNoChooseListener with null. The caller can then read the updated flags through
 * getData.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPermissionAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the adapter; getData returns this same list, so callers see and can change the live
     * choose flags.
     */
    private List<PrivacyPermissionBean> mLists ;
    private Callable mCallback;
    private int mScreenOrientation;

    public PrivacyPermissionAdapter(Context context, int screenOrientation) {
        mContext = context;
        mLists = new ArrayList<PrivacyPermissionBean>();
        mScreenOrientation = screenOrientation;
    }

    public void setData(List<PrivacyPermissionBean> lists) {
        // A null list is ignored and leaves the current rows in place; an empty list clears them.
        if (lists == null) {
            return;
        }
        mLists.clear();
        mLists.addAll(lists);
        notifyDataSetChanged();
    }

    public List<PrivacyPermissionBean> getData() {
        return mLists;
    }

    public void setMustPermissionNoChooseListener(Callable callback) {
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mLists==null?0:mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivacyPermissionHolder holder;
        if (convertView == null){
            // Any orientation other than portrait uses the landscape layout.
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        ResUtil.getLayoutId(mContext, "lt_privacy_permission_adapter"), parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        ResUtil.getLayoutId(mContext, "lt_privacy_permission_adapter_landscape"), parent, false);
            }
            holder = new PrivacyPermissionHolder();
            holder.rl_layout = convertView.findViewById(ResUtil.getId(mContext, "rl_layout"));
            holder.iv_per = convertView.findViewById(ResUtil.getId(mContext, "iv_per"));
            holder.tv_per_name = convertView.findViewById(ResUtil.getId(mContext, "tv_per_name"));
            holder.tv_per_flag = convertView.findViewById(ResUtil.getId(mContext, "tv_per_flag"));
            holder.tv_per_desc = convertView.findViewById(ResUtil.getId(mContext, "tv_per_desc"));
            convertView.setTag(holder);
        } else {
            holder = (PrivacyPermissionHolder) convertView.getTag();
        }
        final PrivacyPermissionBean bean = mLists.get(position);
        if (bean == null) {
            return null;
        }
        holder.iv_per.setImageResource(ResUtil.getResId(mContext, "drawable", bean.getmIcon()));
        holder.tv_per_name.setText(bean.getmPerName());
        holder.tv_per_desc.setText(bean.getmPerDesc());
        // The background is set from the stored flag on every bind, because a recycled row may
        // still carry another entry's background.
        if (bean.isChoose()) {
            holder.rl_layout.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_privacy_permission_choose"));
        } else {
            holder.rl_layout.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_privacy_permission_cancle"));
        }

        // The click listener is replaced on every bind, so a recycled row always toggles the bean
        // for its current position.
        final PrivacyPermissionHolder clickHolder = holder;
        holder.rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.isChoose()) {
                    clickHolder.rl_layout.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_privacy_permission_cancle"));
                    bean.setChoose(false);
                } else {
                    clickHolder.rl_layout.setBackgroundResource(ResUtil.getResId(mContext, "drawable", "lt_privacy_permission_choose"));
                    bean.setChoose(true);
                }
                // Called after the flag has been flipped, so the callback sees the new state.
                if (mCallback !=null) {
                    mCallback.call(null);
                }
            }
        });
        return convertView;
    }

    /**
     * Stored as each row's tag; tv_per_flag is looked up but getView never sets it.
     */
    class PrivacyPermissionHolder {
        RelativeLayout rl_layout;
        ImageView iv_per;
        TextView tv_per_name;
        TextView tv_per_flag;
        TextView tv_per_desc;
    }
}
