// Stand-in for the maker's com.evrolia.hdt.annotations.Log: marks a class that logs; it has no behaviour.
package com.evrolia.hdt.annotations;

public @interface Log {
}
