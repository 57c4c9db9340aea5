/*
 * Holds one source and destination factor pair for glBlendFunc; set() applies it through the GL
 * object GFX keeps, so GFX must be made before set() is called.
 */
package graphics;

import com.jogamp.opengl.GL2;

/**
 * A pair of glBlendFunc factors.
 */
public class BlendMode {
    public static final BlendMode NORMAL = new BlendMode(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
    private final int source, destination;
    
    public BlendMode(int source, int destination) {
        this.source = source;
        this.destination = destination;
    }
    
    public void set() {
        GFX.gl.glBlendFunc(source, destination);
    }
}
