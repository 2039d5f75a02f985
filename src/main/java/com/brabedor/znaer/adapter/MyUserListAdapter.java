/*
 * Shows the icon of every WamingInfo in the list in the user_items layout, recycling rows through
 * a ViewHolder kept in the view's tag. Icons load through the shared ImageLoaderOperate, and a
 * null record or null icon name shows the default picture.
 */
package com.brabedor.znaer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brabedor.znaer.model.WamingInfo;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 所有关注用户列表数据适配器
 */
public class MyUserListAdapter extends BaseAdapter {
	private Context mcontext;

	private List<WamingInfo> wamings;
	private ImageLoaderOperate loader = null;

	/**
	 * The given list is held by reference, so getCount follows its current size.
	 */
	public MyUserListAdapter(Context context, List<WamingInfo> musers) {
		mcontext = context;
		wamings = musers;
		loader = ImageLoaderOperate.getInstance(context);
	}

	@Override
	public int getCount() {
		return wamings.size();
	}

	@Override
	public Object getItem(int arg0) {
		return wamings.get(arg0);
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
			// This adapter uses the general corner radius dimension, set once when the row is
			// created.
			holder.usericon.setCornerRadiusDimen(R.dimen.RoundImageView_CornerRadiusDimen);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WamingInfo model = wamings.get(position);

		if (model != null && model.getEquipIcon() != null) {
			// The URL joins the server's icon path and the icon name with File.separator.
			loader.loadImage("http://server.example/icon" + File.separator
					+ model.getEquipIcon(), holder.usericon);
		} else {
			holder.usericon.setImageResource(R.drawable.default_picture);
		}

		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.usericon_item)
		RoundedImageView usericon;
	}
}
