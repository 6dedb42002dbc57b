/*
 * Holds a stream's listener counts, status, bitrate and song title. The constructor sets them and
 * getters read them. empty() returns one shared instance that is all zeros with an empty title,
 * and callers recognise it by identity.
 */
package com.mivorio.dev315366.app303088;

/**
 * Statistics of a live stream as its host's /7.html reports them.
 */
final class StreamMetadata
{

	/**
	 * All six numbers are plain ints taken by position, so two swapped arguments still compile.
	 * Callers must keep this order: current, status, peak, max, unique, bitrate.
	 */
	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle)
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The one shared instance meaning "nothing could be read"; callers compare with ==.
	 */
	public static StreamMetadata empty()
	{
		return EMPTY;
	}

	public int getCurrentListeners()
	{
		return currentListeners;
	}

	public int getStatus()
	{
		return status;
	}

	public int getPeakListeners()
	{
		return peakListeners;
	}

	public int getMaxListeners()
	{
		return maxListeners;
	}

	public int getUniqueListeners()
	{
		return uniqueListeners;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public String getSongTitle()
	{
		return songTitle;
	}

	/**
	 * A real reading could hold these same values, so only the reference, not the contents, marks
	 * the empty case.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");
	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;
}
