/*
 * Copies Main's nine settings to and from a Properties file. readSettings replaces each field only
 * where its stored text parses, and writeSettings stores every field as text. If the file is
 * missing or unreadable, all of Main's current values are kept.
 */
package main;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Keeps Main's settings in settings.properties in the working directory, one key per field.
 */
public class Settings {
	
	private static final String FILE = "settings.properties";
	
	public static void readSettings() {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(FILE)) {
			p.load(in);
		} catch (IOException e) {
			//No file yet: the defaults stay
			return;
		}
		// Each read gets the field's current value as its fallback, so an absent or malformed key
		// leaves that field as it was. For example, "audioBuffer=lots" keeps audioBuffer at its
		// default while FPS still changes.
		Main.audioBuffer = read(p, "audioBuffer", Main.audioBuffer);
		Main.sampleRate = read(p, "sampleRate", Main.sampleRate);
		Main.FPS = read(p, "FPS", Main.FPS);
		Main.alwaysUseDisplayLists = read(p, "alwaysUseDisplayLists", Main.alwaysUseDisplayLists);
		Main.forcePOTs = read(p, "forcePOTs", Main.forcePOTs);
		Main.useVBO = read(p, "useVBO", Main.useVBO);
		Main.bilinearMag = read(p, "bilinearMag", Main.bilinearMag);
		Main.bilinearMin = read(p, "bilinearMin", Main.bilinearMin);
		Main.isFullscreen = read(p, "isFullscreen", Main.isFullscreen);
	}
	
	public static void writeSettings() {
		Properties p = new Properties();
		p.setProperty("audioBuffer", "" + Main.audioBuffer);
		p.setProperty("sampleRate", "" + Main.sampleRate);
		p.setProperty("FPS", "" + Main.FPS);
		p.setProperty("alwaysUseDisplayLists", "" + Main.alwaysUseDisplayLists);
		p.setProperty("forcePOTs", "" + Main.forcePOTs);
		p.setProperty("useVBO", "" + Main.useVBO);
		p.setProperty("bilinearMag", "" + Main.bilinearMag);
		p.setProperty("bilinearMin", "" + Main.bilinearMin);
		p.setProperty("isFullscreen", "" + Main.isFullscreen);
		try (FileOutputStream out = new FileOutputStream(FILE)) {
			p.store(out, "Game settings");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//A value that is not a number keeps its default
	private static int read(Properties p, String key, int value) {
		try {
			// An absent key yields the default's own text, which parses back to the same number.
			// Spaces around a stored value are trimmed before parsing.
			return Integer.parseInt(p.getProperty(key, "" + value).trim());
		} catch (NumberFormatException e) {
			return value;
		}
	}
	
	//Only true or false change a boolean
	private static boolean read(Properties p, String key, boolean value) {
		String s = p.getProperty(key, "").trim();
		// After trimming, a match must be exact, so "TRUE" or " yes" keeps the default just as an
		// absent key does.
		return s.equals("true") || s.equals("false") ? s.equals("true") : value;
	}
	
}
