/*
 * Sends synthetic NUMPAD4 events straight to IOH's listener and checks each frame. A press shows
 * in checkKeyPressed for exactly one step, while checkKey follows the held state.
 */
package io;

import static org.junit.jupiter.api.Assertions.*;

import com.jogamp.opengl.awt.GLCanvas;

import java.awt.event.KeyEvent;

import main.Main;

import org.junit.jupiter.api.Test;

class IOHTest {
	
	static KeyEvent event(int id) {
		return new KeyEvent(Main.canvas, id, 0, 0, KeyEvent.VK_NUMPAD4, KeyEvent.CHAR_UNDEFINED);
	}
	
	// One frame: step, what the frame sees, endStep
	static void frame(boolean held, boolean pressed) {
		IOH.step();
		assertEquals(held, IOH.checkKey(KeyEvent.VK_NUMPAD4), "held");
		assertEquals(pressed, IOH.checkKeyPressed(KeyEvent.VK_NUMPAD4), "pressed");
		IOH.endStep();
	}
	
	@Test
	void aPressCountsInOneFrameAndAutoRepeatDoesNotCountAgain() {
		Main.canvas = new GLCanvas();
		new IOH(null);
		// A fresh canvas has no other key listener, so the one IOH registered is at index zero.
		IOH keys = (IOH) Main.canvas.getKeyListeners()[0];
		keys.keyPressed(event(KeyEvent.KEY_PRESSED));
		assertFalse(IOH.checkKeyPressed(KeyEvent.VK_NUMPAD4), "before the frame's step");
		frame(true, true);
		frame(true, false);
		// Auto-repeat while held
		keys.keyPressed(event(KeyEvent.KEY_PRESSED));
		frame(true, false);
		keys.keyReleased(event(KeyEvent.KEY_RELEASED));
		frame(false, false);
		// Down and up again between two frames
		keys.keyPressed(event(KeyEvent.KEY_PRESSED));
		keys.keyReleased(event(KeyEvent.KEY_RELEASED));
		// The press is kept across the release, but the step copies held after the release has
		// already cleared it.
		frame(false, true);
		frame(false, false);
	}
}
