/*
 * Shows every EquipInfo in the list as a rounded icon from user_items, with the name shown only
 * when the adapter was built with isShowName. Rows are recycled through a ViewHolder kept in the
 * view's tag, and icons load through the shared ImageLoaderOperate instance.
 */
package com.brabedor.znaer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyEquipListAdapter extends BaseAdapter {
	private Context mcontext;

	private List<EquipInfo> allEquips;
	private ImageLoaderOperate loader = null;
	private boolean isShowName = false;

	/**
	 * The caller's list is held by reference, so getCount follows its current size.
	 */
	public MyEquipListAdapter(Context context, List<EquipInfo> musers,boolean isShowName) {
		mcontext = context;
		allEquips = musers;
		loader = ImageLoaderOperate.getInstance(context);
		this.isShowName = isShowName;
	}

	@Override
	public int getCount() {
		return allEquips.size();
	}

	@Override
	public EquipInfo getItem(int arg0) {
		return allEquips.get(arg0);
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
			// The corner radius is set once, when the row is created, and stays when the row is
			// reused.
			holder.usericon.setCornerRadiusDimen(R.dimen.RoundImageView_HomeActivityUserIconDimen);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EquipInfo model = allEquips.get(position);

		// The icon URL joins the server's icon path and the icon name with File.separator; a null
		// record or null icon falls back to the default picture.
		if (model != null && model.getEquipIcon() != null) {
			loader.loadImage("http://server.example/icon" + File.separator
					+ model.getEquipIcon(), holder.usericon);
		} else {
			holder.usericon.setImageResource(R.drawable.default_picture);
		}
		// When isShowName is false, the name view's visibility is left as the layout defines it.
		if(isShowName){
			holder.equipName.setVisibility(View.VISIBLE);
			holder.equipName.setText(model.getEquipName());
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
