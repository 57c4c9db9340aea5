package io;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;

import main.Main;

/**
 * Keyboard input, seen a frame at a time: key events that come in between frames count from the
 * next step() on.
 */
public class IOH implements KeyListener {
    public static Robot robot;
    // Keys held and keys that went down, as the current frame sees them
    private static HashSet<Integer> held = new HashSet<Integer>(), pressed = new HashSet<Integer>();
    // The same, from the events since the last step
    private static HashSet<Integer> nextHeld = new HashSet<Integer>(), nextPressed = new HashSet<Integer>();
    
    // The loader may capture the screen before any IOH is made.
    static {
        try {
            robot = new Robot();
        } catch (AWTException e) {
            e.printStackTrace();
        }
    }
    
    public IOH(Main main) {
        Main.canvas.addKeyListener(this);
    }
    
    public static synchronized void step() {
        held = new HashSet<Integer>(nextHeld);
        pressed.addAll(nextPressed);
        nextPressed.clear();
    }
    
    public static synchronized void endStep() {
        pressed.clear();
    }
    
    public static synchronized boolean checkKey(int code) {
        return held.contains(code);
    }
    
    public static synchronized boolean checkKeyPressed(int code) {
        return pressed.contains(code);
    }
    
    @Override
    public void keyPressed(KeyEvent e) {
        synchronized (IOH.class) {
            // Auto-repeat sends presses of a key already held: they do not count again.
            if (nextHeld.add(e.getKeyCode())) nextPressed.add(e.getKeyCode());
        }
    }
    
    @Override
    public void keyReleased(KeyEvent e) {
        synchronized (IOH.class) {
            nextHeld.remove(e.getKeyCode());
        }
    }
    
    @Override
    public void keyTyped(KeyEvent e) {}
}
