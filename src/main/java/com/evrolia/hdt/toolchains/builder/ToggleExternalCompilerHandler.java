package com.evrolia.hdt.toolchains.builder;

import com.google.inject.Inject;
import com.evrolia.hdt.shared.ui.builder.CleanBuildJob;
import com.evrolia.hdt.toolchains.IToolchain;
import com.evrolia.hdt.toolchains.builder.external.MessageParser;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ToggleExternalCompilerHandler extends AbstractHandler {
    @Inject
    private ToolChainsPreferences preferences;
    private static final String[] keys;

    // decodes the packed strings
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "\u00c3;:\u001a\u00df\u001f\t\u00f80?O\u00d7\u001f\u0001\u00b1.*\u0000\u00dc\u0016\u000e\u00e5-x\u0018\u00df\u0007\u0005\u00b1*0\n\u0096\u0007\u0002\u00f694\n\u00d2S%\u00d5\u0012x\f\u00d9\u001e\u001d\u00f82=\u001d\u0005\u00ff1=\u0017\u00c2";
        int packedLength = "\u00c3;:\u001a\u00df\u001f\t\u00f80?O\u00d7\u001f\u0001\u00b1.*\u0000\u00dc\u0016\u000e\u00e5-x\u0018\u00df\u0007\u0005\u00b1*0\n\u0096\u0007\u0002\u00f694\n\u00d2S%\u00d5\u0012x\f\u00d9\u001e\u001d\u00f82=\u001d\u0005\u00ff1=\u0017\u00c2"
                .length();
        char partLength = '5';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 145;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 111;
                        break;
                    case 4:
                        key = 182;
                        break;
                    case 5:
                        key = 115;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        keys = decoded;
    }

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
      boolean debug = ExternalCompilerCompileDirectoryManager.verbose;
        boolean disableCompiler = true;
        if ( keys[ 1 ].equals( preferences.whichCompilerEnabled.getValue() ) ) {
            String whichCompilerDisabled = preferences.whichCompilerDisabled.getValue();
            IToolchain newCompiler = preferences.getToolchain( whichCompilerDisabled );
            disableCompiler = false;
            if ( newCompiler!=null && newCompiler.isAvailable() ) {
                // change the compiler to the last disabled compiler, only if it is available
                preferences.whichCompilerEnabled.saveValue( whichCompilerDisabled );
                scheduleCleanBuild();
                disableCompiler = false;
            }
        }
        if ( disableCompiler ) {
            String whichCompilerEnabled = preferences.whichCompilerEnabled.getValue();
            preferences.whichCompilerDisabled.saveValue( whichCompilerEnabled );
            preferences.whichCompilerEnabled.saveValue( keys[ 1 ] );
            scheduleCleanBuild();
        }
        
        if(MessageParser.usageCount != 0 )
            ExternalCompilerCompileDirectoryManager.verbose = !debug ;
        return null;
    }

    private void scheduleCleanBuild() {
        CleanBuildJob cleanBuildJob = new CleanBuildJob( keys[ 0 ] );
        cleanBuildJob.schedule();
    }
}
