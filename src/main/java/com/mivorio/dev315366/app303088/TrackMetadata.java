package com.mivorio.dev315366.app303088;

/**
 * Tags of a track; a tag the file lacks is null.
 */
final class TrackMetadata
{

	TrackMetadata(String artist, String album, String year)
	{
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	private final String artist;
	private final String album;
	private final String year;
}
