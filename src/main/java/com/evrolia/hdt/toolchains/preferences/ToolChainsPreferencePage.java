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

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.xtext.ui.editor.preferences.AbstractPreferencePage;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.ExclusiveRange;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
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
        Iterator<IToolchain> iterator = getToolChains2().iterator();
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
                    String name = toolchain.getName();
                    String key = toolchain.getKey();
                    String[] item = { name, key };
                    List<String> _unmodifiableList = Collections.<String> unmodifiableList(CollectionLiterals.newArrayList(item));
                    Object _unwrapArray = Conversions.unwrapArray(_unmodifiableList, String.class);
                    String[] _converted__unwrapArray = (String[])_unwrapArray;
                    items.add(_converted__unwrapArray);
                    toolchains.put(toolchain.getKey(), toolchain);
                }
            }
        } while (true);
        String key = preferences.whichCompilerEnabled.getKey();
        RadioGroupFieldEditor editor = new RadioGroupFieldEditor(key, messages[1], 1,
            (String[][])Conversions.unwrapArray(items, String[].class), fieldEditorParent, false);
        addField(editor);
        toolchainButtons = Maps.newHashMapWithExpectedSize(items.size());
        int _size = items.size();
        ExclusiveRange _doubleDotLessThan = new ExclusiveRange(0, _size, true);
        Iterator<Integer> iterator_1 = _doubleDotLessThan.iterator();
        skipCheck = flag;
        do {
            if (!skipCheck && !(iterator_1 .hasNext()))
                break;
            skipCheck = false;
            {
                Integer i = iterator_1.next();
                Composite radioBoxControl = editor.getRadioBoxControl(fieldEditorParent);
                Button button = (Button) radioBoxControl.getChildren()[i.intValue()];
                Object _data = button.getData();
                IToolchain _get = toolchains.get(_data);
                toolchainButtons.put(_get, button);
            }
        } while (true);
        String key_1 = preferences.externalCompilerMarkerLimit.getKey();
        IntegerFieldEditor editor_1 = new IntegerFieldEditor(key_1, messages[3], fieldEditorParent, 5);
        editor_1.setValidRange(0, 1000000);
        addField(editor_1);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        updateButtonStates();
    }

    private void updateButtonStates() {
        boolean flag = ToolChainsPreferences.compilerFlag;
        Set<Map.Entry<IToolchain, Button>> _entrySet = toolchainButtons.entrySet();
        Iterator<Map.Entry<IToolchain, Button>> iterator = _entrySet.iterator();
        boolean skipCheck = flag;
        do {
            if (!skipCheck && !(iterator .hasNext()))
                break;
            skipCheck = false;
            {
                Map.Entry<IToolchain, Button> it = iterator.next();
                final IToolchain toolchain = it.getKey();
                Button _get = toolchainButtons.get(toolchain);
                boolean _isAvailable = toolchain.isAvailable();
                _get.setEnabled(_isAvailable);
            }
        } while (true);
    }



    private List<IToolchain> getToolChains2() {
        return ToolchainsActivator.getInstance().getToolChains();
    }

    @Override
    public boolean isValid() {
        boolean _and = false;
        boolean _isValid = super.isValid();
        if (!_isValid) {
            _and = false;
        } else {
            boolean _isEmpty = errorMessages.isEmpty();
            _and = _isEmpty;
        }
        return _and;
    }

    @Override
    public String getErrorMessage() {
        String retVal;
        Collection<String> _values = errorMessages.values();
        String _join = Joiner.on(messages[4]).join(_values);
        boolean flag = ToolChainsPreferences.compilerFlag;
        boolean _isEmpty = _join.isEmpty();
        if (_isEmpty && !flag) {
            retVal = null;
        } else {
            retVal = _join;
        }
        return retVal;
    }

    @Override
    protected void performDefaults() {
        super.performDefaults();
        Button button = toolchainButtons.get(disabledToolchain);
        boolean _selection = button.getSelection();
        boolean _not = (!_selection);
        if (_not) {
            throw new AssertionError();
        }
    }

    @Override
    public void dispose() {
        boolean _xifexpression = false;
        Set<String> _changedProperties = propertyChangeCollector.getChangedProperties();
        final Function1<String, Boolean> _function = new Function1<String, Boolean>() {

            public Boolean apply(final String it) {
                String _key = preferences.whichCompilerEnabled.getKey();
                boolean _equal = Objects.equal(_key, it);
                return Boolean.valueOf(_equal);
            }
        };
        Iterable<String> _filter = IterableExtensions.<String> filter(_changedProperties, _function);
        List<String> _list = IterableExtensions.<String> toList(_filter);
        int _size = _list.size();
        boolean _greaterThan = (_size > 0);
        if (_greaterThan) {
            _xifexpression = true;
        } else {
            _xifexpression = false;
        }
        boolean toolchainChanged = _xifexpression;
        if (toolchainChanged) {
            new CleanBuildJob(messages[0]).schedule();
        }
        IPreferenceStore _preferenceStore = this.getPreferenceStore();
        _preferenceStore.removePropertyChangeListener(propertyChangeCollector);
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
