package com.mivorio.dev315366.app303088;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is a file name inside the playlist's asset folder for an
 * asset, otherwise a URL.
 */
public final class AudioItem implements Parcelable, PlaylistEntry {

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	final String uri;
	final String title;
	final String description;
	final TrackType type;
	String artist = "";
	String album = "";
	String year = "";

	AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/**
	 * The one shared placeholder for "no item", compared by reference.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Two items are the same track when their uris are equal; null only matches null.
	 */
	public static boolean isSame(AudioItem a, AudioItem b) {
		return a == b || (a != null && b != null && a.uri.equals(b.uri));
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getFileName() {
		return uri.substring(uri.lastIndexOf('/') + 1);
	}

	public TrackType getSource() {
		return type;
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/**
	 * A remote file may be downloaded into the cache; a live stream may not.
	 */
	public boolean isDownloadable() {
		return type == TrackType.FILE;
	}

	/**
	 * The uri is a URL worth showing and sharing (streams and remote files, not assets).
	 */
	public boolean showsUri() {
		return type == TrackType.STREAM || type == TrackType.FILE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(type.name());
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel source) {
			AudioItem item = new AudioItem(source.readString(), source.readString(), source.readString(),
					TrackType.valueOf(source.readString()));
			item.artist = source.readString();
			item.album = source.readString();
			item.year = source.readString();
			return item;
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
