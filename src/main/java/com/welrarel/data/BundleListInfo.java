package com.welrarel.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Read order in the Parcel constructor must match writeToParcel: id, label, selected as a byte,
 * path, url.
 */
public class BundleListInfo implements Parcelable {
	private String id;
	private String label;
	private boolean selected;
	private String path;
	private String url;

	public String getUrl() {
		return url;
	}

	public BundleListInfo(String id, String label, String path, String url) {
		this.id = id;
		this.label = label;
		this.path = path;
		this.url = url;
	}

	/**
	 * The selected flag is not copied, so a copy starts unselected.
	 */
	public BundleListInfo(BundleListInfo source) {
		this(source.id, source.label, source.path, source.url);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Field order must stay identical to writeToParcel.
	 */
	private BundleListInfo(Parcel in) {
		id = in.readString();
		label = in.readString();
		selected = in.readByte() != 0;
		path = in.readString();
		url = in.readString();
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
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(label);
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeString(path);
		dest.writeString(url);
	}
}
