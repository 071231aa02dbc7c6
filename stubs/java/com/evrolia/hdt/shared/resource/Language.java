// Stand-in for the maker's HDL language enumeration.
package com.evrolia.hdt.shared.resource;

public enum Language {
	Vhdl, Verilog
}
