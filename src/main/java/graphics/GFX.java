package graphics;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import main.Main;

import mechanics.Scene;

/**
 * Sets up the 2D view and draws textures on one unit quad.
 */
public class GFX {
    public static GL2 gl;
    public static GLU glu;
    public static final float[] WHITE = {1, 1, 1, 1};
    private static boolean vbo;
    private static int quad;
    
    public GFX(GL2 gl) {
        GFX.gl = gl;
        GFX.glu = new GLU();
        // The game's area, origin top-left and y down; the viewport only scales it.
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrtho(0, Scene.width, Scene.height, 0, -1000, 1000);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL2.GL_TEXTURE_2D);
        gl.glEnable(GL2.GL_BLEND);
        BlendMode.NORMAL.set();
        // The unit square, corners (0,0) to (1,1); its texture coordinates are the same.
        float[] corners = {0, 0, 1, 0, 1, 1, 0, 1};
        vbo = Main.useVBO && !Main.alwaysUseDisplayLists;
        if (vbo) {
            int[] id = new int[1];
            gl.glGenBuffers(1, id, 0);
            gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, id[0]);
            gl.glBufferData(GL2.GL_ARRAY_BUFFER, corners.length * 4, Buffers.newDirectFloatBuffer(corners), GL2.GL_STATIC_DRAW);
            gl.glVertexPointer(2, GL2.GL_FLOAT, 0, 0);
            gl.glTexCoordPointer(2, GL2.GL_FLOAT, 0, 0);
            gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        } else {
            quad = gl.glGenLists(1);
            gl.glNewList(quad, GL2.GL_COMPILE);
            gl.glBegin(GL2.GL_QUADS);
            for (int i = 0 ; i < corners.length ; i += 2) {
                gl.glTexCoord2f(corners[i], corners[i+1]);
                gl.glVertex2f(corners[i], corners[i+1]);
            }
            gl.glEnd();
            gl.glEndList();
        }
    }
    
    /**
     * Draws a frame of tex with its top-left corner at (x, y, z), scaled and rotated about that
     * corner; orientation 1 mirrors it left to right in its own place.
     */
    public static void drawTexture(Tex tex, int frame, float x, float y, float z, int orientation, float xScale, float yScale, float angle) {
        gl.glBindTexture(GL2.GL_TEXTURE_2D, tex.id);
        // Pick the frame's part of the texture.
        gl.glMatrixMode(GL2.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(frame * tex.u, 0, 0);
        gl.glScalef(tex.u, tex.v, 1);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glTranslatef(x, y, z);
        gl.glRotatef(angle, 0, 0, 1);
        gl.glScalef(tex.width * xScale, tex.height * yScale, 1);
        if (orientation == 1) {
            gl.glTranslatef(1, 0, 0);
            gl.glScalef(-1, 1, 1);
        }
        if (vbo) {
            gl.glDrawArrays(GL2.GL_QUADS, 0, 4);
        } else {
            gl.glCallList(quad);
        }
        gl.glPopMatrix();
    }
}
