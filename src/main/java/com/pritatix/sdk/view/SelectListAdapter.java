/*
 * Single-choice list adapter. Rows are inflated from a layout resource whose icon, name, radio and
 * recommend views are optional and looked up by fixed ids. The selection is tracked as
 * mSelectPosition plus references to the currently marked row view, radio and text, so a click can
 * unmark the previous row directly without rebinding. The change listener is called only when a
 * click picks a different position, and row 0 always shows the recommend image.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

public class SelectListAdapter extends BaseAdapter {
    private Activity mActivity;
    private int mResource;
    private String[] mNameList;
    private int[] mIconIdList;
    private int mSelectPosition;
    /**
     * Taken from the name array when it is not null, otherwise from the icon array, and 0 when
     * both are null. When both arrays are given, the icon array must be at least as long as the
     * name array.
     */
    private int mLength;

    private int mSelectIconId;
    private int mSelectNameId;
    private int mSelectRadioId;
    private int mRecommendId;

    /**
     * These point to the views last marked as selected, which may since have been recycled for
     * another position.
     */
    private View mSelectView;
    private RadioButton mSelectRadio;
    private TextView mSelectText;
    private Callable<Integer> mSelectChangeListener;

    @Override
    public int getCount() {
        return mLength;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SelectListAdapter(Activity activity, int resource, String[] nameList, int[] iconIdList, int defaultPosition){
        mActivity = activity;
        mResource = resource;
        mNameList = nameList;
        mIconIdList = iconIdList;

        if (nameList != null) {
            mLength = nameList.length;
        } else if (iconIdList != null) {
            mLength = iconIdList.length;
        }

        mSelectIconId = ResUtil.getResId(activity, "id", ResId.id.item_icon);
        mSelectNameId = ResUtil.getResId(activity, "id", ResId.id.item_name);
        mSelectRadioId = ResUtil.getResId(activity, "id", ResId.id.radio_btn);
        mRecommendId = ResUtil.getResId(activity, "id", ResId.id.recommend_img);

        // Not range-checked; a value outside 0..mLength-1, such as -1, leaves no row marked until
        // the user clicks one.
        mSelectPosition = defaultPosition;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView textView;
        public RadioButton radioButton;
        public ImageView recommendImg;
        /**
         * The layout's own text colours are captured once per inflated row, so rebinding can undo
         * the black set on a selected row.
         */
        public ColorStateList textColors;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final View view;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent, so the root layout parameters in the row layout are not
            // applied.
            view = mActivity.getLayoutInflater().inflate(mResource, null);

            holder.icon = view.findViewById(mSelectIconId);
            holder.textView = view.findViewById(mSelectNameId);
            holder.radioButton = view.findViewById(mSelectRadioId);
            holder.recommendImg = view.findViewById(mRecommendId);
            if (holder.textView != null) {
                holder.textColors = holder.textView.getTextColors();
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        if (holder.icon != null && mIconIdList != null) {
            holder.icon.setImageResource(mIconIdList[position]);
        }

        if (holder.textView != null && mNameList != null) {
            holder.textView.setText(mNameList[position]);
        }

        // A recycled view may have shown the selected row, so its marks follow this position.
        view.setSelected(position == mSelectPosition);
        if (holder.radioButton != null) {
            // The radio cannot take clicks itself, so taps reach the row's click listener.
            holder.radioButton.setClickable(false);
            holder.radioButton.setChecked(position == mSelectPosition);
        }
        if (holder.textView != null) {
            holder.textView.setTextColor(holder.textColors);
        }

        // The selected row is marked each time it is bound, so the recorded view is the one that
        // shows it. Its selected state is applied again 200 ms after binding.
        if (position == mSelectPosition) {
            mSelectView = view;
            mSelectView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSelectView.setSelected(true);
                }
            }, 200);

            if (holder.radioButton != null) {
                holder.radioButton.setChecked(true);
                mSelectRadio = holder.radioButton;
            }
            if (holder.textView != null) {
                holder.textView.setTextColor(Color.BLACK);
                mSelectText = holder.textView;
            }
        }

        if (holder.recommendImg != null) {
            // Only row 0 shows the recommend image; the others are INVISIBLE, so they still keep
            // its space.
            if (position == 0)
                holder.recommendImg.setVisibility(View.VISIBLE);
            else
                holder.recommendImg.setVisibility(View.INVISIBLE);
        }

        // A new listener is created on every bind, capturing this position and holder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the row that is already selected does nothing and does not call the
                // listener.
                if (position != mSelectPosition) {
                    if (mSelectView != null) {
                        mSelectView.setSelected(false);
                    }
                    mSelectView = view;
                    mSelectView.setSelected(true);

                    // The earlier radio is unchecked only if one was recorded.
                    if (holder.radioButton != null) {
                        if (mSelectRadio != null) {
                            mSelectRadio.setChecked(false);
                        }
                        holder.radioButton.setChecked(true);
                        mSelectRadio = holder.radioButton;
                    }
                    if (holder.textView != null) {
                        if (mSelectText != null) {
                            // The previous text takes the default colour of the clicked row's
                            // text, read before that text is turned black.
                            mSelectText.setTextColor(holder.textView.getTextColors().getDefaultColor());
                        }
                        holder.textView.setTextColor(Color.BLACK);
                        mSelectText = holder.textView;
                    }

                    // The position is updated only after the marks move, and then the listener
                    // receives it.
                    mSelectPosition = position;
                    if (mSelectChangeListener != null)
                        mSelectChangeListener.call(position);
                }
            }
        });

        return view;
    }

    public void setOnSelectChangeListener(Callable<Integer> listener){
        mSelectChangeListener = listener;
    }
}
