// Stand-in for the maker's null-analysis annotation: a value that may be null.
package com.evrolia.hdt.shared.annotations;

public @interface Nullable {
}
