/*
 * Reader filter that passes each input char through a ParseState machine. Chars the state buffers
 * are held in entityBuffer, and any output the machine emits goes to outputBuffer. read keeps
 * consuming input until the state is neither buffering nor flushing, drains outputBuffer char by
 * char while flushing, and at end of input flushes pending text before returning -1.
 */
package com.mivorio.dev315366.app303088;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class UnescapingReader extends FilterReader {
    private ParseState state;
    private TextBuffer entityBuffer, outputBuffer;

    public UnescapingReader(final Reader in) {
        super(in);
        this.state = ParseState.NORMAL;
        this.entityBuffer = new TextBuffer(32);
        this.outputBuffer = new TextBuffer(32);
    }

    /**
     * Returns the raw input char only when the state after it neither buffers nor flushes;
     * otherwise the loop continues and output comes from outputBuffer.
     */
    @Override
    public final int read() throws IOException {
        int ch;
        do {
            if (this.state == ParseState.FLUSHING_WITHIN_AMP) {
                if (this.outputBuffer.length != 1) {
                    if (this.outputBuffer.length > 0) {
                        return this.outputBuffer.take();
                    }
                    this.state = ParseState.NORMAL;
                }
                else {
                    // A single '&' left at the end of the buffer is kept and the state becomes
                    // IN_AMP, so it starts a new sequence instead of being emitted.
                    if (this.outputBuffer.peek() != '&') {
                        return this.outputBuffer.take();
                    }
                    this.state = ParseState.IN_AMP;
                }
            }
            else if (this.state == ParseState.FLUSHING) {
                if (this.outputBuffer.length > 0) {
                    return this.outputBuffer.take();
                }
                this.state = ParseState.NORMAL;
            }
            ch = this.in.read();
            if (ch != -1) {
                this.state = this.state.next((char)ch, this.entityBuffer, this.outputBuffer);
            }
            else {
                // Pending partial text is moved to outputBuffer; the next passes drain it, then a
                // further read sees -1 in NORMAL state and ends the loop.
                if (this.state.needsFlush()) {
                    ParseState.flushPending(this.outputBuffer);
                }
                this.state = ((this.outputBuffer.length > 0) ? ParseState.FLUSHING : ParseState.NORMAL);
            }
        } while (this.state == ParseState.FLUSHING || this.state == ParseState.FLUSHING_WITHIN_AMP || this.state.isBuffering());
        return ch;
    }

    @Override
    public final int read(final char[] cbuf, final int off, final int len) throws IOException {
        int i;
        final int max = off + len;
        for (i = off; i < max; ++i) {
            final int ch = this.read();
            if (ch == -1) {
                break;
            }
            cbuf[i] = (char)ch;
        }
        final int read = i - off;
        return (read > 0) ? read : -1;
    }
}
