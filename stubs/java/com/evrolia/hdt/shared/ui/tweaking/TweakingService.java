// Stand-in for the maker's licence service: no licence can be had here, so every check is refused.
package com.evrolia.hdt.shared.ui.tweaking;

public class TweakingService implements ITweakingService {
	@Override
	public boolean check(TweakingItems item) {
		return false;
	}
}
