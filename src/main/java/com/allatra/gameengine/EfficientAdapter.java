package com.allatra.gameengine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatra.android.net.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The online game list: one row a game with its name and summary. Rows are recycled and keep
 * their text views in a ViewHolder tag.
 */
public class EfficientAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<GameInfo> mList = new ArrayList<GameInfo>();

	public EfficientAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as passed, not copied.
	 */
	public void setList(List<GameInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_icon_text, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.text);
			holder.summary = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameInfo info = mList.get(position);
		holder.name.setText(info.name);
		holder.summary.setText(info.summary);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView summary;
	}
}
