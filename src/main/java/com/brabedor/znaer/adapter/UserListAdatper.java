/*
 * Lists EquipInfo devices with a name, an icon and a checkbox so the user can pick devices for the
 * warning setting. mChecked holds one flag per list position: init seeds it from the
 * already-selected WamingInfo entries, checkbox clicks update it, and getView restores each
 * recycled row's checkbox from it. getSelectedList turns the checked devices back into new
 * WamingInfo objects.
 */
package com.brabedor.znaer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.WamingInfo;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置紧急预警设备列表数据适配器
 */
public class UserListAdatper extends BaseAdapter {
	static class ViewHolder {
		@ViewInject(R.id.iv_head)
		RoundedImageView ivHead;
		@ViewInject(R.id.tv_name)
		TextView         tvName;
		/**
		 * The checkbox id comes from the com.caldroid R class, not the app's own.
		 */
		@ViewInject(com.caldroid.R.id.checkbox)
		CheckBox         checkBox;
	}

	private Context                context;
	private List<EquipInfo>        list;
	private List<Boolean>          mChecked    = new ArrayList<Boolean>();	//存放列表选中状态
	private ImageLoaderOperate imageLoader = null;//图片加载

	public UserListAdatper(List<WamingInfo> selectedList,Context context, List<EquipInfo> list) {
		super();
		// list must be assigned before init, which walks it to seed mChecked.
		this.context = context;
		this.list = list;
		init(selectedList);//初始化list选中状态
		imageLoader = ImageLoaderOperate.getInstance(context);//初始化图片加载
	}
	
/**
 * 将传入的已选列表中的id和设备id进行相等验证，如果相等则将选中状态置为true，
 *    否则，将选中状态初始为false，存入选中状态列表中
 * @param selectedList 已选列表
 */
	private void init(List<WamingInfo> selectedList) {
		for (int i = 0; i < list.size(); i++) {
			if(selectedList !=null && selectedList.size()>0){
				int j;
				for(j=0; j < selectedList.size(); j++){
					if (list.get(i).getEquipId().equals(selectedList.get(j).getEquipId())) {
						mChecked.add(i, true);
						break;
					}
					mChecked.add(i, false);
				}
			}else{
				// With a null or empty selection, every device starts unchecked.
				mChecked.add(i, false);
			}
			
		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_list_item, null);
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
			holder.ivHead.setCornerRadiusDimen(R.dimen.RoundImageView_CornerRadiusDimen);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		EquipInfo sh = list.get(position);
		holder.tvName.setText(sh.getEquipName());
		// The listener is replaced on each bind, so a reused checkbox writes to the position it
		// now shows.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CheckBox cb = (CheckBox) arg0;
				mChecked.set(position, cb.isChecked());	//重置勾选项
			}
		});
		imageLoader.loadImage("http://server.example/icon" + File.separator
				+ sh.getEquipIcon(),holder.ivHead );
		// setChecked does not fire an OnClickListener, so restoring the state here leaves mChecked
		// unchanged.
		holder.checkBox.setChecked(mChecked.get(position));
		return convertView;
	}
	
	/**
	 * 将存入智能预警的选中用户信息贴在设置框中
	 * @return
	 */
	public List<WamingInfo> getSelectedList(){
		// Walks the list in order and creates a fresh WamingInfo for each checked device, copying
		// its id, icon, gender and name.
		List<WamingInfo> resultList = new ArrayList<WamingInfo>();
		for(int i=0;i<list.size();i++){
			if(mChecked.get(i)){
				WamingInfo info = new WamingInfo();
				info.setEquipId(list.get(i).getEquipId());
				info.setEquipIcon(list.get(i).getEquipIcon());
				info.setGender(list.get(i).getGender());
				info.setEquipName(list.get(i).getEquipName());
				// The memo is copied only when it is neither null nor empty; otherwise the new
				// object keeps its default.
				if(list.get(i).getMemo()!=null&&!list.get(i).getMemo().equals("")){
					info.setMemo(list.get(i).getMemo());
				}
				resultList.add(info);
			}
		}
		return resultList;
	}

}
