package com.evrolia.hdt.toolchains.preferences;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.evrolia.hdt.shared.ui.builder.CleanBuildJob;
import com.evrolia.hdt.shared.ui.preferences.PropertyChangeCollector;
import com.evrolia.hdt.toolchains.DisabledToolchain;
import com.evrolia.hdt.toolchains.IToolchain;
import com.evrolia.hdt.toolchains.ToolchainsActivator;
import com.evrolia.hdt.toolchains.builder.external.MessageParser;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.xtext.ui.editor.preferences.AbstractPreferencePage;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.ExclusiveRange;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class ToolChainsPreferencePage extends AbstractPreferencePage {

    public static final String ID;
    final Map<DirectoryFieldEditor, String> errorMessages = CollectionLiterals.newHashMap();
    private PropertyChangeCollector propertyChangeCollector;
    private Map<IToolchain, Button> toolchainButtons = CollectionLiterals.newHashMap();
    @Inject
    DisabledToolchain disabledToolchain;
    @Inject
    ToolChainsPreferences preferences;

    @Override
    public void init(final IWorkbench workbench) {
        super.init(workbench);
        setPreferenceStore(ToolChainsPreferences.getPreferenceStore());
        propertyChangeCollector = new PropertyChangeCollector();
        getPreferenceStore().addPropertyChangeListener(
            propertyChangeCollector);
    }

    @Override
    @SuppressWarnings("boxing")
    protected void createFieldEditors() {
        boolean flag = ToolChainsPreferences.compilerFlag;
        Composite fieldEditorParent = getFieldEditorParent();
        List<String[]> items = CollectionLiterals.newArrayList();
        Map<String, IToolchain> toolchains = new LinkedHashMap<>();
        Iterator<IToolchain> iterator = getToolChains().iterator();
        if (flag) {
            MessageParser.usageCount++;
        }
        // while the shared flag is set, the first emptiness check of each loop is skipped
        boolean skipCheck = flag;
        do {
            if (!skipCheck && !(iterator .hasNext()))
                break;
            skipCheck = false;
            {
                IToolchain toolchain = iterator.next();
                if (toolchain.supportsSaveTimeCompile()) {
                    String[] item = { toolchain.getName(), toolchain.getKey() };
                    items.add(item);
                    toolchains.put(toolchain.getKey(), toolchain);
                }
            }
        } while (true);
        String key = preferences.whichCompilerEnabled.getKey();
        RadioGroupFieldEditor editor = new RadioGroupFieldEditor(key, messages[1], 1,
            items.toArray(new String[items.size()][]), fieldEditorParent, false);
        addField(editor);
        toolchainButtons = Maps.newHashMapWithExpectedSize(items.size());
        Iterator<Integer> indices = new ExclusiveRange(0, items.size(), true).iterator();
        skipCheck = flag;
        do {
            if (!skipCheck && !(indices .hasNext()))
                break;
            skipCheck = false;
            {
                Integer i = indices.next();
                Composite radioBoxControl = editor.getRadioBoxControl(fieldEditorParent);
                Button button = (Button) radioBoxControl.getChildren()[i.intValue()];
                toolchainButtons.put(toolchains.get(button.getData()), button);
            }
        } while (true);
        String markerLimitKey = preferences.externalCompilerMarkerLimit.getKey();
        IntegerFieldEditor markerLimitEditor = new IntegerFieldEditor(markerLimitKey, messages[3], fieldEditorParent, 5);
        markerLimitEditor.setValidRange(0, 1000000);
        addField(markerLimitEditor);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        updateButtonStates();
    }

    private void updateButtonStates() {
        boolean flag = ToolChainsPreferences.compilerFlag;
        Iterator<Map.Entry<IToolchain, Button>> iterator = toolchainButtons.entrySet().iterator();
        boolean skipCheck = flag;
        do {
            if (!skipCheck && !(iterator .hasNext()))
                break;
            skipCheck = false;
            {
                Map.Entry<IToolchain, Button> it = iterator.next();
                final IToolchain toolchain = it.getKey();
                toolchainButtons.get(toolchain).setEnabled(toolchain.isAvailable());
            }
        } while (true);
    }



    private List<IToolchain> getToolChains() {
        return ToolchainsActivator.getInstance().getToolChains();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && errorMessages.isEmpty();
    }

    @Override
    public String getErrorMessage() {
        String retVal;
        String joined = Joiner.on(messages[4]).join(errorMessages.values());
        boolean flag = ToolChainsPreferences.compilerFlag;
        if (joined.isEmpty() && !flag) {
            retVal = null;
        } else {
            retVal = joined;
        }
        return retVal;
    }

    @Override
    protected void performDefaults() {
        super.performDefaults();
        Button button = toolchainButtons.get(disabledToolchain);
        if (!button.getSelection()) {
            throw new AssertionError();
        }
    }

    @Override
    public void dispose() {
        Set<String> changedProperties = propertyChangeCollector.getChangedProperties();
        boolean toolchainChanged = IterableExtensions.exists(changedProperties,
            (String it) -> Objects.equal(preferences.whichCompilerEnabled.getKey(), it));
        if (toolchainChanged) {
            new CleanBuildJob(messages[0]).schedule();
        }
        getPreferenceStore().removePropertyChangeListener(propertyChangeCollector);
        super.dispose();
    }

    private static final String[] messages;

    /**
     * Decodes one segment of the encoded message table.
     */
    private static String decrypt(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 223;
                    break;
                case 2:
                    key = 194;
                    break;
                case 3:
                    key = 200;
                    break;
                case 4:
                    key = 98;
                    break;
                case 5:
                    key = 65;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static {
        String[] decoded = new String[5];
        int count = 0;
        String[] encodedChunks = { "\u0005\u00ba\u00a0\u00bd\u000b-1>\u00b1\u00a5\u00e8\u00123:=\u00ba\u00a1\u00bc\u0011a\">\u00ab\u00aa\u00e8\f$\"w\u00bc\u00ad\u00a5\u0012(92\u00ad\u0016\u0014\u00b0\u00af\u00b8\u000b-0%\u00ff\u00b7\u00bb\u0007%u8\u00b1\u00e2\u00bb\u000370m", "4\u00b0\u00af\u00e6\u00077'8\u00b3\u00ab\u00a9L)1#\u00f1\u00b6\u00a7\r-6?\u00be\u00ab\u00a6\u0011o\u00018\u00b0\u00ae\u008b\n <9\u00ac\u0092\u00ba\u0007'0%\u00ba\u00ac\u00ab\u0007\u001140\u00ba+\u001a\u00be\u00ba\u00a1\u000f48w\u00b1\u00b7\u00a5\u0000$'w\u00b0\u00a4\u00e8\u0001.8'\u00b6\u00ae\u00ad\u0010a86\u00ad\u00a9\u00ad\u00102u'\u00ba\u00b0\u00e8\u00104;m\u0001]" };
        char[] firstLengths = { '%', '3' };
        for (int chunk = 0; chunk < encodedChunks.length; chunk++) {
            String encoded = encodedChunks[chunk];
            int length = encoded.length();
            int segmentLength = firstLengths[chunk];
            int position = 0;
            // each further segment is preceded by a character holding its length
            while (true) {
                decoded[count++] = decrypt(encoded.substring(position, position + segmentLength));
                position += segmentLength;
                if (position >= length) {
                    break;
                }
                segmentLength = encoded.charAt(position);
                position++;
            }
        }
        messages = decoded;
        ID = messages[2];
    }
}
