/*
 * Pop-up card for a map footprint marker that shows one FootMark at a time from a list passed in
 * the arguments and steps backward and forward through it. onAttach copies the "footMarks" list
 * and the starting "foot_position" index from the arguments. onCreateView injects the views and
 * fills them for that index. The left and right buttons move the index one step, refill the same
 * views and tell the registered FootBrowerClickListener the new index. The host sets that listener
 * through setFootBrowerClickListener, and it may be absent.
 */
package com.brabedor.znaer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.model.FootMark;
import com.brabedor.znaerpub.R;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 足迹marker 弹出popup窗口
 * 
 */
public class FootMarkFragment extends BaseFragment {

	/**
	 * 类名字TAG(log错误提示使用)
	 */
	public static final String TAG = FootMarkFragment.class.getSimpleName();

	/** 初始化最右 最左 logo */
	@ViewInject(R.id.foot_left)
	private ImageView leftBtn;
	@ViewInject(R.id.foot_right)
	private ImageView rightBtn;

	@ViewInject(R.id.icon_footprint)
	private ImageView icon_footprint;

	/** 足迹位置 */
	@ViewInject(R.id.foot_position)
	private TextView footPosition;

	/** 详细地址 *****/
	@ViewInject(R.id.foot_address)
	private TextView footAddress;

	/** 时间段 */
	@ViewInject(R.id.foot_date)
	private TextView footDate;

	/** 起始时间 */
	@ViewInject(R.id.foot_mark_startTime)
	private TextView footStartTime;

	/** 结束时间 */
	@ViewInject(R.id.foot_mark_endTime)
	private TextView footEndTime;

	/** 定位类型 */
	@ViewInject(R.id.foot_type)
	private TextView foot_type;

	/**
	 * A list separate from the argument one, holding the same FootMark objects.
	 */
	private ArrayList<FootMark> footMarks = new ArrayList<FootMark>();

	/**
	 * Index of the shown footprint; the buttons keep it between 0 and size-1, so the caller must
	 * pass a starting index inside the list.
	 */
	private int position = 0;

	private FootBrowerClickListener browseClickListener = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments() is dereferenced, so the fragment must be created with an arguments
		// bundle; a missing or empty list leaves footMarks empty and the views unfilled.
		ArrayList<FootMark> lists = (ArrayList<FootMark>) getArguments()
				.getSerializable("footMarks");
		position = getArguments().getInt("foot_position", 0);
		if (lists != null && lists.size() > 0) {
			footMarks.clear();
			footMarks.addAll(lists);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.footmark_overlayer_layout,
				container, false);
		x.view().inject(this, view);
		// Position name goes in as text; address, start and end times go in as hints. The section
		// is wrapped in parentheses, so a section "A" shows "(A)".
		if (footMarks != null && footMarks.size() > 0) {
			FootMark model = footMarks.get(position);
			footPosition.setText(model.getPosition());
			footAddress.setHint(model.getAddress());
			footDate.setText("(" + model.getSection() + ")");
			footStartTime.setHint(model.getStartTime());
			footEndTime.setHint(model.getEndTime());
			// Type codes map to labels: "c" or "w" to mixed positioning, "g" to GPS, "b" to phone
			// positioning; any other code leaves the label as the layout set it.
			if (model.getDataType() != null) {
				if (model.getDataType().equals("c")
						|| model.getDataType().equals("w"))
					foot_type.setText("（混合定位）");
				else if (model.getDataType().equals("g"))
					foot_type.setText("（GPS定位）");
				else if (model.getDataType().equals("b"))
					foot_type.setText("（手机定位）");
			}
		}
		return view;
	}

	/**
	 * xUtils binds both buttons to this private method by id through the injection done in
	 * onCreateView.
	 */
	@Event({ R.id.foot_left, R.id.foot_right })
	private void btnClick(View v) {
		switch (v.getId()) {
		case R.id.foot_left:
			// At index 0 the left button does nothing; from index 2 it shows index 1 and reports 1
			// through lastPosition.
			if (position > 0) {
				position--;
				if (position >= 0 && position < footMarks.size()) {
					if (footMarks != null && footMarks.size() > 0) {
						FootMark model = footMarks.get(position);
						footPosition.setText(model.getPosition());
						footAddress.setHint(model.getAddress());
						footDate.setText("(" + model.getSection() + ")");
						footStartTime.setHint(model.getStartTime());
						footEndTime.setHint(model.getEndTime());
						// A null or unknown type code keeps the label of the previously shown
						// footprint.
						if (model.getDataType() != null) {
							if (model.getDataType().equals("c")
									|| model.getDataType().equals("w"))
								foot_type.setText("（混合定位）");
							else if (model.getDataType().equals("g"))
								foot_type.setText("（GPS定位）");
							else if (model.getDataType().equals("b"))
								foot_type.setText("（手机定位）");
						}
					}
					if (browseClickListener != null) {
						browseClickListener.lastPosition(position);
					}
				}
			}
			break;

		case R.id.foot_right:
			// 已是最后一个足迹时不再后移
			if (position < footMarks.size() - 1) {
				position++;
				if (position >= 0 && position < footMarks.size()) {
					if (footMarks != null && footMarks.size() > 0) {
						FootMark model = footMarks.get(position);
						footPosition.setText(model.getPosition());
						footAddress.setHint(model.getAddress());
						footDate.setText("(" + model.getSection() + ")");
						footStartTime.setHint(model.getStartTime());
						footEndTime.setHint(model.getEndTime());
						if (model.getDataType() != null) {
							if (model.getDataType().equals("c")
									|| model.getDataType().equals("w"))
								foot_type.setText("（混合定位）");
							else if (model.getDataType().equals("g"))
								foot_type.setText("（GPS定位）");
							else if (model.getDataType().equals("b"))
								foot_type.setText("（手机定位）");
						}
					}
					if (browseClickListener != null) {
						browseClickListener.nextPosition(position);
					}
				}
			}
			break;
		}
	}

	/**
	 * Optional; when it is null the buttons still step through the list, but no one is told.
	 */
	public void setFootBrowerClickListener(FootBrowerClickListener listener) {
		browseClickListener = listener;
	}

	/**
	 * 浏览上一个/下一个足迹的点击事件
	 */
	public interface FootBrowerClickListener {
		/**
		 * Both methods receive the index after the step, not before it.
		 */
		public void lastPosition(int position);

		public void nextPosition(int position);
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}
}
