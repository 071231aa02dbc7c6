// Stand-in for the maker's licensed features.
package com.evrolia.hdt.shared.ui.tweaking;

public enum TweakingItems {
	externalCompiler
}
