// Stand-in for the maker's null-analysis annotation: values of the type are non-null unless marked.
package com.evrolia.hdt.shared.annotations;

public @interface NonNullByDefault {
}
