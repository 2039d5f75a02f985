/*
 * Binds a list of FootMark records to foot_item rows, grouped under section headers. getView
 * reuses rows through a ViewHolder kept in the view's tag and fills the position, address and time
 * fields. It then asks updateTitle whether the row opens a new section by comparing it with the
 * previous record in the same list. The location-source label is chosen from the record's data
 * type code.
 */
package com.brabedor.znaer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabedor.znaer.model.FootMark;
import com.brabedor.znaerpub.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FootMarkAdapter extends BaseAdapter {
    private List<FootMark> marks = null;
    private Context con = null;
    
    public FootMarkAdapter(Context con, List<FootMark> marks) {
        this.con = con;
        this.marks = marks;
    }

    public int getCount() {
        return marks.size();
    }

    public Object getItem(int arg0) {
        return marks.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	
        // Only a fresh row is inflated and injected; a recycled row brings its holder back from
        // the tag.
        if (convertView == null) {
        	holder = new ViewHolder();
            LayoutInflater ft = LayoutInflater.from(con);
            convertView = ft.inflate(R.layout.foot_item,
                    null);
            
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        FootMark model = marks.get(position);
        if (model != null) {
            // Null fields become empty strings, so a recycled row never keeps the previous
            // record's values.
            holder.address.setHint(model.getAddress() != null ? model.getAddress() : "");
            holder.position.setText(model.getPosition() != null ? model.getPosition() : "");
            holder.endTime.setHint(model.getEndTime() != null ? model.getEndTime() : "");
            holder.startTime.setHint(model.getStartTime() != null ? model.getStartTime() :"");
            
            updateTitle(position, holder, model);
        }
        
        // The label is cleared first, so a recycled row shows nothing when the code is null or
        // unknown.
        holder.foot_type.setText("");
        if (model.getDataType() != null) {
			// Codes "c" and "w" both map to the mixed label, "g" to GPS and "b" to phone location.
			if (model.getDataType().equals("c") || model.getDataType().equals("w")) {
				holder.foot_type.setText("(混合定位)");
			} else if (model.getDataType().equals("g")) {
				holder.foot_type.setText("(GPS定位)");
			} else if (model.getDataType().equals("b")) {
				holder.foot_type.setText("(手机定位)");
			}
		}

        return convertView;
    }
    
    /**
     * The header shows on the first row and on any row whose section differs from the row before
     * it; for sections A, A, B it is visible at positions 0 and 2 and hidden at 1.
     */
    private void updateTitle(int position, ViewHolder holder, FootMark foot) {
    	if((position-1) >= 0) {
			String lastSection = marks.get(position-1).getSection();
			if(lastSection.equals(foot.getSection())) {
				holder.mfootLayout.setVisibility(View.GONE);
			}else {
				holder.mfootLayout.setVisibility(View.VISIBLE);
				holder.mfoot_date.setText(foot.getSection());
			}
		} else {
			holder.mfootLayout.setVisibility(View.VISIBLE);
			holder.mfoot_date.setText(foot.getSection());
		}
    }
    
    private class ViewHolder {
    	@ViewInject(R.id.mfoot_date_layout)
        RelativeLayout mfootLayout;
    	@ViewInject(R.id.mfoot_date)
		TextView mfoot_date;
    	@ViewInject(R.id.icon_footprint)
        ImageView icon_footprint;
    	@ViewInject(R.id.foot_position)
        TextView position;
    	@ViewInject(R.id.foot_address)
        TextView address;
    	@ViewInject(R.id.foot_mark_startTime)
        TextView startTime;
    	@ViewInject(R.id.foot_mark_endTime)
        TextView endTime;
    	@ViewInject(R.id.foot_type)
        TextView foot_type;
    }
}
