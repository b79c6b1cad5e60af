/*
 * A four-column grid whose entries are kept in four parallel lists filled by registerMenuItem. The
 * lists grow together, so index i describes one entry across all four. Call init after
 * registering, since it builds the adapter and click handler from those lists. Tapping cell i
 * calls listener i with item id i.
 */
package com.garnetor.jinwangx.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入框下方的扩展菜单：注册的各项排成网格，点击回调该项的itemId
 */
public class EaseChatExtendMenu extends GridView {
	private List<String> names = new ArrayList<String>();
	private List<Integer> drawables = new ArrayList<Integer>();
	private List<Integer> itemIds = new ArrayList<Integer>();
	private List<EaseChatExtendMenuItemClickListener> listeners = new ArrayList<EaseChatExtendMenuItemClickListener>();

	public EaseChatExtendMenu(Context context) {
		super(context);
		setNumColumns(4);
		setGravity(Gravity.CENTER);
	}

	public void registerMenuItem(int nameRes, int drawableRes, int itemId,
			EaseChatExtendMenuItemClickListener listener) {
		names.add(getContext().getString(nameRes));
		drawables.add(drawableRes);
		itemIds.add(itemId);
		listeners.add(listener);
	}

	/**
	 * 用已注册的项建立网格
	 */
	public void init() {
		// Layout id 0 is never inflated, because getView builds each cell itself: a centred
		// TextView with the icon above the text. convertView is ignored, so every call makes a new
		// cell.
		setAdapter(new ArrayAdapter<String>(getContext(), 0, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = new TextView(getContext());
				item.setGravity(Gravity.CENTER);
				item.setText(names.get(position));
				item.setCompoundDrawablesWithIntrinsicBounds(0, drawables.get(position), 0, 0);
				return item;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position picks the same slot in every list, so each registered listener receives
				// the item id it was registered with.
				listeners.get(position).onClick(itemIds.get(position), view);
			}
		});
	}

	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}
}
