/*
 * Wraps the views of a custom title bar that must already be in the activity's window: a
 * container, left and right buttons, a clickable center and its title text. The constructor finds
 * the views and makes the left button finish the activity. setStyle switches between no, one or
 * two visible buttons, and the setCenter overloads attach a click listener to the center.
 * setTitlePopup combines this with AbsPopup so that picking an item replaces the title text.
 */
package com.brabedor.imobile.client.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabedor.imobile.R;
import com.brabedor.imobile.client.common.base.BaseActivity;
import com.brabedor.imobile.framework.util.Dictitem;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义标题
 */
public class CustomTitleHelper implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Held as an Activity because the views are found in its window and the default left button
	 * finishes it.
	 */
	private Activity mContext;
	public final static int WITH_ONE_BUTTON = 1;
	public final static int WITH_TWO_BUTTON = 2;
	public final static int WITH_NO_BUTTON = 0;

	private LinearLayout center;
	private TextView title;
	private ViewGroup relaCommonTop;
	private Button leftButton;
	private Button rightButton;

	/**
	 * Defaults to one button, but no view changes until setStyle runs.
	 */
	private int mStyle = WITH_ONE_BUTTON;

	/**
	 * 构造方法
	 * 
	 * @param parent
	 *            父类
	 */
	public CustomTitleHelper(Context parent) {
		// The cast fails for any Context that is not an Activity. Ids missing from the current
		// window leave the matching field null.
		mContext = (Activity) parent;
		relaCommonTop = (ViewGroup) mContext.findViewById(R.id.rela_common_title);
		leftButton = (Button) mContext.findViewById(R.id.btn_title_left);
		center = (LinearLayout) mContext.findViewById(R.id.ll_title_center);
		title = (TextView) mContext.findViewById(R.id.tv_title_text);
		rightButton = (Button) mContext.findViewById(R.id.btn_title_right);
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}

	/**
	 * 设置标题样式
	 * 
	 * @param style
	 *            样式
	 */
	public void setStyle(int style) {
		// The style is stored before the switch, so an unknown value is kept even though the call
		// throws.
		mStyle = style;
		switch (style) {
		case WITH_ONE_BUTTON:
			relaCommonTop.setVisibility(View.VISIBLE);
			showLeftButton();
			hideRightButton();
			center.setVisibility(View.VISIBLE);
			break;
		case WITH_NO_BUTTON:
			relaCommonTop.setVisibility(View.VISIBLE);
			hideLeftButton();
			hideRightButton();
			center.setVisibility(View.VISIBLE);
			break;
		case WITH_TWO_BUTTON:
			relaCommonTop.setVisibility(View.VISIBLE);
			showLeftButton();
			showRightButton();
			center.setVisibility(View.VISIBLE);
			break;
		default:
			// Unknown styles hide the whole bar before IllegalArgumentException is thrown.
			relaCommonTop.setVisibility(View.GONE);
			throw new IllegalArgumentException(
					"Custom title bar: no such style");
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题名称资源ID
	 */
	public void setTitle(int title) {
		setTitle(mContext.getString(title));
		// Clearing clickability after the text means a resource title turns off any popup click.
		// setCenter(int, listener) calls setCenter(l) afterwards to turn it back on.
		center.setClickable(false);
	}

	/**
	 * 设置标题
	 * 
	 * @param str
	 *            标题名称
	 */
	public void setTitle(String str) {
		// Leading and trailing spaces are trimmed; a null string throws.
		title.setText(str.trim());
	}

	/**
	 * 追加标题
	 * 
	 * @param str
	 *            标题名称
	 */
	public void appendTitle(String str) {
		title.append(str);
	}

	/**
	 * 获取标题样式
	 * 
	 * @return style 标题样式
	 */
	public int getStyle() {
		return mStyle;
	}

	/**
	 * 将标题中心点击时的背景清除
	 */
	public void hideCenterBg() {
		// Resource id 0 removes the background that setCenter(l) puts on the title.
		title.setBackgroundResource(0);
	}

	/**
	 * 设置标题中心点击事件监听器
	 * 
	 * @param drawableId
	 *            drawable资源ID
	 * @param titleId
	 *            标题资源ID
	 * @param l
	 *            Listener监听器
	 */
	public void setCenter(int drawableId, int titleId, View.OnClickListener l) {
		// Unlike setCenter(l), this form does not put the drop-down background on the title. A
		// null listener leaves the center not clickable.
		setTitleDrawableRight(drawableId);
		title.setText(titleId);
		center.setClickable(l != null);
		center.setOnClickListener(l);
	}

	/**
	 * 设置标题中心点击事件监听器
	 * 
	 * @param title
	 *            标题资源ID
	 * @param l
	 *            Listener监听器
	 */
	public void setCenter(int title, View.OnClickListener l) {
		// setTitle(int) turns clicking off, so setCenter must come after it to turn clicking back
		// on.
		setTitle(title);
		setCenter(l);
	}

	/**
	 * 设置标题中心点击事件监听器
	 * 
	 * @param title
	 *            标题内容
	 * @param l
	 *            Listener监听器
	 */
	public void setCenter(String title, View.OnClickListener l) {
		setTitle(title);
		setCenter(l);
	}

	/**
	 * 设置标题中心点击事件监听器
	 * 
	 * @param drawableId
	 *            drawable资源ID
	 * @param title
	 *            标题内容
	 * @param l
	 *            Listener监听器
	 */
	public void setCenter(int drawableId, String title, View.OnClickListener l) {
		// The listener is set first here; setTitle(String) does not touch clickability, so the
		// later calls do not undo it.
		setCenter(l);
		setTitle(title);
		setTitleDrawableRight(drawableId);
	}

	/**
	 * 设置标题中心点击事件监听器
	 * 
	 * @param l
	 *            Listener监听器
	 */
	public void setCenter(View.OnClickListener l) {
		// The title gets the drop-down background. A null listener clears the listener and makes
		// the center not clickable.
		title.setBackgroundResource(R.drawable.title_popup_down);
		center.setClickable(l != null);
		center.setOnClickListener(l);
	}

	/**
	 * 标题中心部分点击状态
	 * 
	 * @param l
	 *            是否可点击
	 */
	public void setCenterClickable(boolean l) {
		center.setClickable(l);
	}

	/**
	 * 设置标题左侧按钮
	 * 
	 * @param leftButtonId
	 *            leftButton资源ID
	 * @param l
	 *            Listener监听器
	 */
	public void setLeftButton(int leftButtonId, View.OnClickListener l) {
		leftButton.setOnClickListener(l);
		leftButton.setBackgroundResource(leftButtonId);
	}

	/**
	 * 设置标题左侧按钮
	 * 
	 * @param l
	 *            Listener监听器
	 */
	public void setLeftButton(View.OnClickListener l) {
		leftButton.setOnClickListener(l);
	}

	/**
	 * 设置标题右侧按钮
	 * 
	 * @param rightButtonId
	 *            rightButtonId资源ID
	 * @param l
	 *            l Listener监听器
	 */
	public void setRightButton(int rightButtonId, View.OnClickListener l) {
		rightButton.setOnClickListener(l);
		rightButton.setBackgroundResource(rightButtonId);
	}

	/**
	 * 设置标题右侧按钮
	 * 
	 * @param l
	 *            l Listener监听器
	 */
	public void setRightButton(View.OnClickListener l) {
		rightButton.setOnClickListener(l);
	}

	/**
	 * 设置标题右侧图片
	 * 
	 * @param drawableId
	 *            drawableId资源ID
	 */
	public void setTitleDrawableRight(int drawableId) {
		// The default gap of 5 is in pixels, the unit setCompoundDrawablePadding takes.
		setTitleDrawableRight(drawableId, 5);
	}

	/**
	 * 设置标题右侧图片和图片的空白像素
	 * 
	 * @param drawableId
	 *            drawableId资源ID
	 * @param drawablePadding
	 *            图片的空白像素
	 */
	public void setTitleDrawableRight(int drawableId, int drawablePadding) {
		Drawable drawable = mContext.getResources()
				.getDrawable(drawableId);
		setTitleDrawableRight(drawable, drawablePadding);
	}

	/**
	 * 设置标题右侧图片
	 * 
	 * @param drawable
	 *            图片
	 */
	public void setTitleDrawableRight(Drawable drawable) {
		setTitleDrawableRight(drawable, 5);
	}

	/**
	 * 设置标题右侧图片和图片的空白像素
	 * 
	 * @param drawable
	 *            图片
	 * @param drawablePadding
	 *            图片的空白像素
	 */
	public void setTitleDrawableRight(Drawable drawable, int drawablePadding) {
		setTitleDrawablesPadding(drawablePadding);
		// Passing null for the other sides removes any left, top or bottom drawable on the title.
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	/**
	 * 设置标题右侧图片像素间隔
	 * 
	 * @param drawablePadding
	 *            图片的空白像素
	 */
	public void setTitleDrawablesPadding(int drawablePadding) {
		title.setCompoundDrawablePadding(drawablePadding);
	}

	/**
	 * 标题下拉列表的显示
	 * 
	 * @param dictList
	 *            下拉列表的内容
	 * @param jumpClick
	 *            下拉列表的按钮监听器
	 */
	public void setTitlePopup(final List<Dictitem> dictList,
			final BaseActivity.TitleJumpClick jumpClick) {
		// Each click on the center builds a fresh AbsPopup from the current list, and an empty
		// list opens nothing. A chosen item goes to jumpClick first and then becomes the title
		// text.
		setCenter(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!dictList.isEmpty()) {
					new AbsPopup(v, dictList) {
						@Override
						protected void onPopupItemClick(Dictitem dictItem) {
							if (jumpClick != null) {
								jumpClick.onTitleClick(dictItem);
							}
							// Resolves to this helper's setTitle(String), which trims the name.
							setTitle(dictItem.getDictname());
						}

						@Override
						protected void onPopupDismiss() {
						}
					}.show();
				}
			}
		});
	}

	//@formatter:off
	/**
	 * 隐藏左面按钮View
	 */
	private void hideLeftButton() {
		// INVISIBLE rather than GONE keeps the button's space in the bar; the same holds for the
		// other hide method.
		leftButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 隐藏右面按钮View
	 */
	private void hideRightButton() {
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示左面按钮View
	 */
	private void showLeftButton() {
		leftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示右面按钮View
	 */
	private void showRightButton() {
		rightButton.setVisibility(View.VISIBLE);
	}
	//@formatter:on

	/**
	 * 获取标题中心
	 * 
	 * @return center
	 */
	public LinearLayout getCenter() {
		return center;
	}

	/**
	 * 获取标题左面按钮
	 * 
	 * @return leftButton
	 */
	public Button getLeftButton() {
		return leftButton;
	}

	/**
	 * 获取标题右面按钮
	 * 
	 * @return rightButton
	 */
	public Button getRightButton() {
		return rightButton;
	}

	/**
	 * 获取标题
	 * 
	 * @return title
	 */
	public TextView getTitle() {
		return title;
	}

	/**
	 * 获取整个标题控件
	 * 
	 * @return relaCommonTop
	 */
	public View getTitleView() {
		return relaCommonTop;
	}
}
