package com.bravoria.resourcemanagement.cmutil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the change logs of the merge manager (<code>clearmrgman.exe -cha FILE</code>) and of the
 * snapshot-view updater (<code>clearviewupdate.exe -cfl FILE</code>). Both logs name each
 * changed file by its full path, and the readers return those paths as written.
 * <p>
 * Merge-manager change log: an XML document whose root element holds one <code>file</code>
 * element per changed file, with the path in the <code>path</code> attribute:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;changes&gt;
 *   &lt;file path="/views/dev/vob/src/a.c"/&gt;
 *   &lt;file path="/views/dev/vob/src/b.c"/&gt;
 * &lt;/changes&gt;
 * </pre>
 * <p>
 * Update-view log: plain text in the platform encoding, one entry per line. The lines that name
 * a changed file start with <code>Loading</code>, <code>Unloaded</code> or <code>Updated</code>
 * and give the path in double quotes:
 * <pre>
 * Loading "/views/dev/vob/src/a.c" (1234 bytes).
 * Unloaded "/views/dev/vob/src/old.c".
 * Updated "/views/dev/vob/src/b.c".
 * </pre>
 * Other lines are ignored; blank lines, <code>#</code> comments and messages such as
 * <code>clearviewupdate: Warning: text</code> are dropped before by FilterIMessageLogsReader.
 */
public class UpdateViewFileReader {
	/**
	 * The trailing space means a word must be followed by a blank, so "Loading" alone or
	 * "LoadingX" is not a change line.
	 */
	private static final String[] CHANGE_WORDS = { "Loading ", "Unloaded ", "Updated " };

	private String m_logBaseName;

	public UpdateViewFileReader(String logBaseName) {
		m_logBaseName = logBaseName;
	}

	/**
	 * Returns the full path of the log file for the base name in the temp folder, or null when
	 * there is no temp folder.
	 */
	public String fileutl_get_tempdir() {
		// The path is built even when no log file exists there yet; base name "update" gives
		// "<tmp>/update.log".
		String tempDir = System.getProperty("java.io.tmpdir");
		if (tempDir == null || !new File(tempDir).isDirectory()) {
			return null;
		}
		return new File(tempDir, m_logBaseName + ".log").getAbsolutePath();
	}

	/**
	 * Returns the path attributes in document order, duplicates kept. A log with no file elements
	 * gives an empty Vector.
	 */
	public Vector readMergeMgrLog(String logPath) throws IOException, SAXException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// A DefaultHandler ignores warnings and recoverable errors and rethrows fatal ones, so
			// malformed XML still ends in a SAXException.
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(new File(logPath));
		} catch (ParserConfigurationException e) {
			// Wrapped so callers handle only IOException and SAXException.
			throw new SAXException(e);
		}
		Vector files = new Vector();
		// Matches file elements at any depth below the root, not only its direct children.
		NodeList nodes = doc.getDocumentElement().getElementsByTagName("file");
		for (int i = 0; i < nodes.getLength(); i++) {
			String path = ((Element) nodes.item(i)).getAttribute("path");
			// getAttribute returns "" when the attribute is absent, so a missing path and an empty
			// one both fail here.
			if (path.length() == 0) {
				throw new SAXException(logPath + ": file element without a path");
			}
			files.add(path);
		}
		return files;
	}

	/**
	 * Returns the paths named by the change lines of the log, and closes the stream.
	 */
	public Vector readUpdateViewLog(DataInputStream in) throws IOException, SAXException {
		Vector files = new Vector();
		// Decoded in the platform's default charset, as the log is written.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimmed so indented change lines still match their word.
				line = line.trim();
				for (int i = 0; i < CHANGE_WORDS.length; i++) {
					if (line.startsWith(CHANGE_WORDS[i])) {
						// The path is the text between the first two quotes. For `Loading
						// "/views/dev/vob/src/a.c" (1234 bytes).` the quotes sit at 8 and 31, so
						// substring(9, 31) is the 22-character path.
						int start = line.indexOf('"');
						int end = line.indexOf('"', start + 1);
						if (start == -1 || end == -1) {
							// Thrown inside the try, so the stream is still closed by the finally
							// block.
							throw new SAXException("Update view log entry without a quoted path: "
									+ line);
						}
						files.add(line.substring(start + 1, end));
						break;
					}
				}
			}
		} finally {
			// Closing the reader also closes the DataInputStream it wraps.
			reader.close();
		}
		return files;
	}

	public boolean deleteUpdateViewLog(String logPath) {
		// Gives false when the file is missing or cannot be deleted; it never throws for that.
		return new File(logPath).delete();
	}
}
