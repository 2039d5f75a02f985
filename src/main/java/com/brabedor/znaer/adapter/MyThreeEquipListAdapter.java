/*
 * Fills a grid of at most four tiles. With three devices or fewer each one gets a tile; with more
 * than three, the last three in the list are shown followed by a "more" tile. The constructor
 * copies those last three into mLastThreeList, and getCount, getItem and getView all switch
 * between that list and the full one on the same size > 3 test.
 */
package com.brabedor.znaer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 重载最新的三个关注的用户
 */
public class MyThreeEquipListAdapter extends BaseAdapter {
	private Context mcontext;

	private List<EquipInfo> allEquips;
	private ImageLoaderOperate loader = null;
	private boolean isShowName = false;
	
	// 获取最新的三个关注的用户
	private List<EquipInfo> mLastThreeList = new ArrayList<EquipInfo>();

	/**
	 * The elements are copied only here, so mLastThreeList reflects the list as it was passed in.
	 */
	public MyThreeEquipListAdapter(Context context, List<EquipInfo> musers,boolean isShowName) {
		mcontext = context;
		allEquips = musers;
		loader = ImageLoaderOperate.getInstance(context);
		this.isShowName = isShowName;
		
		int count = musers.size();
		if(count > 3) {
			// With five devices, i runs 2, 3, 4, keeping the list's order.
			for(int i = count - 3; i < count; i++) {
				mLastThreeList.add(musers.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		// More than three devices gives four tiles, three plus "more"; otherwise there is one tile
		// per device, so 2 devices give 2.
		return allEquips.size() > 3 ? 4 : allEquips.size();
	}

	@Override
	public EquipInfo getItem(int arg0) {
		// The fourth (more) tile holds no device.
		return allEquips.size() > 3 ? (arg0 < 3 ? mLastThreeList.get(arg0) : null) : allEquips.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.user_items, null);

			x.view().inject(holder, convertView);
			convertView.setTag(holder);
			holder.usericon.setCornerRadiusDimen(R.dimen.RoundImageView_HomeActivityUserIconDimen);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position 3 is the fourth tile, which getCount offers only when there are more than three
		// devices.
		if(position == 3){
			if(allEquips.size() > 3){
				// 当用户总数大于3时，显示“更多”图标，用以跳转到用户列表界面
				holder.usericon.setCornerRadiusDimen(R.dimen.RoundImageView_NoCornerRadiusDimen);
				// The more icon is drawn unscaled and centred, with square corners.
				holder.usericon.setScaleType(ImageView.ScaleType.CENTER);
				holder.usericon.setVisibility(View.VISIBLE);
				holder.usericon.setImageResource(R.drawable.more_equip);
			} else {
				// 用户总数不大于3时，不显示“更多”图标
				holder.usericon.setVisibility(View.GONE);
			}
		} else {
			// Positions 0 to 2 map onto the last three devices when there are more than three, and
			// directly onto the list otherwise.
			EquipInfo model = allEquips.size() > 3 ? mLastThreeList.get(position) : allEquips.get(position);
			// A recycled more tile gets the user icon's corners and scaling back.
			holder.usericon.setCornerRadiusDimen(R.dimen.RoundImageView_HomeActivityUserIconDimen);
			holder.usericon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			if (model != null && model.getEquipIcon() != null) {
				loader.loadImage("http://server.example/icon" + File.separator
						+ model.getEquipIcon(), holder.usericon);
			} else {
				holder.usericon.setImageResource(R.drawable.default_picture);
			}
			if(isShowName){
				holder.equipName.setVisibility(View.VISIBLE);
				holder.equipName.setText(model.getEquipName());
			}
		}

		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.usericon_item)
		RoundedImageView usericon;

		@ViewInject(R.id.equipName)
		TextView equipName;
	}
}
