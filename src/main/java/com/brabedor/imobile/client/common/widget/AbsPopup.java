/*
 * Builds a drop-down list of Dictitem names in a PopupWindow shown below an anchor view. init
 * copies the names into an array adapter and records the index of the longest name. show measures
 * that row to size the popup, at least as wide as the anchor and no taller than a third of the
 * screen. Picking an item dismisses the popup and then hands the chosen Dictitem to
 * onPopupItemClick; every dismissal also calls onPopupDismiss.
 */
package com.brabedor.imobile.client.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brabedor.imobile.R;
import com.brabedor.imobile.framework.util.Dictitem;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsPopup {
	private View anchor;
	private PopupWindow popWindow;
	private ListView listView;
	/**
	 * Index of the longest name, used by show as the row to measure; it stays 0 for an empty list.
	 */
	private int maxTextPosition = 0;

	public AbsPopup(View anchor, List<Dictitem> dictList) {
		this.anchor = anchor;
		init(anchor, dictList);
	}

	public AbsPopup(View anchor, String[] arrayStr) {
		this.anchor = anchor;
		List<Dictitem> list = new ArrayList<Dictitem>();
		for (int i = 0; i < arrayStr.length; i++) {
			list.add(new Dictitem(arrayStr[i], arrayStr[i]));
		}
		init(anchor, list);
	}

	protected void init(View anchor, final List<Dictitem> dictList) {
		String[] arrayStr = new String[dictList.size()];
		String temp = "";
		for (int i = 0; i < dictList.size(); i++) {
			arrayStr[i] = dictList.get(i).dictname;
			// Strict less-than keeps the first of equally long names; for "ab", "abc", "xyz" the
			// index ends at 1.
			if (temp.length() < arrayStr[i].length()) {
				temp = arrayStr[i];
				maxTextPosition = i;
			}
		}
		Context context = anchor.getContext();
		// 设置布局
		listView = (ListView) View.inflate(context, R.layout.layout_title_drop, null);
		// Padding is zeroed, so the padding values read in show are 0 unless they are changed
		// later.
		listView.setPadding(0, 0, 0, 0);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_title_drop_text, arrayStr));
		// listview item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View v,
					int position, long id) {
				// Dismissing first runs onPopupDismiss through the dismiss listener before
				// onPopupItemClick receives the item.
				popWindow.dismiss();
				onPopupItemClick(dictList.get(position));
			}
		});
		// The last argument makes the popup focusable, so it takes key and touch focus while it is
		// open.
		popWindow = new PopupWindow(listView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				onPopupDismiss();
			}
		});
	}

	/**
	 * Replaces the empty default background set in init.
	 */
	public void setPopupBackground(Drawable backgroundDrawable) {
		popWindow.setBackgroundDrawable(backgroundDrawable);
	}
	
	public void show() {
		// Only the widest row is measured, and its height is used for every row.
		View mView = listView.getAdapter().getView(maxTextPosition, null, listView);
		mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int count = listView.getAdapter().getCount();
		int itemWidth = mView.getMeasuredWidth();
		int itemHeight = mView.getMeasuredHeight();
		final int divider = listView.getDividerHeight();
		final int paddingTop = listView.getPaddingTop();
		final int paddingBottom = listView.getPaddingBottom();
		final int paddingLeft = listView.getPaddingLeft();
		final int paddingRight = listView.getPaddingRight();
		final int screenHeight = anchor.getContext().getResources().getDisplayMetrics().heightPixels;
		final int limitHeight = screenHeight / 3;
		int maxWidth = itemWidth + paddingLeft + paddingRight;
		int realWidth = Math.max(maxWidth, anchor.getMeasuredWidth());
		popWindow.setWidth(realWidth);
		// For example, 5 rows of 40 px with a 1 px divider and no padding give 5*40+4*1 = 204. On
		// a 1920 px tall screen the limit is 640, so the height is 204, while 20 rows (819) would
		// be cut to 640.
		int listHeight = count * itemHeight + (count - 1) * divider + paddingTop + paddingBottom;
		int realHeight = Math.min(listHeight, limitHeight);
		popWindow.setHeight(realHeight);
		// 设置pop显示的位置
		popWindow.showAsDropDown(anchor, 0, 0);
	}

	/**
	 * 弹窗消失回调
	 */
	protected abstract void onPopupDismiss();

	/**
	 * 弹窗子项点击事件回调
	 * 
	 * @param dictItem
	 *            子项选择项
	 */
	protected abstract void onPopupItemClick(Dictitem dictItem);
}
