/*
 * Parses plugin.xml from the working directory and checks two things. Every class name in the
 * class, defaultHandler, provider or delegate attribute of any element must load with
 * Class.forName. Each id that the code declares as a constant must appear among the ids and
 * variable names the file defines.
 */
package com.evrolia.hdt.toolchains;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrolia.hdt.toolchains.builder.external.ExternalMarker;
import com.evrolia.hdt.toolchains.builder.external.ExternalSimulatorStateSourceProvider;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferencePage;
import com.evrolia.hdt.toolchains.vsim.AlintVsimLaunchConfigurationDelegate;
import com.evrolia.hdt.toolchains.vsim.ModelSimVsimLaunchConfigurationDelegate;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What the IDE reads to load the plug-in names the plug-in's classes and ids.
 */
class PluginXmlTest {

	@Test
	void everyRegisteredClassLoadsAndEveryIdIsTheCodes() throws Exception {
		// Passing * returns every element in document order, at any depth.
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"))
				.getElementsByTagName("*");
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			for (String attribute : List.of("class", "defaultHandler", "provider", "delegate")) {
				// An attribute may hold several class names separated by colons. A missing
				// attribute reads as an empty string, which is skipped.
				for (String name : element.getAttribute(attribute).split(":")) {
					if (!name.isEmpty()) {
						// A class that cannot be loaded throws ClassNotFoundException and fails
						// the test.
						Class.forName(name);
					}
				}
			}
			// a source variable is known by its name; an extension's own id is relative to the plug-in
			String id = element.getAttribute(element.getTagName().equals("variable") ? "name" : "id");
			ids.add(element.getTagName().equals("extension") ? ToolchainsActivator.PLUGIN_ID + "." + id : id);
		}
		// Each id constant must match a defined id or variable name; the id is passed as the
		// assertion message, so a failure names it.
		List<String> codeIds = List.of(ToolChainsPreferencePage.ID, ExternalMarker.ID, AlintVsimLaunchConfigurationDelegate.MARKER_ID,
				ModelSimVsimLaunchConfigurationDelegate.ID, AlintVsimLaunchConfigurationDelegate.ID,
				ActiveToolChainSourceProvider.ACTIVE_TOOLCHAIN, ExternalSimulatorStateSourceProvider.EXTERNAL_SIMULATOR_STATE);
		for (String id : codeIds) {
			assertTrue(ids.contains(id), id);
		}
	}
}
