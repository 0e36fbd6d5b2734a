/*
 * Shows a full-window progress dialog with a transparent background, styled and laid out from
 * resources looked up by name, whose only adjustable part is an optional message line.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

public class CustomProgressDialog extends Dialog {
	
	private TextView tvMessage;
	
	public CustomProgressDialog(Context context){
		super(context, ResUtil.getResId(context, "style", "CustomProgressDialog"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		View view = LayoutInflater.from(context).inflate(ResUtil.getResId(context, "layout", "lt_dialog_custom_progress"), null);
		tvMessage = (TextView)view.findViewById(ResUtil.getResId(context, "id", ResId.id.lt_tv_message));
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * A null or empty message sets the text view to GONE, so it takes no space in the layout.
	 * Returns this so calls can be chained.
	 */
	public CustomProgressDialog setMessage(String message) {
		if(!TextUtils.isEmpty(message)) {
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(message);
		} else {
			tvMessage.setVisibility(View.GONE);
		}
		return this;
	}

}
