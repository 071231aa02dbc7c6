/*
 * Drives the preference pages, the toolchain setup wizard page and the configure-compilers popup
 * through real SWT dialogs opened without blocking. Buttons are pressed by their data or label
 * text, and the test then checks the preferences that were saved. Preference state is shared with
 * other tests through TestPlugin, so each test first calls TestPlugin.activate or saves the values
 * it relies on. The dialog field lets the AfterEach hook close whatever a test left open.
 */
package com.evrolia.hdt.toolchains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrolia.hdt.shared.ui.builder.CleanBuildJob;
import com.evrolia.hdt.toolchains.builder.external.ConfigureCompilersPopup;
import com.evrolia.hdt.toolchains.mentor.ModelSimPreferencePage;
import com.evrolia.hdt.toolchains.mentor.ModelSimToolchain;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferencePage;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;
import com.evrolia.hdt.toolchains.wizards.ToolchainSetupWizardPage;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xtext.ui.editor.preferences.AbstractPreferencePage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preference pages, the setup wizard page and the configure-compilers popup, opened as the IDE opens them.
 */
class PagesTest {
	@TempDir
	File dir;
	/**
	 * Set by open; closed after each test if its shell still exists.
	 */
	PreferenceDialog dialog;
	final ModelSimToolchain modelsim = TestPlugin.get(ModelSimToolchain.class);

	<T extends AbstractPreferencePage> T open(T page) {
		// The page is initialised before it is wrapped in a node and shown, as the workbench does;
		// no workbench is passed.
		page.init(null);
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("page", page));
		dialog = new PreferenceDialog(null, manager);
		// Without this, open would run the event loop until the dialog closed and the test would
		// hang.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return page;
	}

	void pressOk() {
		// The OK button is found by the button id stored as widget data; the id is boxed so that
		// equals compares it with the Integer the dialog stores.
		TestPlugin.press(TestPlugin.widgets(dialog.getShell(), Button.class).stream()
				.filter(button -> Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())).findFirst().get());
	}

	void pressRestoreDefaults() {
		// The restore button is matched by its label text instead.
		TestPlugin.press(TestPlugin.widgets(dialog.getShell(), Button.class).stream()
				.filter(button -> button.getText().contains("Defaults")).findFirst().get());
	}

	@AfterEach
	void close() {
		// The shell is null once the dialog has closed, for example after pressOk, so a second
		// close is skipped.
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
	}

	@Test
	void toolchainsPageOffersTheAvailableCompilersAndRebuildsOnAChange() throws Exception {
		// The test starts with the disabled toolchain active, so picking the modelsim radio is a
		// change that should schedule a rebuild.
		ToolChainsPreferences preferences = TestPlugin.activate(DisabledToolchain.KEY);
		ToolChainsPreferencePage page = open(TestPlugin.get(ToolChainsPreferencePage.class));
		// Radio buttons are the ones whose data is a String, the toolchain key.
		List<Button> radios = TestPlugin.widgets(dialog.getShell(), Button.class).stream()
				.filter(button -> button.getData() instanceof String).collect(Collectors.toList());
		assertEquals(List.of(DisabledToolchain.KEY, "modelsim", "riviera"),
				radios.stream().map(Button::getData).collect(Collectors.toList()));
		// Only the disabled choice is enabled; the other two keys are listed but the test expects
		// them to be unavailable in this setup.
		assertEquals(List.of(true, false, false), radios.stream().map(Button::isEnabled).collect(Collectors.toList()));

		// The press and OK run inside jobsScheduledBy so that the clean build scheduled by the
		// change is captured.
		List<Job> scheduled = TestPlugin.jobsScheduledBy(() -> {
			// press sets the selection and fires Selection directly, so it works even though this
			// radio is disabled.
			TestPlugin.press(radios.get(1));
			pressOk();
		});
		assertEquals("modelsim", preferences.whichCompilerEnabled.getValue());
		assertTrue(scheduled.stream().anyMatch(CleanBuildJob.class::isInstance));
		// After OK the dialog disposes the page, so its control is gone or disposed.
		assertTrue(page.getControl() == null || page.getControl().isDisposed());
	}

	@Test
	void toolchainsPageDefaultsToTheDisabledCompiler() {
		TestPlugin.activate("modelsim");
		open(TestPlugin.get(ToolChainsPreferencePage.class));
		// Restoring defaults and pressing OK must store the disabled key, replacing the modelsim
		// value set above.
		pressRestoreDefaults();
		pressOk();
		assertEquals(DisabledToolchain.KEY, TestPlugin.get(ToolChainsPreferences.class).whichCompilerEnabled.getValue());
	}

	@Test
	void modelSimPageValidatesTheFolderAsTypedAndRestoresDefaults() {
		TestPlugin.activate(DisabledToolchain.KEY);
		ModelSimPreferencePage page = open(TestPlugin.get(ModelSimPreferencePage.class));
		// The first Text in the page is taken to be the path field.
		Text path = TestPlugin.widgets((Composite) page.getControl(), Text.class).get(0);
		// The temp folder is empty, so validation fails and the message names vcom among the
		// missing files.
		path.setText(dir.getPath());
		assertFalse(page.isValid());
		assertTrue(page.getErrorMessage().contains("vcom"), page.getErrorMessage());
		path.setText(TestPlugin.MODELSIM.getPath());
		assertTrue(page.isValid());
		assertNull(page.getErrorMessage());

		// A non-default vcom argument is saved so that restoring defaults can be seen resetting it
		// to -quiet.
		modelsim.getPreferences().argumentsVcom.saveValue("-explicit");
		// An invalid path is typed first; restoring defaults must put the stub folder path back
		// and make the page valid again.
		path.setText(dir.getPath());
		pressRestoreDefaults();
		assertEquals(TestPlugin.MODELSIM.getPath(), path.getText());
		assertTrue(page.isValid());
		pressOk();
		// Defaults are stored only on OK, after which the vcom arguments read -quiet.
		assertEquals("-quiet", modelsim.getPreferences().argumentsVcom.getValue());
	}

	@Test
	void pathValidationNamesWhatIsMissing() {
		assertNull(modelsim.validatePath(""));
		assertNull(modelsim.validatePath(TestPlugin.MODELSIM.getPath()));
		// A folder that does not exist is reported before any file check.
		assertEquals("The folder " + dir + "/none does not exist", modelsim.validatePath(dir + "/none"));
		new File(dir, "vcom").mkdir();
		// A directory named vcom does not count as the vcom executable, so all four VHDL tools are
		// listed as missing.
		assertEquals("The folder " + dir + " lacks vcom, vdel, vlib, vmap", modelsim.validatePath(dir.getPath()));
	}

	@Test
	void setupWizardPageIsCompleteOnlyForAValidFolder() {
		// For an empty path the page shows a prompt; any other path is checked by the modelsim
		// toolchain. The empty default makes the page start incomplete.
		ToolchainSetupWizardPage page = new ToolchainSetupWizardPage("modelsim") {
			@Override
			protected String getMessage(String path) {
				return path.isEmpty() ? "Choose a folder" : modelsim.validatePath(path);
			}

			@Override
			protected String getDefault() {
				return "";
			}
		};
		// A minimal wizard whose only role is to host the page in a dialog.
		Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				return true;
			}
		};
		wizard.addPage(page);
		WizardDialog wizardDialog = new WizardDialog(null, wizard);
		wizardDialog.setBlockOnOpen(false);
		wizardDialog.open();
		// The finally block closes this dialog even if an assertion fails, because the AfterEach
		// hook closes only the preference dialog.
		try {
			Text path = TestPlugin.widgets(wizardDialog.getShell(), Text.class).get(0);
			assertFalse(page.isPageComplete());
			assertEquals("Choose a folder", page.getErrorMessage());
			// Setting the text triggers revalidation, and the empty temp folder is rejected with a
			// message containing lacks.
			path.setText(dir.getPath());
			assertFalse(page.isPageComplete());
			assertTrue(page.getErrorMessage().contains("lacks"));
			path.setText(TestPlugin.MODELSIM.getPath());
			assertTrue(page.isPageComplete());
			assertNull(page.getErrorMessage());
		} finally {
			wizardDialog.close();
		}
	}

	@Test
	void configurePopupMakesTheFoundModelSimTheCompiler() {
		ToolChainsPreferences preferences = TestPlugin.activate(DisabledToolchain.KEY);
		// The saved path is cleared first, so the path checked after the first button is pressed
		// must come from the popup.
		modelsim.getPathPreference().saveValue("");
		ConfigureCompilersPopup popup = new ConfigureCompilersPopup(null);
		popup.open();
		List<Button> buttons = TestPlugin.widgets(popup.getShell(), Button.class);
		// The popup is expected to have exactly two buttons; the first accepts the found
		// installation.
		assertEquals(2, buttons.size());
		assertFalse(TestPlugin.texts(popup.getShell()).isEmpty());
		TestPlugin.press(buttons.get(0));
		assertEquals("modelsim", preferences.whichCompilerEnabled.getValue());
		// Accepting saves both the active compiler key and the stub folder path, then closes the
		// popup, whose shell is then null.
		assertEquals(TestPlugin.MODELSIM.getPath(), modelsim.getPathPreference().getValue());
		assertNull(popup.getShell());
	}
}
