package com.bravoria.resourcemanagement.cmutil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the ClearCase version file (<code>&lt;install dir&gt;/install/version</code>) line by
 * line.
 */
public class CCVersionFile {
	private BufferedReader m_reader;

	public CCVersionFile(String path) throws IOException {
		// The file is opened here; the caller must call cleanup to close it, also after an error.
		m_reader = new BufferedReader(new FileReader(path));
	}

	/**
	 * Returns the next line, or null at the end of the file.
	 */
	public String getLine() throws IOException {
		return m_reader.readLine();
	}

	public void cleanup() throws IOException {
		m_reader.close();
	}
}
