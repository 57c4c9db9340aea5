/*
 * Loads each PNG in res/tex into a Tex when it is constructed, keyed by the file name without
 * ".png". get returns null for a name that was not loaded. Each Tex calls GL, so the library is
 * built after GFX.
 */
package graphics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * The game's texture library: every PNG in res/tex/ under its file name without ".png".
 */
public class MTL {
    private HashMap<String, Tex> textures = new HashMap<String, Tex>();
    
    public MTL() {
        for (File f : new File("res/tex").listFiles()) {
            String name = f.getName();
            if (name.endsWith(".png")) {
                try {
                    textures.put(name.substring(0, name.length() - 4), new Tex(ImageIO.read(f)));
                } catch (IOException e) {
                    // An unreadable image is skipped after its trace is printed, and the other
                    // files still load.
                    e.printStackTrace();
                }
            }
        }
    }
    
    public Tex get(String name) {
        return textures.get(name);
    }
}
