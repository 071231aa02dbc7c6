// Stand-in for the maker's console printer: one MessageConsole with the given pattern listeners, whose
// streams print to standard output and error (the console's real document stream needs the workbench).
package com.evrolia.hdt.shared.ui.console;

import java.io.PrintStream;

import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ConsolePrinter {
	private final String name;
	private final Iterable<IPatternMatchListener> listeners;
	private MessageConsole console;

	public ConsolePrinter(String name, Iterable<IPatternMatchListener> listeners) {
		this.name = name;
		this.listeners = listeners;
	}

	public synchronized MessageConsole findConsole() {
		if (console == null) {
			console = new MessageConsole(name, null) {
				@Override
				public MessageConsoleStream newMessageStream() {
					// MessageConsole streams normally append to the console document; text printed
					// here goes only to standard output, so the listeners added below never see
					// it.
					return new PrintingStream(this, System.out);
				}
			};
			listeners.forEach(console::addPatternMatchListener);
		}
		return console;
	}

	public void printToConsole(String message) {
		findConsole().newMessageStream().println(message);
	}

	public void printErrorToConsole(String message) {
		new PrintingStream(findConsole(), System.err).println(message);
	}

	private static class PrintingStream extends MessageConsoleStream {
		private final PrintStream out;

		PrintingStream(MessageConsole console, PrintStream out) {
			super(console);
			this.out = out;
		}

		@Override
		public void print(String message) {
			out.print(message);
		}

		@Override
		public void println(String message) {
			out.println(message);
		}

		@Override
		public void println() {
			out.println();
		}
	}
}
