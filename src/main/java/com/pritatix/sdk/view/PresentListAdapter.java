/*
 * Fills a list-like view with rows that pair an icon with a name. It inflates one layout per row
 * and caches the two child views in a ViewHolder stored as the row's tag. The constructor resolves
 * the icon and name view ids and takes the row count from the name array, or from the icon array
 * when names are null. The weight setters must be called before rows are inflated, because getView
 * applies weights only when it creates a new row. adjustItemTextSize then sizes the text of every
 * laid-out child once, on the parent's next pre-draw pass.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

//功能介绍数据表填充
public class PresentListAdapter extends BaseAdapter{
	private int mResource;
	private String[] mNameList;
	private int[] mIconIdList;
	/**
	 * Stays 0 when both arrays are null, so no rows are shown.
	 */
	private int mLength;
	private int mIconId;
	private int mNameId;
	/**
	 * 0 means the layout's own weight is kept and setViewWeight is skipped.
	 */
	private float mTextWeight = 0.0f;
	private float mIconWeight = 0.0f;
	
	public PresentListAdapter(Activity activity, int resource, String[] nameList, int[] iconIdList){
		mResource = resource;
		mNameList = nameList;
		mIconIdList = iconIdList;
		
		if (mNameList != null) {
			mLength = mNameList.length;
		} else if (mIconIdList != null) {
			mLength = mIconIdList.length;
		}
		// Ids are looked up by name at runtime, so the layout in mResource must contain views with
		// these names for the icon and text to be filled.
		mIconId = ResUtil.getResId(activity, "id", ResId.id.item_icon);
		mNameId = ResUtil.getResId(activity, "id", ResId.id.item_name);
	}
	
	@Override
	public int getCount() {
		return mLength;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.icon = convertView.findViewById(mIconId);
			holder.textView = convertView.findViewById(mNameId);
			
			// Weights are applied only to newly inflated rows; recycled rows keep the weight they
			// were created with.
			if (mIconWeight != 0.0f && holder.icon != null) {
				setViewWeight(holder.icon, mIconWeight);
			}
			if (mTextWeight != 0.0f && holder.textView != null) {
				setViewWeight(holder.textView, mTextWeight);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both arrays are indexed by position and the count comes from the name array, so when
		// both are given the icon array must be at least as long.
		if (holder.icon != null && mIconIdList != null) {
			holder.icon.setImageResource(mIconIdList[position]);
		}
		
		if (holder.textView != null && mNameList != null) {
			holder.textView.setText(mNameList[position]);
		}
		
		return convertView;
	}
	
	private void setViewWeight(View view, float weight) {
		// Copies width and height from the current params; the weight only takes effect when the
		// view's parent is a LinearLayout.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(view.getLayoutParams());
		layoutParam.weight = weight;
		view.setLayoutParams(layoutParam);
	}
	/**
	 * 设置Item文字的大小
	 * @param parent
	 * @param maxRow 垂直方向能显示的Item个数
	 */
	public void adjustItemTextSize(final ViewGroup parent, final int maxRow) {
		parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				//先移除监听, 在绘制过程中有可能会多次触发绘制完成事件.
				parent.getViewTreeObserver().removeOnPreDrawListener(this);
				// The first child's size is the reference for every row, so the parent must
				// already hold at least one row built by this adapter when the pre-draw pass runs.
				ViewHolder holder = (ViewHolder) parent.getChildAt(0).getTag();
				int itemHeight = holder.textView.getHeight();
				int itemWidth = holder.textView.getWidth();
				// Integer division happens first: a height of 100 px with maxRow 3 gives 33, then
				// 24.75 px.
				float textSize = (itemHeight / maxRow) * 0.75f;
				List<TextView> list = new ArrayList<TextView>();
				String maxLengthStr = "";
				for (int i = 0; i < parent.getChildCount(); i++) {
					ViewHolder childHolder = (ViewHolder) parent.getChildAt(i).getTag();
					String str = childHolder.textView.getText().toString();
					// Multi-line labels are split so that only the widest single line drives the
					// width check.
					String[] texts = str.split("\n");
					
					for(String text: texts){
						if (text.length() > maxLengthStr.length()) {
							maxLengthStr = text;
						}
					}
					childHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					list.add(childHolder.textView);
				}
				
				//最长一行超出Item宽度时缩小字体以满足宽度.
				boolean needSetSmallerSize = false;
				// Measured with the first row's paint, which was just set to textSize in the loop,
				// so the width matches the new size.
				float strWidth = holder.textView.getPaint().measureText(maxLengthStr);
				if (strWidth > itemWidth) {
					needSetSmallerSize = true;
					// Scales the size so the longest line fills 96% of the width, truncated to
					// whole pixels: size 24, width 200 and a line of 300 px give 24*200*0.96/300 =
					// 15.36, so 15.
					textSize = (int) (textSize * itemWidth * 0.96f / strWidth);
				}
				
				if (needSetSmallerSize) {
					for (TextView tempTextView : list) {
						tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					}
				}
				// Returning true lets the current frame draw with the new sizes.
				return true;
			}
		});
	}
	
	/**
	 * 设置Icon在父节中的权重.
	 * @param defaultWeight
	 */
	public void setIconWeight(float defaultWeight) {
		
		mIconWeight = defaultWeight;
	}
	
	/**
	 * 设置Text在父节中的权重, 文字是以Text为单位根据Text的宽度动态调整字体大小的, 所以此属性非常重要.
	 * @param defaultWeight
	 */
	public void setTextWeight(float defaultWeight) {
		
		mTextWeight = defaultWeight;
	}
	
	static public class ViewHolder{
		public ImageView icon;
		public TextView textView;
	}
}
