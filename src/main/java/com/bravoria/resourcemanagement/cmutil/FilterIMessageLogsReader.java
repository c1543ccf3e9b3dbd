package com.bravoria.resourcemanagement.cmutil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an update-view log (see {@link UpdateViewFileReader}) without its message lines, so that
 * only the entries about files reach the reader.
 * <p>
 * Dropped are blank lines, comment lines starting with <code>#</code> and message lines, whose
 * first word ends with a colon (<code>clearviewupdate: Warning: ...</code>,
 * <code>Info: ...</code>). Every other line passes unchanged, ended by a line feed.
 */
public class FilterIMessageLogsReader extends FilterInputStream {
	private byte[] line = new byte[0];
	private int pos = 0;

	public FilterIMessageLogsReader(InputStream in) {
		super(new BufferedInputStream(in));
	}

	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		// Masked to 0..255 so a 0xFF byte is not mistaken for -1, the end of the stream.
		return line[pos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		// Returns at most the rest of the current line even when len is larger, so callers must
		// loop.
		int n = Math.min(len, line.length - pos);
		System.arraycopy(line, pos, b, off, n);
		pos += n;
		return n;
	}

	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() != -1) {
			skipped++;
		}
		return skipped;
	}

	public int available() {
		// Counts only the bytes left of the line already read.
		return line.length - pos;
	}

	public boolean markSupported() {
		return false;
	}

	/**
	 * Reads lines until one passes the filter. Returns false at the end of the input.
	 */
	private boolean fill() throws IOException {
		while (pos >= line.length) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				buf.write(c);
			}
			// A last line without a line feed is still returned.
			if (c == -1 && buf.size() == 0) {
				return false;
			}
			// The text is only used for the test; the raw bytes are passed on, so a CRLF line
			// keeps its carriage return before the added line feed.
			String text = buf.toString().trim();
			// A blank line splits into one empty word, which does not end with a colon.
			String firstWord = text.split("\\s", 2)[0];
			if (text.length() == 0 || text.startsWith("#") || firstWord.endsWith(":")) {
				continue;
			}
			buf.write('\n');
			line = buf.toByteArray();
			pos = 0;
		}
		return true;
	}
}
