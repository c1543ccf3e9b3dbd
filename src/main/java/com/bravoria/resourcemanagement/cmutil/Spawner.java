package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Vector;

/**
 * Starts an external program; each constructor starts one process, without a shell.
 * <p>
 * A String command line is split into arguments at blanks outside double quotes. The quotes are
 * removed, and inside a quoted argument <code>\"</code> stands for a quote, so
 * <code>"a.exe" "x y" "make -f \"b c.mak\""</code> gives <code>a.exe</code>, <code>x y</code>
 * and <code>make -f "b c.mak"</code>. A non-null envp replaces the whole environment
 * (<code>name=value</code> entries), as with Runtime.exec.
 * <p>
 * A modal spawn waits for the process to end; any other spawn returns at once and a daemon
 * thread reads the process output so the process cannot block on a full pipe. A process that
 * cannot be started is only logged.
 */
public class Spawner {

	public Spawner(String commandLine) {
		spawn(split(commandLine), null, null, false, null);
	}

	public Spawner(String commandLine, String[] envp, File workingDir) {
		spawn(split(commandLine), envp, workingDir, false, null);
	}

	public Spawner(String commandLine, String[] envp, boolean isModal) {
		spawn(split(commandLine), envp, null, isModal, null);
	}

	public Spawner(String commandLine, String[] envp, File workingDir, boolean isModal) {
		spawn(split(commandLine), envp, workingDir, isModal, null);
	}

	/**
	 * Runs cmdArray to its end and adds each line of its standard output to outputLines.
	 */
	public Spawner(String[] cmdArray, String[] envp, Vector outputLines) {
		spawn(cmdArray, envp, null, true, outputLines);
	}

	private static String[] split(String commandLine) {
		Vector args = new Vector();
		StringBuffer arg = new StringBuffer();
		boolean inQuotes = false;
		boolean inArg = false;
		for (int i = 0; i < commandLine.length(); i++) {
			char c = commandLine.charAt(i);
			if (inQuotes && c == '\\' && i + 1 < commandLine.length()
					&& commandLine.charAt(i + 1) == '"') {
				arg.append('"');
				i++;
			} else if (c == '"') {
				inQuotes = !inQuotes;
				// inArg is set so that "" yields an empty argument.
				inArg = true;
			} else if (!inQuotes && Character.isWhitespace(c)) {
				if (inArg) {
					args.add(arg.toString());
					arg.setLength(0);
					inArg = false;
				}
			} else {
				arg.append(c);
				inArg = true;
			}
		}
		// An unclosed quote keeps the rest of the line, blanks included, in the last argument.
		if (inArg) {
			args.add(arg.toString());
		}
		String[] argv = new String[args.size()];
		args.copyInto(argv);
		return argv;
	}

	private void spawn(final String[] argv, String[] envp, File workingDir, boolean wait,
			final Vector outputLines) {
		// Used in log messages; the thread name uses only argv[0].
		final String name = String.join(" ", argv);
		final Process process;
		try {
			ProcessBuilder builder = new ProcessBuilder(argv).directory(workingDir);
			if (envp != null) {
				Map env = builder.environment();
				// Cleared first so that envp replaces the inherited environment; entries with no
				// '=' or starting with '=' are skipped.
				env.clear();
				for (int i = 0; i < envp.length; i++) {
					int eq = envp[i].indexOf('=');
					if (eq > 0) {
						env.put(envp[i].substring(0, eq), envp[i].substring(eq + 1));
					}
				}
			}
			// Only standard output is collected into outputLines; otherwise both streams are
			// read together and dropped.
			if (outputLines != null) {
				// Standard error is thrown away so it cannot fill its pipe and stall the process,
				// and it never mixes with the collected lines.
				builder.redirectError(ProcessBuilder.Redirect.DISCARD);
			} else {
				builder.redirectErrorStream(true);
			}
			process = builder.start();
			// Standard input is closed at once, so a program that reads it sees end of input
			// instead of waiting.
			process.getOutputStream().close();
		} catch (Exception e) {
			ClearCasePlugin.logError("Spawner: could not start " + name, e);
			return;
		}
		Runnable drain = new Runnable() {
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							process.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						if (outputLines != null) {
							outputLines.add(line);
						}
					}
					reader.close();
					// Waits only after the output has ended; for a modal spawn the constructor
					// returns once the process has exited.
					process.waitFor();
				} catch (IOException e) {
					ClearCasePlugin.logError("Spawner: could not read the output of " + name, e);
				} catch (InterruptedException e) {
					// The interrupt flag is set again for the code that called the thread.
					Thread.currentThread().interrupt();
				}
			}
		};
		if (wait) {
			drain.run();
		} else {
			// An empty argv fails in start and is logged there, so argv[0] exists here.
			Thread thread = new Thread(drain, "Spawner: " + argv[0]);
			// Daemon, so a process that never ends does not keep the JVM running.
			thread.setDaemon(true);
			thread.start();
		}
	}
}
