// Stand-in for the maker's HDL language versions; toString() gives the version's label.
package com.evrolia.hdt.shared.resource;

public enum HdlVersion {
	VHDL_93("V93", Language.Vhdl), VHDL_2002("V02", Language.Vhdl), VHDL_2008("V08", Language.Vhdl),
	VERILOG_2001("Verilog2001", Language.Verilog), SYSTEMVERILOG_2012("SystemVerilog2012", Language.Verilog);

	private final String label;
	private final Language language;

	HdlVersion(String label, Language language) {
		this.label = label;
		this.language = language;
	}

	public Language getLanguage() {
		return language;
	}

	@Override
	public String toString() {
		return label;
	}
}
