/*
 * Starts the whole game once for all tests, with a settings file that sets FPS to 40 and gives
 * audioBuffer a malformed value. The tests then watch the running window from outside through the
 * Robot: the settings round trip, the title on screen, the error log, and the numpad keys. All
 * tests share one game and its captured System.out, and key presses reach the game through the
 * operating system.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import io.IOH;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import mechanics.Scene;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The real game, started with --skipSettings as from the command line.
class GameTest {
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	static Color title;
	
	@BeforeAll
	static void start() throws Exception {
		// The malformed audioBuffer should fall back to the default, which the settings test
		// expects to be 8 and to be written back as "8".
		Files.writeString(Path.of("settings.properties"), "FPS=40\naudioBuffer=lots\n");
		// The title image's pixel at the middle of 640 by 480 is the colour expected at the canvas
		// centre.
		title = new Color(ImageIO.read(new File("res/tex/title.png")).getRGB(320, 240));
		System.setOut(new PrintStream(out, true));
		Main.main(new String[] {"--skipSettings"});
		// Waits for the texture library and the first entity, so later pixel checks see a drawn
		// scene.
		waitFor(() -> Main.mtl != null && Scene.getInstances().length == 1);
		Point p = Main.canvas.getLocationOnScreen();
		IOH.robot.mouseMove(p.x + 320, p.y + 240);
		// The numpad sends digits with Num Lock on
		if (!Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_NUM_LOCK)) key(KeyEvent.VK_NUM_LOCK, 100);
	}
	
	static void waitFor(BooleanSupplier condition) {
		// Polls up to 200 times at 50 ms each, about ten seconds. It then asserts once more, so a
		// timeout fails on the condition's last value.
		for (int i = 0 ; i < 200 && !condition.getAsBoolean() ; i++) Main.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
	
	static void key(int code, int held) {
		IOH.robot.keyPress(code);
		Main.sleep(held);
		IOH.robot.keyRelease(code);
		// The 300 ms pause after release gives the game frames to see the key go up before the
		// next action.
		Main.sleep(300);
	}
	
	// Waits for a frame that shows it
	static void assertPixel(Color expected, int x, int y) {
		waitFor(() -> expected.equals(IOH.robot.getPixelColor(x, y)));
	}
	
	@Test
	void settingsAreReadAndWrittenBack() throws Exception {
		assertEquals(40, Main.FPS);
		assertEquals(8, Main.audioBuffer);
		Properties p = new Properties();
		p.load(new FileReader("settings.properties"));
		// Nine keys, one for each field Settings writes.
		assertEquals(9, p.size());
		assertEquals("40", p.get("FPS"));
		assertEquals("8", p.get("audioBuffer"));
	}
	
	@Test
	void windowShowsTheTitle() {
		Point p = Main.canvas.getLocationOnScreen();
		assertEquals(new Dimension(640, 480), Main.canvas.getSize());
		assertPixel(title, p.x + 320, p.y + 240);
		assertPixel(title, p.x + 5, p.y + 475);
	}
	
	@Test
	void systemErrGoesToTheLog() throws Exception {
		String line = "logged " + System.nanoTime();
		System.err.println(line);
		assertTrue(Files.readString(Path.of("error.log")).contains(line));
	}
	
	@Test
	void numpad4TogglesFullScreen() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		key(KeyEvent.VK_NUMPAD4, 50);
		waitFor(() -> Main.frame.getWidth() == screen.width && Main.frame.getHeight() == screen.height);
		assertPixel(title, screen.width / 2, screen.height / 2);
		// The screen is not 4:3, so the view leaves white bars at one pair of edges
		assertPixel(Color.WHITE, 0, 0);
		key(KeyEvent.VK_NUMPAD4, 50);
		waitFor(() -> Main.frame.getWidth() == 640 && Main.frame.getHeight() == 480);
	}
	
	@Test
	void numpad2HeldPrintsTheFrameRate() {
		key(KeyEvent.VK_NUMPAD2, 500);
		// Frame rate, frame budget at 40 FPS, frame time
		assertTrue(out.toString().matches("(?s).*(\\d+|N/A), 25, \\d+\n.*"), out.toString());
	}
}
