/*
 * Unit tests for Playlist navigation and parceling, run under Robolectric so that
 * android.os.Parcel works. Each test builds a three-track playlist with threeTracks and sets a
 * repeat or playlist mode and a current index. It then calls next or previous, or writes and reads
 * a parcel, and checks the resulting index and state.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * The file, title and description arrays are the same three names, so index 2 resolves to the
	 * URI "c.wav". The repeat mode is set after build, so each caller chooses it.
	 */
	private static Playlist threeTracks(RepeatMode repeat) {
		String[] files = { "a.wav", "b.wav", "c.wav" };
		String[] types = { "asset", "asset", "asset" };
		Playlist playlist = new PlaylistBuilder("Radio43576/radio_playlist_303088_315366_43576", "Radio43576")
				.addTracks(files, files, files, types).build();
		playlist.setRepeatMode(repeat);
		return playlist;
	}

	@Test
	public void nextAndPreviousAtTheEndsFollowTheRepeatMode() {
		// With OFF, next from the last track and previous from the first do not move: 2 stays 2
		// and 0 stays 0.
		Playlist off = threeTracks(RepeatMode.OFF);
		off.setCurrentIndex(2);
		off.next(AdvanceMode.MANUAL);
		assertEquals(2, off.getCurrentIndex());
		off.setCurrentIndex(0);
		off.previous();
		assertEquals(0, off.getCurrentIndex());

		// ALL_TRACKS wraps both ways: next from 2 gives 0, then previous from 0 gives 2.
		Playlist all = threeTracks(RepeatMode.ALL_TRACKS);
		all.setCurrentIndex(2);
		all.next(AdvanceMode.AUTOMATIC);
		assertEquals(0, all.getCurrentIndex());
		all.previous();
		assertEquals(2, all.getCurrentIndex());

		// ONE_TRACK holds index 1 only on an automatic advance. Manual advances still leave the
		// track, and the test checks only where two of them end, at index 2.
		Playlist one = threeTracks(RepeatMode.ONE_TRACK);
		one.setCurrentIndex(1);
		one.next(AdvanceMode.AUTOMATIC);
		assertEquals(1, one.getCurrentIndex());
		one.next(AdvanceMode.MANUAL);
		one.next(AdvanceMode.MANUAL);
		assertEquals(2, one.getCurrentIndex());
	}

	@Test
	public void shuffleVisitsEveryTrackOnceARound() {
		// Shuffle with repeat OFF, starting at 1. Two automatic advances must reach both other
		// tracks, so the set ends with 3 distinct indexes.
		Playlist playlist = threeTracks(RepeatMode.OFF);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		playlist.setCurrentIndex(1);
		Set<Integer> seen = new HashSet<Integer>();
		seen.add(1);
		playlist.next(AdvanceMode.AUTOMATIC);
		seen.add(playlist.getCurrentIndex());
		playlist.next(AdvanceMode.AUTOMATIC);
		seen.add(playlist.getCurrentIndex());
		assertEquals(3, seen.size());
		// With every track played and repeat off, a further automatic advance keeps the last
		// index.
		int last = playlist.getCurrentIndex();
		playlist.next(AdvanceMode.AUTOMATIC);
		assertEquals(last, playlist.getCurrentIndex());
	}

	@Test
	public void parcelRoundTripKeepsTracksAndState() {
		Playlist playlist = threeTracks(RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(1);
		playlist.setPlayerState(PlayerState.Paused);
		Parcel parcel = Parcel.obtain();
		playlist.writeToParcel(parcel, 0);
		// Rewinds the parcel so that CREATOR reads from the start what writeToParcel just wrote;
		// otherwise reading would begin past the written data.
		parcel.setDataPosition(0);
		Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
		assertEquals(true, copy.isSamePlaylist(playlist));
		assertEquals("c.wav", copy.getItemUri(2));
		assertEquals(1, copy.getCurrentIndex());
		assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
		assertEquals(PlayerState.Paused, copy.getPlayerState());
	}
}
