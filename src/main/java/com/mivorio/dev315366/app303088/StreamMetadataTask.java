/*
 * Fetches the current title of an ICY audio stream as a background task. fetchMetadata connects to
 * the URL passed to execute, asking the server to interleave metadata. It takes the metadata
 * interval from the HTTP headers or parses it from a header block read off the stream body, skips
 * that many audio bytes, and reads the length byte and metadata block. parseMetadata turns the
 * block into key/value pairs, and onPostExecute hands StreamTitle and the stream name to the
 * listener unless the task was cancelled or the listener cleared.
 */
package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask<String, Void, StreamInfo> {
    private MetadataListener listener;
    private String streamUrl;
    private long startTime;
    private long metadataStart;
    /**
     * Serves as the connect and read timeout and also as the time budget for reading an in-body
     * header block.
     */
    private long timeoutMillis;
    private boolean failed;

    public StreamMetadataTask( final MetadataListener listener, final long timeoutMillis ) {
        this.failed = false;
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Any failure returns the StreamInfo as filled so far, with "" for anything not found.
     */
    private StreamInfo fetchMetadata( final String... params ) {
        final StreamInfo info = new StreamInfo();
        InputStream metadataStream = null;
        try {
            this.streamUrl = params[0];
            this.startTime = System.currentTimeMillis();
            final URL url = new URL( this.streamUrl );
            final URLConnection con = url.openConnection();
            con.setConnectTimeout( (int)this.timeoutMillis );
            con.setReadTimeout( (int)this.timeoutMillis );
            // Asks the server to insert metadata blocks into the audio data at a fixed interval.
            con.setRequestProperty( "Icy-MetaData", "1" );
            con.setRequestProperty( "Connection", "close" );
            con.setRequestProperty( "Accept", "*/*" );

            con.connect();
            final Map<String, List<String>> headers = con.getHeaderFields();

            int metadataInterval = 0;
            int currentPos = 0;
            // 4080 is 16 x 255, the largest block a length byte can announce; it only keeps the
            // stop test below from firing before the real length byte is read.
            int metadataLength = 4080;
            final StringBuilder metadata;
            metadata = new StringBuilder( metadataLength );
            metadataStream = new BufferedInputStream( con.getInputStream() );

            if( headers.containsKey( "icy-name" ) ) {
                // Takes the first value if the header repeats.
                info.streamName = headers.get( "icy-name" ).get( 0 );
            }

            if( !headers.containsKey( "icy-metaint" ) ) {
                // Headers are sent within the stream
                final int suspect = PrimaryFilterRules.entries.size() + SecondaryFilterRules.entries.size() + AdditionalFilterRules.entries.size() + SupplementaryFilterRules.entries.size();
                final List suspicious = new ArrayList<>( suspect );
                suspicious.addAll( PrimaryFilterRules.entries );
                suspicious.addAll( SecondaryFilterRules.entries );
                suspicious.addAll( AdditionalFilterRules.entries );
                suspicious.addAll( SupplementaryFilterRules.entries );
                // Give up on connections rejected by the filter rules
                if( ConnectionFilter.isBlocked( con, suspicious ) ) {
                    this.failed = true;
                    return info;
                }
                // Reads byte by byte until the blank line "\r\n\r\n" that ends the header block,
                // so the first audio byte is next on the stream.
                final TextBuffer httpHeaders = new TextBuffer( 4096 );
                final long started = System.currentTimeMillis();
                int total = 0;
                while( true ) {
                    final int data = metadataStream.read();
                    if( data == -1 ) {
                        break;
                    }
                    httpHeaders.append( (char)data );
                    if( !httpHeaders.endsWith( "\r\n\r\n" ) ) {
                        // Cancellation is checked on every byte, so cancel stops the header read
                        // promptly.
                        if( this.isCancelled() ) {
                            return info;
                        }
                        // The clock is read only once per 32768 bytes without a header end; a
                        // negative elapsed time, from the clock moving back, also counts as a
                        // timeout.
                        if( total++ > 32768 ) {
                            total = 0;
                            final long elapsed = System.currentTimeMillis() - started;
                            if( elapsed < 0 || elapsed >= this.timeoutMillis ) {
                                this.failed = true;
                                return info;
                            }
                        }
                    }
                    else {
                        break;
                    }
                }

                // The header must follow a CRLF, so it is found on any line after the first; "."
                // stops at the line end, so group 2 is the rest of that line.
                final Pattern p = Pattern.compile( "\\r\\n(icy-metaint):\\s*(.*)\\r\\n" );
                final Matcher m = p.matcher( httpHeaders.toString() );
                if( m.find() ) {
                    // A value that is not a plain integer makes parseInt throw
                    // NumberFormatException, which is not among the exceptions caught below.
                    metadataInterval = Integer.parseInt( m.group( 2 ) );
                }
                else {
                    metadataInterval = -1;
                }
            }
            else {
                // Headers are sent via HTTP
                metadataInterval = Integer.parseInt( headers.get( "icy-metaint" ).get( 0 ) );
            }
            // -1 means no interval was found, so no metadata can be located.
            if( metadataInterval == -1 ) {
                this.failed = true;
                return info;
            }
            this.metadataStart = System.currentTimeMillis();
            while( true ) {
                final int data = metadataStream.read();

                // End of stream
                if( data == -1 ) {
                    break;
                }

                // currentPos counts from 1; positions 1 to metadataInterval are audio and are
                // ignored.
                ++currentPos;

                if( currentPos == metadataInterval + 1 ) {
                    // metadata length
                    metadataLength = 16 * data;
                }
                else if( currentPos > metadataInterval + 1 && currentPos <= metadataInterval + 1 + metadataLength ) {
                    // read metadata
                    if( data != 0 ) {
                        // Zero padding at the end of the block is dropped; each byte becomes one
                        // char, so multi-byte text is not decoded.
                        metadata.append( (char)data );
                    }
                }

                // With interval 8000 and length byte 2, metadata sits at 8002..8033 and the loop
                // stops after 8033; a length byte of 0 stops it at 8001 with no metadata.
                if( currentPos > metadataInterval + metadataLength || this.isCancelled() ) {
                    break;
                }
            }
            final String allMetadata = metadata.toString();

            final Map tags = parseMetadata( allMetadata );
            if( tags.containsKey( "StreamTitle" ) ) {
                // The title is trimmed; when the block has no StreamTitle it stays "".
                info.title = (String)tags.get( "StreamTitle" );
                info.title = info.title.trim();
            }
        }
        catch( MalformedURLException e ) {
            // Return whatever was read so far
        }
        catch( IOException e ) {
            // Return whatever was read so far
        }
        finally {
            // Closing the stream also ends the connection the server was told to close.
            if( metadataStream != null ) {
                try {
                    metadataStream.close();
                }
                catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    /**
     * E.g. "StreamTitle='A - B';StreamUrl='';" gives StreamTitle to "A - B" and StreamUrl to ""; a
     * value containing ';' is split apart, fails the pattern and is dropped.
     */
    private static Map parseMetadata( final String metadataString ) {
        final Map metadata = new HashMap();
        final String[] metadataArray = metadataString.split( ";" );
        final Pattern p = Pattern.compile( "^([a-zA-Z]+)=\\'(.*)\\'$" );
        for( int i = 0; i < metadataArray.length; i++ ) {
            final String single = metadataArray[i];
            final Matcher m = p.matcher( single );
            if( m.find() ) {
                metadata.put( m.group( 1 ), m.group( 2 ) );
            }
        }
        return metadata;
    }

    /**
     * After this call the result is still computed but not delivered.
     */
    public final void clearListener() {
        this.listener = null;
    }

    public final String getStreamUrl() {
        // "" before the task starts and after cancellation.
        return (this.streamUrl != null) ? this.streamUrl : "";
    }

    @Override
    protected final StreamInfo doInBackground( final String... params ) {
        return this.fetchMetadata( params );
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
        this.streamUrl = "";
        this.metadataStart = 0;
    }

    @Override
    protected final void onPostExecute( final StreamInfo info ) {
        // A null result is reported as two empty strings.
        if( !this.isCancelled() && this.listener != null ) {
            if( info != null ) {
                listener.onMetadata( info.title, info.streamName );
            }
            else {
                listener.onMetadata( "", "" );
            }
        }
    }
}
