/*
 * Starts the game and owns its window and the globals other classes read. main strips leading
 * dashes from the arguments, then either builds Main straight away or passes the argument set to
 * SettingsConfig on the Swing event thread. The constructor first shows a loader window whose bar
 * a Swing timer eases toward a target progress. It then reads settings, creates audio, OpenGL
 * capabilities, the Scene and an Animator-driven GLCanvas, and shows an undecorated frame holding
 * that canvas. setFullScreen swaps the frame between screen-sized bounds and the remembered
 * windowed size, using ignoreResize so the fullscreen resize is not remembered.
 */
package main;

import audio.Audio;

import com.jogamp.nativewindow.AbstractGraphicsDevice;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.Animator;
import com.jogamp.opengl.util.AnimatorBase;

import graphics.GFX;
import graphics.MTL;

import io.IOH;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import mechanics.Scene;

public class Main {

	public static BufferedImage icon;
	
	
	//Initialize variables
	static int preferredWidth = 640;//Width to use in setting sizes
	static int preferredHeight = 480;//Height to use in setting sizes
	/**
	 * Windowed size, first taken after pack and then updated by every resize that ignoreResize
	 * does not mark; restored when leaving fullscreen.
	 */
	private static int originalWidth; //Original width for windowed mode
	private static int originalHeight;//Original height for windowed mode
	/**
	 * Covers exactly one resize event: the component listener skips recording that size and then
	 * clears the flag.
	 */
	public static boolean ignoreResize = false;
	public static int FPS = 30;
	public static boolean isFullscreen = false;
	private static final String TITLE = "Pika pika";
	//location of window
	private static Integer x = null;
	/**
	 * While null, getXPos and getYPos centre the window on the default screen instead.
	 */
	private static Integer y = null;

	//General resistances
	public static double airResistance;
	public static final double GROUND_FRICTION_STANDARD = 0.6;
	
	
	public static Cursor noCursor;
	public static Frame frame;
	public static JFrame loadFrame;
	public static BufferedImage loadImage, screenImage;
	/**
	 * Fraction the loader panel draws; the timer moves it toward targetLoadProgress.
	 */
	protected static double loadProgress;
	
	// Shared between threads; accessed through the synchronized getter and setter
	protected static double targetLoadProgress;

	public static IOH io;
	public static Scene scene;
	public static AnimatorBase animator;
	public static AbstractGraphicsDevice device;
	public static GLProfile profile;
	public static GLCapabilities caps;
	public static GLCanvas canvas;
	public static Audio audio;
	public static GFX gfx;
	public static MTL mtl;
	
	//Modifiable variables
	public static int audioBuffer = 8;
	public static int sampleRate = 22050; //in Hz
	public static boolean alwaysUseDisplayLists = false;
	public static boolean forcePOTs = false;
	public static boolean useVBO = true;
	public static boolean bilinearMag = false;
	public static boolean bilinearMin = false;
	
	
	/**
	 * Main method
	 */
	public static void main(String[] args) {
		
		//Load the icon
		try {
			icon = ImageIO.read(new File("res/icon.png"));
		} catch (IOException err) {
			err.printStackTrace();
		}

		
		HashSet<String> argSet = new HashSet<String>();
		//Strip '-'s from arguments and strip repeats
		for (int c=0;c<args.length;c++) {
			int i;
			// Counts leading dashes, so "-skipSettings" and "--skipSettings" both become
			// "skipSettings" and the set keeps one copy.
			for (i=0;i<args[c].length() && args[c].charAt(i)=='-';i++);
			argSet.add(args[c].substring(i));
		}
		
		// With skipSettings, Main is built on the calling thread and no settings screen is shown.
		if (argSet.contains("skipSettings")) {
			new Main(argSet); 
			
		} else {
			//Bring up config screen
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
			
				public void run() {
					new SettingsConfig(argSet);
				}
			
			});
		}
		
	}
	
	/**
	 * Main constructor
	 */
	public Main(HashSet<String> args) {
		loadProgress = 0.0;
		// The targets 0.5, 0.75 and 1 mark setup stages; the bar glides toward each rather than
		// jumping.
		setTargetLoadProgress(0.5);
		
		
		// Unless noErrorHandler is given, everything written to System.err goes to the
		// ErrorHandler's stream.
		if (!args.contains("noErrorHandler")) System.setErr(new ErrorHandler().getStream());
		
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
		
			public void run() {
				
				showLoaderFrame();
				
				// Fires every 100 ms on the Swing thread, which keeps its repaints off the
				// constructor's thread.
				Timer t = new Timer(100, new ActionListener() {
				
					@Override
					public void actionPerformed(ActionEvent e) {
						// The timer stops itself once loadFrame is null.
						if (loadFrame == null) {
							((Timer) e.getSource()).stop();
						} else {
							// Moves one sixth of the remaining gap per tick. Starting at 0 with
							// target 0.5 it gives 0.0833, then 0.1528, approaching but never
							// passing the target.
							loadProgress = (loadProgress*5 + getTargetLoadProgress())/6.0;
							loadFrame.getContentPane().repaint();
							loadFrame.repaint();
						}
					}
				
				});
				
				t.start();
				
				
			}
			
		});
		
		setTargetLoadProgress(0.75);
		
		// Settings are read and then written back before any of the setup below runs.
		Settings.readSettings();
		
		Settings.writeSettings();
		
		//INITIALIZE
		
		//General resistances
		airResistance = 0.0007;
		
		
		Toolkit t = Toolkit.getDefaultToolkit();
		// A new ARGB image starts fully transparent, so this 1x1 image gives an invisible cursor,
		// which the frame uses.
		Image cursorImage = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
		noCursor = t.createCustomCursor(cursorImage,new Point(0,0), "none");
		
		audio = new Audio();
		
		setTargetLoadProgress(1);
		
		//Init OpenGL stuff
		System.out.println("Initializing OpenGL");
		device = GLProfile.getDefaultDevice();
		profile = GLProfile.get(device, "GL2");
		
		caps = new GLCapabilities(profile);
		
		// Requests 24-bit opaque colour with double buffering and no alpha, stencil or multisample
		// buffers.
		caps.setAlphaBits(0);
		caps.setRedBits(8);
		caps.setGreenBits(8);
		caps.setBlueBits(8);
		caps.setBackgroundOpaque(true);
		caps.setDoubleBuffered(true);
		caps.setHardwareAccelerated(true);
		caps.setSampleBuffers(false);
		caps.setStencilBits(0);
		caps.setStereo(false);
		
		scene = new Scene(preferredWidth,preferredHeight);
		
		
		//Init canvas
		System.out.println("Creating GLCanvas.");
		// The canvas is static, so building a second Main fails here.
		if (canvas != null) throw new RuntimeException("Canvas already exists!");
		canvas = new GLCanvas(caps);
		canvas.addGLEventListener(scene);
		canvas.setPreferredSize(new Dimension(preferredWidth,preferredHeight));

		//Init IOH
		io = new IOH(this);

		//Run daemon forever
		Thread sleeper = new Thread() {
			
			public void run() {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					//Do nothing; interruption just stops this thread
				}
			}
			
		};
		
		// Being a daemon, this endlessly sleeping thread does not keep the JVM running on its own.
		sleeper.setDaemon(true);
		sleeper.start();
		
		//Create animator
		animator = new Animator();
		animator.add(canvas);
		((Animator) animator).setRunAsFastAsPossible(true);
		//Create frame
		frame = new Frame(TITLE) {
			
			// The window-closing listener routes here. The animator is stopped before the scene is
			// disposed, and the process then exits.
			public void dispose() {
				System.out.println("System exit");
				animator.stop();
				scene.dispose(null);
				super.dispose();
				System.exit(0);
			}
			
		};
		if (icon != null) frame.setIconImage(icon);
		frame.setCursor(noCursor);
		// AWT allows setUndecorated only before the frame becomes displayable, so it must stay
		// ahead of pack.
		frame.setUndecorated(true);
		
		frame.add(canvas);
		frame.setResizable(false);

		frame.pack();

		// The packed size wraps the canvas's preferred 640x480; with no decorations there are no
		// borders to add.
		originalWidth = frame.getWidth();
		originalHeight = frame.getHeight();
		
		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				frame.dispose();
			}
			
		});
		
		frame.addComponentListener(new ComponentAdapter() {
			
			public void componentResized(ComponentEvent e) {
				if (!ignoreResize) {
					originalWidth = e.getComponent().getWidth();
					originalHeight = e.getComponent().getHeight();
				}
				ignoreResize = false;
			}
			
		});
		
		canvas.requestFocusInWindow();

		System.out.println("Attempting to display GLCanvas.");
		frame.setVisible(true);
		
	}
	
	
	
	/**
	 * Synchronized because the constructor's thread writes the target while the Swing timer reads
	 * it.
	 */
	private static synchronized void setTargetLoadProgress(double progress) {
		targetLoadProgress = progress;
	}
	
	private static synchronized double getTargetLoadProgress() {
		return targetLoadProgress;
	}
	
	/**
	 * Shows loader frame
	 */
	private void showLoaderFrame() {
		try {
			loadFrame = new JFrame();
			if (icon != null) loadFrame.setIconImage(icon);
			loadFrame.setUndecorated(true);
			
			File img = new File("res/in.png");
			if (!img.exists()) {
				// Shows the dialog, and the thrown exception then reaches the catch, which ends
				// the process with status 1.
				error("The loader image \"in.png\" was missing.\nPlease make sure you have extracted the\narchive to your disk before running the game.\n\nExiting game.","Loader image missing");
				throw new IOException("Missing image file");
			}
			loadImage = ImageIO.read(img);
			JPanel p = new JPanel() {
				
				public void paintComponent(Graphics g) {
					g.drawImage(screenImage, 0, 0, null);
					// Reveals the left 260x410 part of the image from the right edge. At progress
					// 0.25, source columns 0 to 65 are drawn at x 195 to 260. Source columns 300
					// to 600 are then drawn over the whole panel.
					g.drawImage(loadImage, (int) (260*(1-loadProgress)), 0, 260, 410, 0, 0, (int) (260*loadProgress), 410, null);
					g.drawImage(loadImage, 0, 0, 300, 410, 300, 0, 600, 410, null);
				}
			
			};
			p.setPreferredSize(new Dimension(260,410));
			loadFrame.setContentPane(p);
			loadFrame.pack();
			
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			
			// Sits against the right edge of the screen, vertically centred (205 is half the 410
			// height).
			loadFrame.setLocation(screenSize.width-260, screenSize.height/2 - 205);
			
			// Captures the screen under the window before it is shown; paintComponent draws this
			// as the background.
			screenImage = IOH.robot.createScreenCapture(loadFrame.getBounds());
			
			loadFrame.setVisible(true);
			
		} catch (IOException e) {
			System.err.println("Loader Image Missing");
			System.exit(1);
		}
		
	}
	
	public static void error(String message, String caption) {
		JOptionPane.showMessageDialog(null, message, caption, JOptionPane.ERROR_MESSAGE);
	}
	
	public static void setFullScreen(boolean full) {
		System.out.println(full + ", " + originalWidth + ", " + originalHeight);
		isFullscreen = full;
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
		
			public void run() {
				// isFullscreen is read when the task runs, so the latest call decides the bounds.
				if (isFullscreen) {
					ignoreResize = true;
					Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
					frame.setBounds(0,0,(int) screenSize.getWidth(),(int) screenSize.getHeight());
				}else{
					frame.setBounds(getXPos(),getYPos(),originalWidth,originalHeight);
				}
			}
		
		});
		
	}
	
	private static int getXPos() {
		if (x==null) {
			final Rectangle bb = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
			// Centres the window: on a 1920-wide screen starting at 0 with width 640, this gives
			// 960 - 320 = 640.
			return (int) (bb.getCenterX() - originalWidth/2);
		} else {
			return x;
		}
	}
	private static int getYPos() {
		if (y==null) {
			final Rectangle bb = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
			return (int) (bb.getCenterY() - originalHeight/2);
		} else {
			return y;
		}
	}
	
	/**
	 * Interruption is ignored and the method simply returns early.
	 */
	public static void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			
		}
	}
	
}
