// Stand-in for the maker's HDL project natures (their ids).
package com.evrolia.hdt.shared.ui.builder;

public class HdlNature {
	public static final String VHDL_NATURE_ID = "com.evrolia.hdt.vhdl.nature";
	public static final String VERILOG_NATURE_ID = "com.evrolia.hdt.verilog.nature";
}
