/*
 * Runs the program with no arguments, so the settings window comes up first. The test reads its
 * controls on the event thread, checks they show the prepared file's values, changes two of them
 * and clicks Start. It then checks that the game starts and that both the file and Main hold the
 * new values.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// The program started with no arguments: the settings screen first.
class SettingsScreenTest {
	
	// The control beside a label
	static Component control(List<Component> all, String label) {
		// SettingsConfig adds each label just before its control, so the next component is the
		// control. The first label with matching text wins.
		for (int i = 0 ; i < all.size() ; i++) {
			if (all.get(i) instanceof JLabel && ((JLabel) all.get(i)).getText().equals(label)) return all.get(i + 1);
		}
		throw new AssertionError("No " + label);
	}
	
	@Test
	void showsSavedSettingsAndStartSavesThemAndStartsTheGame() throws Exception {
		Files.writeString(Path.of("settings.properties"), "FPS=45\nuseVBO=false\n");
		PrintStream console = System.err;
		Main.main(new String[] {"--noErrorHandler"});
		// Swing is read and changed on the event thread only
		List<Component> all = new ArrayList<>();
		// Polls about ten seconds for a showing SettingsConfig and collects its components from
		// the event thread.
		for (int i = 0 ; i < 200 && all.isEmpty() ; i++) {
			Main.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Frame f : Frame.getFrames()) if (f instanceof SettingsConfig && f.isShowing()) all.addAll(Arrays.asList(((SettingsConfig) f).getContentPane().getComponents()));
			});
		}
		assertFalse(all.isEmpty());
		// Start is found as the control after the empty filler label, the only label whose text is
		// "".
		SwingUtilities.invokeAndWait(() -> {
			JSpinner fps = (JSpinner) control(all, "FPS");
			JCheckBox vbo = (JCheckBox) control(all, "Use VBOs");
			assertEquals(45, fps.getValue());
			assertFalse(vbo.isSelected());
			fps.setValue(50);
			vbo.setSelected(true);
			((JButton) control(all, "")).doClick();
			// Start's listener runs inside doClick, so the window is already disposed when doClick
			// returns.
			assertFalse(SwingUtilities.getWindowAncestor(vbo).isDisplayable());
		});
		// The game reads the settings back and writes them again at start
		GameTest.waitFor(() -> Main.canvas != null && Main.canvas.isShowing());
		Properties p = new Properties();
		p.load(new FileReader("settings.properties"));
		assertEquals("50", p.get("FPS"));
		assertEquals("true", p.get("useVBO"));
		assertEquals(50, Main.FPS);
		// --noErrorHandler leaves System.err on the console
		assertSame(console, System.err);
	}
}
