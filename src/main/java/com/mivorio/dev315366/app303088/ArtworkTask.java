package com.mivorio.dev315366.app303088;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the SHOUTcast-style /7.html of a live stream's host (same scheme, host and port as the stream URL):
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
final class ArtworkTask extends TrackInfoTask<String, StreamMetadata>
{

	ArtworkTask(StreamInfoListener listener)
	{
		this.listener = listener;
	}

	protected StreamMetadata doInBackground(String... params)
	{
		try
		{
			HttpURLConnection con = (HttpURLConnection)new URL(new URL(params[0]), "/7.html").openConnection();
			// SHOUTcast hosts send the stream itself unless the client looks like a browser.
			con.setRequestProperty("User-Agent", "Mozilla/5.0");
			// A host that stops answering ends the fetch, as StreamMetadataTask's does.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = con.getInputStream();
			try
			{
				byte[] buffer = new byte[1024];
				for(int n; (n = in.read(buffer)) != -1;)
					body.write(buffer, 0, n);
			} finally
			{
				in.close();
			}
			String[] values = body.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
			return new StreamMetadata(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3]), Integer.parseInt(values[4]), Integer.parseInt(values[5]), values.length > 6 ? values[6] : "");
		} catch(Exception e)
		{
			e.printStackTrace();
			return StreamMetadata.empty();
		}
	}

	protected void onPostExecute(StreamMetadata result)
	{
		listener.onStreamInfo(result);
	}

	private final StreamInfoListener listener;
}
