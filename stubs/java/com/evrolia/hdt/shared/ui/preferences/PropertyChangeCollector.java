// Stand-in for the maker's collector of the preference keys changed while a page is open.
package com.evrolia.hdt.shared.ui.preferences;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class PropertyChangeCollector implements IPropertyChangeListener {
	private final Set<String> changedProperties = new LinkedHashSet<>();

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		changedProperties.add(event.getProperty());
	}

	public Set<String> getChangedProperties() {
		return changedProperties;
	}
}
