package main;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Keeps what the game prints to System.err in error.log in the working directory.
 */
public class ErrorHandler {
	
	private static final String FILE = "error.log";
	
	public PrintStream getStream() {
		try {
			//Appends, flushed as it goes
			return new PrintStream(new FileOutputStream(FILE, true), true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return System.err;
		}
	}
	
}
