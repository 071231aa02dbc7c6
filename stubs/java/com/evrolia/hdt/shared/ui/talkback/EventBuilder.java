// Stand-in for the maker's usage-statistics event: only its name is kept; nothing is sent from here.
package com.evrolia.hdt.shared.ui.talkback;

public class EventBuilder {
	final String name;

	private EventBuilder(String name) {
		this.name = name;
	}

	public static EventBuilder createEvent(String name) {
		return new EventBuilder(name);
	}
}
