/*
 * Supplies the rows of an Android list of alarms, where each row is a StretchPanel whose content
 * view shows the alarm's localized name and formatted time. Rows are recycled through a ViewHolder
 * kept as the view tag, so panel setup runs only when a new row is inflated. setList replaces the
 * backing list without calling notifyDataSetChanged.
 */
package com.syrorio.power.en.adapter;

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
import com.syrorio.power.en.R;
import com.syrorio.power.en.StretchPanel;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {

	private Context context;

	public BluetoothLeService mBluetoothLeService;

	private List<Alarm> list;

	private LayoutInflater layoutInflater;



	public AlarmAdapter(List<Alarm> list, Context ctx) {
		this.list = list;
		this.context = ctx;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int pos) {
		// Out-of-range positions give null instead of throwing; with three alarms, pos 3 returns
		// null.
		return ((pos >= 0) && (pos < this.list.size())) ? this.list.get(pos) : null;
	}

	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0L;
	}

	private class ViewHolder {
		public StretchPanel panel;

		private ViewHolder() {
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		layoutInflater = LayoutInflater.from(context);
		ViewHolder holder;
		// A new row gets its content and stretch views built and attached once here; later calls
		// reuse them through the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.alarm_item, null);
			holder = new ViewHolder();

			holder.panel = ((StretchPanel) convertView.findViewById(R.id.stretchPanel1));

			View contentView = View.inflate(this.context, R.layout.view_content, null);

			View mStretchView = View.inflate(this.context, R.layout.view_stretch, null);

			holder.panel.setContentView(contentView);

			holder.panel.setStretchView(mStretchView);

			holder.panel.setHandleClikeEventOnThis(contentView);

			holder.panel.setStretchAnimationDuration(150);

			convertView.setTag(holder);
		} else {
			// The holder set when this row was first inflated still points at its panel, so only
			// the text below changes.
			holder = (ViewHolder) convertView.getTag();
		}

		// A position outside the list yields no row view at all.
		if ((position >= 0) && (position < this.list.size())) {
			Alarm alarm = this.list.get(position);	
			View contentView = holder.panel.getContentView();
			holder.panel.getStretchView();


			TextView alarm_name = (TextView) contentView.findViewById(R.id.alarm_name);
			TextView alarm_time = (TextView) contentView.findViewById(R.id.alarm_time);

			// convertView is used only to reach the resources for the name lookup.
			alarm_name.setText(getAlarmName(alarm.getAlarmType(), convertView));
			alarm_time.setText(CalendarUtils.formatDateTime(alarm.getAlarmTime()));

			return convertView;
		}
		return null;
	}


	public List<Alarm> getList() {
		return list;
	}

	public void setList(List<Alarm> list) {
		this.list = list;
	}

	/**
	 * Maps each of the thirteen alarm types to its string resource, and any other value to an
	 * empty string; a null type throws NullPointerException from the switch.
	 */
	public String getAlarmName(AlarmType type, View view){
		switch (type) {
		case alarm1:

			return view.getResources().getString(R.string.alarm1);

		case alarm2:
			return view.getResources().getString(R.string.alarm2);
		case alarm3:
			return view.getResources().getString(R.string.alarm3);
		case alarm4:
			return view.getResources().getString(R.string.alarm4);
		case alarm5:
			return view.getResources().getString(R.string.alarm5);
		case alarm6:
			return view.getResources().getString(R.string.alarm6);
		case alarm7:
			return view.getResources().getString(R.string.alarm7);
		case alarm8:
			return view.getResources().getString(R.string.alarm8);
		case alarm9:
			return view.getResources().getString(R.string.alarm9);
		case alarm10:
			return view.getResources().getString(R.string.alarm10);
		case alarm11:
			return view.getResources().getString(R.string.alarm11);
		case alarm12:
			return view.getResources().getString(R.string.alarm12);
		case alarm13:
			return view.getResources().getString(R.string.alarm13);
		default:
			break;
		}
		return "";
	}


}
