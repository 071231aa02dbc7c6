// Stand-in for the maker's usage-statistics service: a plain stand-in that sends nothing.
package com.evrolia.hdt.shared.ui.talkback;

public class TalkbackHelper {
	public static void offerGroupable(EventBuilder event) {
		// usage statistics are not collected here
	}
}
