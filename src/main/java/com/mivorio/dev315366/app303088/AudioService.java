package com.mivorio.dev315366.app303088;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist the screens hand over, driven by the intents of its
 * get...Action() strings, and broadcasts its state, position, now-playing text and errors.
 * SoundboardService extends it with its own action strings.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MetadataListener {
	private static final String ACTION = "com.mivorio.dev315366.app303088.audio.action.";
	private static final String BROADCAST = "com.mivorio.dev315366.app303088.broadcast.";
	private static final String EXTRA = "com.mivorio.dev315366.app303088.extra.";
	PlayerState playerState = PlayerState.Stopped;
	PlayerController player;
	FocusState focusState = FocusState.NoFocus;
	AudioFocusHelper audioFocusHelper;
	private Playlist playlist;
	/** The playlist item being played; null when stopped or when the source came with the URL action. */
	private AudioItem currentItem;
	private String source = "";
	private String nowPlayingText = "";
	private boolean autoPlay;
	private StreamMetadataTask metadataTask;

	@Override
	public void onCreate() {
		super.onCreate();
		this.player = new PlayerController();
		this.player.setOnPreparedListener(this);
		this.player.setOnCompletionListener(this);
		this.player.setOnErrorListener(this);
		this.audioFocusHelper = new AudioFocusHelper(this);
	}

	@Override
	public void onDestroy() {
		stop();
		this.player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new SoundboardBinder<AudioService>(this);
	}

	/**
	 * START only creates the service; NEXT and SKIP both go to the next track.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				onPlayRequested(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getNextAction().equals(action) || getSkipAction().equals(action)) {
				skip();
			} else if (getPreviousAction().equals(action)) {
				previous();
			} else if (getRewindAction().equals(action)) {
				rewind();
			} else if ((ACTION + "URL").equals(action)) {
				handleUrl(intent);
			} else if ((ACTION + "PAUSE_IF_PLAYING").equals(action)) {
				pauseIfPlaying();
			} else if ((ACTION + "PLAY_IF_PAUSED").equals(action)) {
				playIfPaused(intent);
			}
		}
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public String getSkipAction() {
		return ACTION + "SKIP";
	}

	public String getRewindAction() {
		return ACTION + "REWIND";
	}

	/** The player type sent with STATE_CHANGED for a playlist track (the screens bind with 3). */
	int getSourceKind() {
		return 3;
	}

	/** The player type sent with STATE_CHANGED for a source given by the URL action. */
	int getAltSourceKind() {
		return 3;
	}

	protected void onSourceSet(String source) {
	}

	protected void onSourceSetAt(String source, long position) {
	}

	protected void onPlaybackReset() {
	}

	protected void onPlaybackStart() {
	}

	protected void onPlaybackPause() {
	}

	protected void onPlaybackStop() {
	}

	public Playlist getPlaylist() {
		return this.playlist;
	}

	/**
	 * Takes the screen's playlist; playback starts only with the PLAY intent.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Points the playlist's current index at the track being played, when the playlist holds it.
	 * Never starts playback.
	 */
	public void refreshPlaylist() {
		if (this.playlist != null && this.currentItem != null && this.playlist.indexOf(this.currentItem) >= 0) {
			this.playlist.setCurrentIndex(this.playlist.indexOf(this.currentItem));
		}
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return this.playlist != null ? this.playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public AudioItem getCurrentItem() {
		return this.currentItem;
	}

	public String getNowPlayingText() {
		return this.nowPlayingText;
	}

	/** -1 when nothing is playing or paused. */
	public int getPosition() {
		return isPlaying() || isPaused() ? this.player.getCurrentPosition() : -1;
	}

	/** The prepared track's length in ms (0 while none is prepared). */
	public int getDuration() {
		return this.player.getDuration();
	}

	public PlayerState getState() {
		return this.playerState;
	}

	public boolean isPlaying() {
		return this.playerState == PlayerState.Playing;
	}

	public boolean isPaused() {
		return this.playerState == PlayerState.Paused;
	}

	/** A track is loaded (anything but Stopped). */
	public boolean isActive() {
		return this.playerState != PlayerState.Stopped;
	}

	/** Nothing is loaded (Stopped). */
	public boolean isIdle() {
		return this.playerState == PlayerState.Stopped;
	}

	/** The loaded playlist track is played from its URL, not from the assets. */
	public boolean isStreaming() {
		return isActive() && this.currentItem != null && !this.currentItem.isAsset();
	}

	/**
	 * Plays the TRACK_INDEX track (-1: the first); the track already playing, or paused, just goes on playing.
	 */
	void onPlayRequested(Intent intent) {
		int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", 0);
		if (index < 0 && this.playlist != null) {
			// no track chosen yet (a screen's fresh playlist): the first one in the playlist's order
			this.playlist.next(AdvanceMode.MANUAL);
			index = this.playlist.getCurrentIndex();
		}
		if (isActive() && this.playlist != null && this.currentItem != null && AudioItem.isSame(this.playlist.getItem(index), this.currentItem)) {
			if (this.playerState == PlayerState.Paused) {
				resume();
			}
			return;
		}
		playTrack(index);
	}

	private void playTrack(int index) {
		AudioItem item = this.playlist != null ? this.playlist.getItem(index) : null;
		if (item == null) {
			stop();
			sendError(getString(R.string.no_track));
			return;
		}
		this.playlist.setCurrentIndex(index);
		this.currentItem = item;
		setSource(item.getUri(), item.getTitle(), item.isAsset() ? this.playlist.getFolder() + "/" + item.getUri() : null, item.getSource().isLiveStream());
	}

	/**
	 * Prepares uri (or the asset at assetPath); a stream's now-playing text then comes from its
	 * StreamTitle.
	 */
	private void setSource(String uri, String title, String assetPath, boolean stream) {
		cancelMetadataTask();
		this.player.reset();
		onPlaybackReset();
		try {
			if (assetPath != null) {
				AssetFileDescriptor fd = getAssets().openFd(assetPath);
				this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				this.player.setDataSource(uri);
			}
		} catch (IOException | IllegalArgumentException e) {
			stop();
			sendError(getString(R.string.unable_to_play, title));
			return;
		}
		this.source = uri;
		onSourceSet(uri);
		setNowPlayingText(title);
		if (stream) {
			this.metadataTask = new StreamMetadataTask(this, 10000);
			this.metadataTask.execute(uri);
		}
		this.player.prepareAsync();
		setPlayerState(PlayerState.Preparing);
		broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		resume();
	}

	private void resume() {
		setPlayerState(PlayerState.Playing);
		setNotificationText(getNowPlayingText());
		startPlaying();
	}

	void startPlaying() {
		onFocusGained();
		this.player.start();
		onPlaybackStart();
	}

	void onFocusGained() {
		if (this.audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			this.focusState = FocusState.Focused;
		}
	}

	/**
	 * Pauses while playing; with toggle a paused track plays on.
	 */
	void pause(boolean toggle) {
		if (this.playerState == PlayerState.Playing) {
			this.player.pause();
			onPlaybackPause();
			stopForeground(true);
			setPlayerState(PlayerState.Paused);
			sendPosition(getPosition());
		} else if (toggle && this.playerState == PlayerState.Paused) {
			resume();
		}
	}

	void pauseIfPlaying() {
		pause(false);
	}

	/**
	 * Plays on when the AUDIO_ITEM paused for an ad is still the paused track.
	 */
	void playIfPaused(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA + "AUDIO_ITEM");
		if (this.playerState == PlayerState.Paused && AudioItem.isSame(item, this.currentItem)) {
			resume();
		}
	}

	void stop() {
		cancelMetadataTask();
		if (this.player.isActionAllowed(PlayerAction.STOP)) {
			this.player.stop();
		} else {
			this.player.reset();
		}
		this.currentItem = null;
		this.nowPlayingText = "";
		onPlaybackStop();
		this.audioFocusHelper.abandonFocus();
		this.focusState = FocusState.NoFocus;
		stopForeground(true);
		if (this.playerState != PlayerState.Stopped) {
			setPlayerState(PlayerState.Stopped);
		}
	}

	/** The next track of the playlist (NEXT and SKIP). */
	void skip() {
		if (this.playlist != null) {
			int index = this.playlist.getCurrentIndex();
			this.playlist.next(AdvanceMode.MANUAL);
			playMoved(index, false);
		}
	}

	private void previous() {
		if (this.playlist != null) {
			int index = this.playlist.getCurrentIndex();
			this.playlist.previous();
			playMoved(index, false);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (this.playlist != null && this.currentItem != null) {
			int index = this.playlist.getCurrentIndex();
			this.playlist.next(AdvanceMode.AUTOMATIC);
			playMoved(index, true);
		} else {
			stop();
		}
	}

	/**
	 * Plays the playlist's new current track. An unchanged index means the end of the playlist,
	 * unless the repeat mode wraps (ALL_TRACKS) or repeats the completed track (ONE_TRACK); a
	 * completed track then stops.
	 */
	private void playMoved(int index, boolean completed) {
		RepeatMode repeatMode = this.playlist.getRepeatMode();
		if (this.playlist.getCurrentIndex() != index || repeatMode == RepeatMode.ALL_TRACKS || completed && repeatMode == RepeatMode.ONE_TRACK) {
			playTrack(this.playlist.getCurrentIndex());
		} else if (completed) {
			stop();
		}
	}

	/** Back to the start of the current track. */
	void rewind() {
		if (this.player.isActionAllowed(PlayerAction.SEEK_TO)) {
			this.player.seekTo(0);
		}
		onSourceSetAt(this.source, 0);
		sendPosition(0);
	}

	/**
	 * Plays the URL in the intent's data, outside the playlist.
	 */
	void handleUrl(Intent intent) {
		this.currentItem = null;
		setSource(intent.getDataString(), intent.getDataString(), null, false);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		String title = getNowPlayingText();
		stop();
		sendError(getString(R.string.unable_to_play, title));
		return true;
	}

	/**
	 * The stream's StreamTitle becomes the now-playing text.
	 */
	@Override
	public void onMetadata(String songTitle, String streamName) {
		if (songTitle.length() > 0 && isActive()) {
			setNowPlayingText(songTitle);
			if (isPlaying()) {
				setNotificationText(songTitle);
			}
		}
	}

	private void cancelMetadataTask() {
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
	}

	void setPlayerState(PlayerState state) {
		this.playerState = state;
		Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", state.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", this.currentItem != null ? getSourceKind() : getAltSourceKind());
		broadcast(intent);
	}

	/** The ongoing notification shown while playing. */
	void setNotificationText(String text) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.build();
		startForeground(1, notification);
	}

	private void setNowPlayingText(String text) {
		this.nowPlayingText = text;
		Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", text);
		broadcast(intent);
	}

	private void sendPosition(int position) {
		Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
		intent.putExtra(EXTRA + "SEEK_POSITION", position);
		broadcast(intent);
	}

	private void sendError(String message) {
		Intent intent = new Intent(BROADCAST + "ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		broadcast(intent);
	}

	/** Every broadcast carries CATEGORY_DEFAULT, as the screens' filters ask. */
	private void broadcast(Intent intent) {
		sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT));
	}
}
