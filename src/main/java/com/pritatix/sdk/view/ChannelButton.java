/*
 * Base button that toggles a named channel's connection through the SDK and shows the state by
 * background colour. A click calls `connect` when disconnected and `disconnect` otherwise, passing
 * `mCallback` in both cases. The SDK's reply then calls `connect(status)` or `disconnect()`, which
 * update `mStatus` and the colour. Subclasses supply `mChannelName`.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;

public abstract class ChannelButton extends Button
{
	public static final int DISCONNECT_STATUS = 0;
	public static final int SWITCH_CONNECT_STATUS = 1;
	public static final int BIND_CONNECT_STATUS = 2;
	
	private int mStatus = DISCONNECT_STATUS;
	
	private int mConnectColor = Color.BLUE;
	private int mDisconnectColor = Color.LTGRAY;
	
	protected String mChannelName;
	
	/**
	 * Status 1 or 2 marks the button connected, and 0 marks it disconnected. Any other value
	 * changes nothing.
	 */
	private Callable<Integer> mCallback = new Callable<Integer>()
	{
		@Override
		public void call(Integer args)
		{
			if (args == SWITCH_CONNECT_STATUS || args == BIND_CONNECT_STATUS)
			{
				connect(args);
			}else if (args == DISCONNECT_STATUS){
				disconnect();
			}
		}
	};
	
	public ChannelButton(Context context, AttributeSet attr)
	{
		super(context, attr);
		//设置按钮初始背景颜色
		this.setBackgroundColor(mDisconnectColor);
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any non-zero status, whether switch or bind, counts as connected, so the click
				// disconnects.
				if (mStatus == DISCONNECT_STATUS)
				{
					PritatixSDK.getInstance().connect(mChannelName, mCallback);
				}else{
					PritatixSDK.getInstance().disconnect(mChannelName, mCallback);
				}
			}
		});
	}
	
	public void connect(int type)
	{
		this.mStatus = type;
		this.setBackgroundColor(mConnectColor);
	}

	public void disconnect()
	{
		this.mStatus = DISCONNECT_STATUS;
		this.setBackgroundColor(mDisconnectColor);
	}
	
	/**
	 * Only stored here; the colour takes effect at the next `connect` call.
	 */
	public void setConnectBackgroundColor(int color)
	{
		this.mConnectColor = color;
	}
	
	/**
	 * Applied immediately, whatever the current status is.
	 */
	public void setDisconnectBackgroundColor(int color)
	{
		this.mDisconnectColor = color;
		this.setBackgroundColor(color);
	}
}
