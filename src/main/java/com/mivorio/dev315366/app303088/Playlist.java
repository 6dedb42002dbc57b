package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracks of one screen with the current index and the shuffle and repeat modes. Built by
 * PlaylistBuilder or read back by PlaylistStore. Two playlists with the same id are the same
 * playlist, even after a reload.
 */
public final class Playlist implements Parcelable {

	public static final Parcelable.Creator<Playlist> CREATOR = new PlaylistCreator();

	private static final Object LOCK = new Object();

	String id;
	String name;
	String description;
	String owner;
	PlaylistSource source = PlaylistSource.AUTOMATIC;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	int currentIndex = -1;
	PlayerState playerState = PlayerState.Stopped;
	/** When the playlist was built or expanded (ms since the epoch). */
	long timestamp;
	/** Header properties the managers copy from one playlist to the next (image, type, ...). */
	Map<String, String> header = new HashMap<String, String>();
	List<AudioItem> items = new ArrayList<AudioItem>();
	/** Shuffled indices of one round, the track current when it was made first; null until needed. */
	private int[] order;

	Playlist() {
	}

	Playlist(Parcel source, byte unused) {
		id = source.readString();
		name = source.readString();
		description = source.readString();
		owner = source.readString();
		this.source = PlaylistSource.valueOf(source.readString());
		playlistMode = PlaylistMode.valueOf(source.readString());
		repeatMode = RepeatMode.valueOf(source.readString());
		currentIndex = source.readInt();
		playerState = PlayerState.valueOf(source.readString());
		timestamp = source.readLong();
		source.readMap(header, String.class.getClassLoader());
		source.readTypedList(items, AudioItem.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(owner);
		dest.writeString(source.name());
		dest.writeString(playlistMode.name());
		dest.writeString(repeatMode.name());
		dest.writeInt(currentIndex);
		dest.writeString(playerState.name());
		dest.writeLong(timestamp);
		dest.writeMap(header);
		dest.writeTypedList(items);
	}

	// =========================================================================

	/**
	 * True when one of the track types is "feed": such a playlist is expanded by the screen's
	 * playlist manager instead of being built on the UI thread.
	 */
	static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		for (String type : context.getResources().getStringArray(trackTypesResId)) {
			if (TrackType.parse(type) == TrackType.FEED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called before a new playlist is handed to the service; nothing needs doing.
	 */
	static void checkState() {
	}

	static Object getLock() {
		return LOCK;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The asset folder of the tracks: the part of the id before "/".
	 */
	public String getFolder() {
		int slash = id.indexOf('/');
		return slash < 0 ? "" : id.substring(0, slash);
	}

	public List<AudioItem> getTracks() {
		return items;
	}

	public int size() {
		return items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/** Another index starts a new shuffled round from it; the same index keeps the round. */
	public void setCurrentIndex(int index) {
		if (index != currentIndex) {
			order = null;
		}
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index >= 0 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSame(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track. At the end of the list (or of a shuffled round) ALL_TRACKS starts
	 * again; otherwise the index stays. ONE_TRACK keeps the track when it finished by itself.
	 */
	public void next(AdvanceMode mode) {
		if (items.isEmpty() || (repeatMode == RepeatMode.ONE_TRACK && mode == AdvanceMode.AUTOMATIC && currentIndex >= 0)) {
			return;
		}
		if (playlistMode == PlaylistMode.SHUFFLE) {
			int position = positionInOrder();
			if (position + 1 < order.length) {
				currentIndex = order[position + 1];
			} else if (repeatMode == RepeatMode.ALL_TRACKS) {
				currentIndex = -1;
				shuffle();
				currentIndex = order[0];
			}
		} else if (currentIndex + 1 < items.size()) {
			currentIndex++;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
		}
	}

	/**
	 * Moves to the previous track; at the start ALL_TRACKS goes on from the end.
	 */
	public void previous() {
		if (items.isEmpty()) {
			return;
		}
		if (playlistMode == PlaylistMode.SHUFFLE) {
			int position = positionInOrder();
			if (position > 0) {
				currentIndex = order[position - 1];
			} else if (repeatMode == RepeatMode.ALL_TRACKS) {
				currentIndex = order[order.length - 1];
			}
		} else if (currentIndex > 0) {
			currentIndex--;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = items.size() - 1;
		}
	}

	private int positionInOrder() {
		if (order == null || order.length != items.size()) {
			shuffle();
		}
		for (int i = 0; i < order.length; i++) {
			if (order[i] == currentIndex) {
				return i;
			}
		}
		return -1;
	}

	private void shuffle() {
		List<Integer> rest = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (i != currentIndex) {
				rest.add(i);
			}
		}
		Collections.shuffle(rest);
		order = new int[items.size()];
		int k = 0;
		if (isValidIndex(currentIndex)) {
			order[k++] = currentIndex;
		}
		for (int i : rest) {
			order[k++] = i;
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
		order = null;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state;
	}

	public boolean isSamePlaylist(Playlist other) {
		return other != null && id.equals(other.id);
	}

	public boolean isIdenticalTo(Playlist other) {
		return this == other;
	}

	// Header properties, copied by the playlist managers into the next playlist.

	public String getImage() {
		return header.get("image");
	}

	public String getType() {
		return header.get("type");
	}

	public String getOptions() {
		return header.get("options");
	}

	public String getSettings() {
		return header.get("settings");
	}

	public String getDate() {
		return header.get("date");
	}

	public String getCreator() {
		return header.get("creator");
	}

	public String getInfo() {
		return header.get("info");
	}

	public String getCategory() {
		return header.get("category");
	}

	public String getPlaybackOptions() {
		return header.get("playbackOptions");
	}

	public String getDisplayOptions() {
		return header.get("displayOptions");
	}

	public String getSortOrder() {
		return header.get("sortOrder");
	}
}
