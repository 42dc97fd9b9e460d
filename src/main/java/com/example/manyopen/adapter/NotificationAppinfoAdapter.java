/*
 * Lists apps, each with a switch that turns notifications for that package on or off, and keeps
 * the setting in SharedPrenceUtil keyed by package name. setlistAppInfos replaces the data,
 * getView binds the icon, the name and the stored switch state, and the switch listener writes
 * changes back.
 */
package com.example.manyopen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.manyopen.R;
import com.example.manyopen.common.AppInfo;
import com.example.manyopen.util.SharedPrenceUtil;

import java.util.List;

public class NotificationAppinfoAdapter extends BaseAdapter {
    private List<AppInfo> mListAppInfos;
    private Context mContext;

    public NotificationAppinfoAdapter(Context context) {
        mContext = context;
    }

    public void setlistAppInfos(List<AppInfo> listAppInfos) {
        mListAppInfos = listAppInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListAppInfos == null ? 0 : mListAppInfos.size();
    }

    @Override
    public AppInfo getItem(int position) {
        // Returns null for a null or empty list; any other out-of-range position still throws from
        // List.get.
        return(mListAppInfos == null || mListAppInfos.isEmpty()) ? null : mListAppInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.notification_list_item, null);

            holder.img = (ImageView)convertView.findViewById(R.id.app_icon);
            holder.title = (TextView)convertView.findViewById(R.id.app_titile);
            holder.switchInfo = (CheckBox)convertView.findViewById(R.id.app_switcher);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final AppInfo notificationAppBean = mListAppInfos.get(position);
        if (notificationAppBean.icon != null) {
            holder.img.setImageDrawable(notificationAppBean.icon);
        } else {
            // The icon is cleared because a recycled row would otherwise keep the previous app's
            // drawable.
            holder.img.setImageDrawable(null);
        }
        holder.title.setText(notificationAppBean.name);

        // The position is stored as the switch's id before the listener is attached and before
        // setChecked, so a change always maps to the row currently bound.
        holder.switchInfo.setId(position);
        holder.switchInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = buttonView.getId();
                if (pos >= 0 && pos < mListAppInfos.size()) {
                    AppInfo info = mListAppInfos.get(pos);
                    SharedPrenceUtil.setNotifyValueByName(info.packageName, isChecked);
                }
            }
        });

        // setChecked runs after the new listener is attached, so binding fires it whenever the
        // state changes, and it writes the stored value back unchanged.
        holder.switchInfo.setChecked(SharedPrenceUtil.getNotifyValueByName(notificationAppBean.packageName));
        return convertView;
    }

    static class ViewHolder {
        public ImageView img;
        public TextView title;
        public CheckBox switchInfo;
    }
}
