/*
 * Builds a window with two columns of labels and controls, filled from the saved settings. Start
 * copies every control back into Main's fields, saves them, disposes the window and constructs
 * Main on a new thread. The args set passes to Main unchanged.
 */
package main;

import java.awt.GridLayout;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The settings screen: shows the saved settings, and Start saves them and starts the game.
 */
public class SettingsConfig extends JFrame {
	
	private JPanel panel;
	
	public SettingsConfig(HashSet<String> args) {
		super("Settings");
		// The file is read before any control is built, so each control starts from the stored
		// value rather than Main's initial one.
		Settings.readSettings();
		if (Main.icon != null) setIconImage(Main.icon);
		
		// Zero rows with two columns lets GridLayout add rows as needed. spinner and checkBox each
		// add a label and then its control, so every control sits to the right of its label.
		panel = new JPanel(new GridLayout(0, 2, 8, 4));
		JSpinner fps = spinner("FPS", Main.FPS);
		JSpinner audioBuffer = spinner("Audio buffer (KiB)", Main.audioBuffer);
		JSpinner sampleRate = spinner("Sample rate (Hz)", Main.sampleRate);
		JCheckBox fullscreen = checkBox("Full screen", Main.isFullscreen);
		JCheckBox vbo = checkBox("Use VBOs", Main.useVBO);
		JCheckBox displayLists = checkBox("Always use display lists", Main.alwaysUseDisplayLists);
		JCheckBox pots = checkBox("Force power-of-two textures", Main.forcePOTs);
		JCheckBox mag = checkBox("Bilinear magnification", Main.bilinearMag);
		JCheckBox min = checkBox("Bilinear minification", Main.bilinearMin);
		
		JButton start = new JButton("Start");
		start.addActionListener(e -> {
			// These casts hold because each spinner model is built from an int, so the spinners
			// return Integer values.
			Main.FPS = (Integer) fps.getValue();
			Main.audioBuffer = (Integer) audioBuffer.getValue();
			Main.sampleRate = (Integer) sampleRate.getValue();
			Main.isFullscreen = fullscreen.isSelected();
			Main.useVBO = vbo.isSelected();
			Main.alwaysUseDisplayLists = displayLists.isSelected();
			Main.forcePOTs = pots.isSelected();
			Main.bilinearMag = mag.isSelected();
			Main.bilinearMin = min.isSelected();
			Settings.writeSettings();
			dispose();
			//Main's constructor needs a free event thread for the loader
			new Thread(() -> new Main(args)).start();
		});
		// An empty label fills the left cell of the last row, which puts Start in the right
		// column.
		panel.add(new JLabel());
		panel.add(start);
		
		setContentPane(panel);
		//Closing without Start ends the program
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	//At least 1: Scene divides by the FPS
	private JSpinner spinner(String label, int value) {
		JSpinner s = new JSpinner(new SpinnerNumberModel(value, 1, Integer.MAX_VALUE, 1));
		panel.add(new JLabel(label));
		panel.add(s);
		return s;
	}
	
	private JCheckBox checkBox(String label, boolean value) {
		JCheckBox c = new JCheckBox("", value);
		panel.add(new JLabel(label));
		panel.add(c);
		return c;
	}
	
}
