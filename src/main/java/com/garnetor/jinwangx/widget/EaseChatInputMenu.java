/*
 * Builds in code a row holding a "+" button, a stretching text field and a send button, with the
 * extend grid hidden beneath. Extend items pass straight through to the grid. Call init after
 * registering them so the grid gets its adapter. Until a listener is set, tapping send does
 * nothing and the text stays.
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 聊天输入菜单：输入框加发送按钮，发送回调onSendMessage(内容)后清空；
 * “+”按钮显示或隐藏扩展菜单
 */
public class EaseChatInputMenu extends LinearLayout {
	private EditText editText;
	private EaseChatExtendMenu extendMenu;
	private ChatInputMenuListener listener;

	public EaseChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		Button more = new Button(context);
		more.setText("+");
		editText = new EditText(context);
		Button send = new Button(context);
		send.setText("发送");
		bar.addView(more);
		// Width 0 with weight 1 lets the field fill the space the two buttons leave.
		bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(send);
		addView(bar);
		extendMenu = new EaseChatExtendMenu(context);
		extendMenu.setVisibility(View.GONE);
		addView(extendMenu);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between visible and gone. Gone also takes the grid out of the layout.
				extendMenu.setVisibility(extendMenu.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The text is handed over as typed, even when empty, and then cleared.
					listener.onSendMessage(editText.getText().toString());
					editText.setText("");
				}
			}
		});
	}

	public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
			EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
		extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
	}

	/**
	 * 注册完扩展项后调用
	 */
	public void init() {
		extendMenu.init();
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public interface ChatInputMenuListener {
		void onSendMessage(String content);

		boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
	}
}
