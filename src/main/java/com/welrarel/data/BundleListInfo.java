/*
 * Parcelable value for one selectable bundle entry, made of an id, label, amount, tips message and
 * a selected flag. The Parcel constructor and CREATOR rebuild it from what writeToParcel wrote.
 */
package com.welrarel.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Read order in the Parcel constructor must match writeToParcel: id, label, selected as a byte,
 * amount, tipsMessage.
 */
public class BundleListInfo implements Parcelable {
	private String id;
	private String label;
	private boolean selected;
	private String amount;
	private String tipsMessage;

	public String getTipsMessage() {
		return tipsMessage;
	}

	public BundleListInfo(String id, String label, String amount, String tipsMessage) {
		this.id = id;
		this.label = label;
		this.amount = amount;
		this.tipsMessage = tipsMessage;
	}

	/**
	 * Copies all fields except selected, so the copy always starts unselected.
	 */
	public BundleListInfo(BundleListInfo source) {
		this(source.id, source.label, source.amount, source.tipsMessage);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	private BundleListInfo(Parcel in) {
		id = in.readString();
		label = in.readString();
		// Any non-zero byte reads as true, matching the 1/0 written in writeToParcel.
		selected = in.readByte() != 0;
		amount = in.readString();
		tipsMessage = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Android finds this static CREATOR field by name to rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public BundleListInfo createFromParcel(Parcel source) {
			return new BundleListInfo(source);
		}

		@Override
		public BundleListInfo[] newArray(int size) {
			return new BundleListInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(label);
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeString(amount);
		dest.writeString(tipsMessage);
	}
}
