package audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import main.Main;

/**
 * The game's sound output: 16-bit signed mono PCM at Main.sampleRate, Main.audioBuffer KiB
 * buffered.
 */
public class Audio {
    private SourceDataLine line;
    
    public Audio() {
        AudioFormat format = new AudioFormat(Main.sampleRate, 16, 1, true, false);
        try {
            line = AudioSystem.getSourceDataLine(format);
            line.open(format, Main.audioBuffer * 1024);
            line.start();
        } catch (LineUnavailableException | IllegalArgumentException e) {
            // No sound device: the game goes on without sound.
            System.err.println("Sound is off: " + e.getMessage());
        }
    }
}
