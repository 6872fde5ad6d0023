/*
 * Feeds a list of Alarm records to a list view, one row per alarm, showing the alarm's type as a
 * name from string resources and its time formatted by CalendarUtils. Each row is a StretchPanel
 * holding a content view and a stretch view. getView builds the panel once for a new row and keeps
 * it in a ViewHolder on the view's tag, so a recycled row only has its text reset. The list is
 * held by reference and can be swapped with setList.
 */
package com.syrorio.power.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbevan.comm.meta.AlarmType;
import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.utils.CalendarUtils;
import com.welbevan.comm.vo.Alarm;
import com.syrorio.power.en.StretchPanel;
import com.syrorio.power.en.R;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {
    private Context context;
    private List<Alarm> list;
    private LayoutInflater layoutInflater;
    public BluetoothLeService mBluetoothLeService;
    public AlarmAdapter(List<Alarm> list, Context context) {
    	this.list = list;
    	this.context = context;
    }
    
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Guards both ends, so an out-of-range position gives null instead of throwing.
		return  (position <0 || position >= list.size())? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}
	
	private class ViewHolder {
		StretchPanel panel;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		layoutInflater = LayoutInflater.from(context);
    	// Only a fresh row pays for inflating the row layout and the two panel layouts and for
    	// setting up the panel; a recycled row reuses the panel found through its tag.
    	if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.alarm_item, null);
            
            holder = new ViewHolder();
            holder.panel = (StretchPanel)convertView.findViewById(R.id.stretchPanel1);
            View contentView = View.inflate(context, R.layout.view_content, null);
            View stretchView = View.inflate(context, R.layout.view_stretch, null);
            holder.panel.setContentView(contentView);
            holder.panel.setStretchView(stretchView);
            holder.panel.setHandleClikeEventOnThis(contentView);
            holder.panel.setStretchAnimationDuration(150);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
    	// A position outside the list returns a null view rather than a row.
    	if (position >= 0 && position < list.size()) {
            Alarm alarm = list.get(position);
        	View contentView = holder.panel.getContentView();
        	holder.panel.getStretchView();
    		// 报警类型
        	TextView name = (TextView) contentView.findViewById(R.id.alarm_name);
        	// 报警时间
        	TextView time = (TextView) contentView.findViewById(R.id.alarm_time);
        	// The name is looked up through the row view's resources.
        	name.setText(getAlarmName(alarm.getAlarmType(),convertView));
        	time.setText(CalendarUtils.formatDateTime(alarm.getAlarmTime()));
		} else {
			convertView = null;
		}
        return convertView;
	}
	
	public List<Alarm> getList() {
		return list;
	}
	/**
	 * Replaces the held list only. getCount and getView see it on their next call, and nothing
	 * here tells the list view to refresh.
	 */
	public void setList(List<Alarm> list) {
		this.list = list;
	}
	
	/**
	 * Maps each of the thirteen AlarmType constants handled here to its string resource. A
	 * constant not listed leaves the empty default, and a null type throws NullPointerException at
	 * the switch.
	 */
	public String getAlarmName(AlarmType alarmType,View convertView) {
		String value = "";
		switch (alarmType) {
		case alarm1:
			value = convertView.getResources().getString(R.string.alarm1);
			break;
		case alarm2:
			value = convertView.getResources().getString(R.string.alarm2);
			break;
		case alarm3:
			value = convertView.getResources().getString(R.string.alarm3);
			break;
		case alarm4:
			value = convertView.getResources().getString(R.string.alarm4);
			break;
		case alarm5:
			value = convertView.getResources().getString(R.string.alarm5);
			break;
		case alarm6:
			value = convertView.getResources().getString(R.string.alarm6);
			break;
		case alarm7:
			value = convertView.getResources().getString(R.string.alarm7);
			break;
		case alarm8:
			value = convertView.getResources().getString(R.string.alarm8);
			break;
		case alarm9:
			value = convertView.getResources().getString(R.string.alarm9);
			break;
		case alarm10:
			value = convertView.getResources().getString(R.string.alarm10);
			break;
		case alarm11:
			value = convertView.getResources().getString(R.string.alarm11);
			break;
		case alarm12:
			value = convertView.getResources().getString(R.string.alarm12);
			break;
		case alarm13:
			value = convertView.getResources().getString(R.string.alarm13);
			break;
		}
		return value;
	}
}
