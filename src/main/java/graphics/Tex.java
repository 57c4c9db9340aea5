package graphics;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import java.awt.image.BufferedImage;

import main.Main;

/**
 * A texture made from one image: a strip of frames side by side, each as wide as the image is
 * high. Made on the GL thread.
 */
public class Tex {
    public final int length; // frame count
    public final int width, height; // one frame's size in pixels
    final int id;
    final float u, v; // one frame's width and height in texture coordinates
    
    public Tex(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        length = Math.max(1, w / h);
        width = w / length;
        height = h;
        // Pad to power-of-two sides where the driver or the settings want it; only the image's
        // own part is drawn.
        int texW = Main.forcePOTs ? powerOfTwo(w) : w;
        int texH = Main.forcePOTs ? powerOfTwo(h) : h;
        BufferedImage padded = new BufferedImage(texW, texH, BufferedImage.TYPE_INT_ARGB);
        padded.getGraphics().drawImage(image, 0, 0, null);
        int[] argb = padded.getRGB(0, 0, texW, texH, null, 0, texW);
        u = (float) width / texW;
        v = (float) height / texH;
        
        GL2 gl = GFX.gl;
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        id = ids[0];
        gl.glBindTexture(GL2.GL_TEXTURE_2D, id);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, Main.bilinearMag ? GL2.GL_LINEAR : GL2.GL_NEAREST);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, Main.bilinearMin ? GL2.GL_LINEAR : GL2.GL_NEAREST);
        // An ARGB int read as BGRA with reversed packing gives each channel its own place.
        gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL2.GL_RGBA, texW, texH, 0, GL2.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV, Buffers.newDirectIntBuffer(argb));
    }
    
    private static int powerOfTwo(int n) {
        int p = 1;
        while (p < n) p *= 2;
        return p;
    }
}
