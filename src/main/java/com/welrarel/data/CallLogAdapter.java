/*
 * ListView adapter for call log rows. addItems adds rows on the caller's thread, then a
 * low-priority thread loads photos of favorite contacts into photoCache as encoded strings keyed
 * by contact id and posts a refresh. getView binds each row and decodes a cached photo only while
 * the list is not scrolling. The scroll listener sets that flag and refreshes when scrolling
 * stops, so photos fill in. Checkbox state lives on each CallLogItem, so it survives view reuse.
 */
package com.welrarel.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Process;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrarel.simplecall.R;
import com.welrarel.utils.Methods;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class CallLogAdapter extends ArrayAdapter<CallLogItem> implements
		AbsListView.OnScrollListener {
	/**
	 * Shared between the loader thread and the UI thread; every access synchronizes on the map
	 * itself.
	 */
	SparseArray<String> photoCache;
	private boolean scrolling;
	private boolean showCheckboxes;
	
	/**
	 * The resource id only goes to the superclass; getView inflates its own layout.
	 */
	public CallLogAdapter(Context context, int textViewResourceId, ListView listView) {
		super(context, textViewResourceId);
		scrolling = false;
		this.context = context;
		photoCache = new SparseArray<String>();
		listView.setOnScrollListener(this);
	}

	public void setCheckboxesVisible(boolean checkboxesVisible) {
		showCheckboxes = checkboxesVisible;
	}

	@Override
	protected void finalize() throws Throwable {
		photoCache.clear();
		super.finalize();
	}

	/**
	 * Must run on a thread with a Looper, since the Handler binds to the calling thread's looper
	 * to post the refresh back. Every added item starts unchecked.
	 */
	public void addItems(final List<CallLogItem> items) {
		for (int i = 0; i < items.size(); i++) {
			CallLogItem item = items.get(i);
			item.setChecked(false);
			add(item);
		}

		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

				for (int i = 0; i < items.size(); i++) {
					CallLogItem item = items.get(i);
					ContactPhoto photo = Methods.loadContactDetails(
							item.getNumber(), context, false);

					// Only favorites are cached; every other contact keeps the default picture.
					if (photo.isFavorite()) {
						String photoAsString = Methods.encodeBitmap(photo.getPhoto());
						// getView reads the cache on the UI thread meanwhile.
						synchronized (photoCache) {
							photoCache.append(item.getContactId(), photoAsString);
						}
					}
				}

				handler.post(new Runnable() {
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	Context context;

	@Override
	public View getView(int position, View cachedView, ViewGroup parent) {
		final CallLogViewHolder holder;

		// Holder pattern: a row's views are looked up once at inflation and kept in its tag for
		// reuse.
		if (cachedView == null) {
			LayoutInflater li = LayoutInflater.from(context);
			cachedView = li.inflate(R.layout.call_log_list_item, null);

			holder = new CallLogViewHolder(this);
			holder.nameView = (TextView) cachedView.findViewById(R.id.name);
			holder.numberView = (TextView) cachedView.findViewById(R.id.number);
			holder.durationView = (TextView) cachedView
					.findViewById(R.id.duration);
			holder.dateView = (TextView) cachedView.findViewById(R.id.date);
			holder.typeView = (TextView) cachedView.findViewById(R.id.type);
			holder.photoView = (ImageView) cachedView.findViewById(R.id.img);
			holder.timerView = (TextView) cachedView.findViewById(R.id.timer);
			holder.checkBox = (CheckBox) cachedView.findViewById(R.id.check);
			holder.callTypeView = (ImageView) cachedView
					.findViewById(R.id.callType);

			cachedView.setTag(holder);
		} else {
			holder = (CallLogViewHolder) cachedView.getTag();
		}

		if (showCheckboxes) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		final CallLogItem item = getItem(position);

		holder.nameView.setText(item.getName());
		holder.nameView.setSelected(true);
		holder.numberView.setText(item.getNumber());
		// durationView shows the call's time of day, and timerView shows the length.
		holder.durationView.setText(formatTime(item.getDateTime()));
		holder.timerView.setText(formatDuration(item.getDuration()));
		holder.dateView.setText(formatDate(item.getDateTime()));
		holder.typeView.setText(formatNumberType(item.getNumberType()));

		holder.checkBox.setChecked(item.isChecked());
		// The listener is replaced on every bind, so a reused row writes to its current item only.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setChecked(holder.checkBox.isChecked());
			}
		});

		// Rejected and any other type fall through to the outgoing icon.
		if (item.getType() == CallLogItem.TYPE_INCOMING)
			holder.callTypeView.setBackgroundResource(R.drawable.in_ico);
		else if (item.getType() == CallLogItem.TYPE_OUTGOING)
			holder.callTypeView.setBackgroundResource(R.drawable.out_ico);
		else if (item.getType() == CallLogItem.TYPE_MISSED)
			holder.callTypeView.setBackgroundResource(R.drawable.miss_in_ico);
		else
			holder.callTypeView.setBackgroundResource(R.drawable.out_ico);

		// While scrolling, the default picture is shown so no bitmap is decoded. A decode failure
		// is swallowed and leaves the view as it was.
		if (!scrolling) {
			try {
				String photoAsString;
				synchronized (photoCache) {
					photoAsString = photoCache.get(item.getContactId());
				}
				Bitmap photo = null;

				if (photoAsString == null) {
					holder.photoView.setImageBitmap(BitmapFactory
							.decodeResource(context.getResources(),
									R.drawable.default_contact));
				} else {
					photo = Methods.decodeBitmap(photoAsString);
					holder.photoView.setImageBitmap(photo);
				}
			} catch (Exception err) {
			}
		} else {
			holder.photoView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_contact));
		}

		return cachedView;
	}

	/**
	 * Takes epoch milliseconds as a string. Null or unparsable input yields an empty string;
	 * formatDate below behaves the same.
	 */
	private CharSequence formatTime(String timestamp) {
		DateFormat df = DateFormat.getTimeInstance();
		String result = "";
		try {
			result = df.format(new Date(Long.parseLong(timestamp)));
		} catch (Exception err) {
		}

		return result;
	}

	/**
	 * Unparsable input keeps type -1, giving "Other". For example "2" gives "Mobile" and "5" gives
	 * "Other".
	 */
	private CharSequence formatNumberType(String numberType) {
		int type = -1;
		String result = "Other";

		try {
			type = Integer.parseInt(numberType);
		} catch (Exception err) {
		}

		if (type == 1) {
			result = "Home";
		} else if (type == 2) {
			result = "Mobile";
		} else if (type == 3) {
			result = "Work";
		} else if (type == 6) {
			result = "Pager";
		} else if (type == 17) {
			result = "Work Mobile";
		} else if (type == 18) {
			result = "Work Pager";
		}

		return result;
	}

	private CharSequence formatDate(String timestamp) {
		DateFormat df = DateFormat.getDateInstance();
		String result = "";
		try {
			result = df.format(new Date(Long.parseLong(timestamp)));
		} catch (Exception err) {
		}

		return result;
	}

	/**
	 * Input must be numeric milliseconds, because a parse failure is not caught. For example
	 * "3725000" is 3725 s, giving hour 1, minute 2, second 5 and "01 hrs 02 mins 05 secs". Zero
	 * hours or minutes are omitted, and zero seconds prints "0 secs".
	 */
	private CharSequence formatDuration(String duration) {
		String result = "";
		long hour = 0;
		long minute = 0;
		long second = 0;

		long delta = (long) (Long.parseLong(duration) / 1000d);

		DecimalFormat twoDigit = new DecimalFormat("00");

		hour = delta / 3600;
		minute = (delta - (hour) * 60 * 60) / 60;
		second = delta % 60;

		if (hour > 0) {
			result += twoDigit.format(hour);
			result += " hrs ";
		}

		if (minute > 0) {
			result += twoDigit.format(minute);
			result += " mins ";
		}

		if (second == 0)
			result += "0 secs";
		else
			result += twoDigit.format(second) + " secs";

		return result;
	}

	/**
	 * Each item is removed and reinserted at its own index, so the order is kept. A single refresh
	 * follows the loop.
	 */
	public void setAllChecked(boolean checked) {
		for (int i = 0; i < getCount(); i++) {
			CallLogItem item = getItem(i);
			item.setChecked(checked);
			this.remove(item);
			this.insert(item, i);
		}

		notifyDataSetChanged();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * Fling and touch scroll suppress photo decoding; going idle clears the flag and rebinds the
	 * visible rows to show photos.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			scrolling = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrolling = false;
			notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrolling = true;
			break;
		default:
			break;
		}
		
	}
}
