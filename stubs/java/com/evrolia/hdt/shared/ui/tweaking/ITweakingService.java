// Stand-in for the maker's licence service: tells whether a licensed feature may be used.
package com.evrolia.hdt.shared.ui.tweaking;

import com.google.inject.ImplementedBy;

@ImplementedBy(TweakingService.class)
public interface ITweakingService {
	boolean check(TweakingItems item);
}
