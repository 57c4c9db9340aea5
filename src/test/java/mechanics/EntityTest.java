/*
 * Tests Entity and Scene through one real 640 by 480 Scene and an offscreen GL2 context. It covers
 * depth order, per-step movement, animation and alarms, destruction with listeners, and drawing
 * with tint and mirroring, using both vertex buffers and display lists. Thing counts its
 * callbacks, and the scene is emptied after every test.
 */
package mechanics;

import static org.junit.jupiter.api.Assertions.*;

import calc.V3D;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import graphics.GFX;
import graphics.Tex;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

import main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The entity system through a real Scene, and drawing on an offscreen GL drawable.
class EntityTest {
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    static GL2 gl;
    
    static class Thing extends Entity {
        int animationEnds;
        int[] alarms = new int[16];
        
        Thing(int depth) {
            super(new V3D(0, 0, 0));
            setDepth(depth);
        }
        
        @Override
        public void animationEnd() {
            animationEnds++;
        }
        
        @Override
        public void alarm(int index) {
            alarms[index]++;
        }
    }
    
    @BeforeAll
    static void start() {
        new Scene(640, 480);
        GLProfile profile = GLProfile.get(GLProfile.GL2);
        GLOffscreenAutoDrawable drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 640, 480);
        // One display realises the drawable, and then its context is made current on this thread,
        // where GFX and each Tex issue their GL calls.
        drawable.display();
        drawable.getContext().makeCurrent();
        gl = drawable.getGL().getGL2();
        // GFX is made after the Scene because its projection takes Scene.width and Scene.height.
        new GFX(gl);
    }
    
    @AfterEach
    void clear() {
        Scene.destroyInstances();
    }
    
    // An image of equal vertical stripes, one a colour
    static Tex tex(int width, int height, int... stripes) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0 ; x < width ; x++) {
            for (int y = 0 ; y < height ; y++) {
                // Column x takes stripe x * n / width. With width 8 and four colours, columns 0-1
                // take the first colour, 2-3 the second, and so on.
                image.setRGB(x, y, stripes[x * stripes.length / width]);
            }
        }
        return new Tex(image);
    }
    
    static void assertPixel(int x, int y, int r, int g, int b) {
        ByteBuffer p = ByteBuffer.allocateDirect(4);
        // GL counts rows up from the bottom, so game row y is read at 479 - y in the 480-high
        // buffer.
        gl.glReadPixels(x, 479 - y, 1, 1, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, p);
        String at = "pixel " + x + ", " + y;
        // A tolerance of 2 allows for rounding in blending; for example, half of 255 may read as
        // 127 or 128.
        assertEquals(r, p.get(0) & 255, 2, at);
        assertEquals(g, p.get(1) & 255, 2, at);
        assertEquals(b, p.get(2) & 255, 2, at);
    }
    
    static void assertDescending(int count) {
        Entity[] all = Scene.getInstances();
        assertEquals(count, all.length);
        for (int i = 1 ; i < all.length ; i++) {
            assertTrue(all[i-1].getDepth() >= all[i].getDepth(), "depth order at " + i);
        }
    }
    
    @Test
    void keptInDescendingDepthOrder() {
        Random random = new Random(7);
        // Depths run from -5 to 14, so sixty entities are sure to share depths, and the order must
        // still hold across ties.
        for (int i = 0 ; i < 60 ; i++) new Thing(random.nextInt(20) - 5);
        assertDescending(60);
        Entity[] all = Scene.getInstances();
        all[40].setDepth(100);
        all[3].setDepth(-100);
        all[30].setDepth(7);
        assertDescending(60);
        assertSame(all[40], Scene.getInstances()[0]);
        assertSame(all[3], Scene.getInstances()[59]);
        Scene.destroyInstances();
        assertEquals(0, Scene.getInstances().length);
        for (Entity e : all) assertTrue(e.isDestroyed());
    }
    
    @Test
    void stepMovesAnimatesAndFiresAlarms() {
        Thing t = new Thing(0);
        t.speed = new V3D(1, -2, 0.5);
        t.tex = tex(96, 32, RED);
        t.imageSpeed = 7;
        // With 2.5 to count down, the test expects no call after two steps, exactly one within
        // four, and the slot left at 0.
        t.alarm[3] = 2.5f;
        t.step();
        assertEquals(1, t.pos.x());
        assertEquals(-2, t.pos.y());
        assertEquals(0.5, t.pos.z());
        assertEquals(0, t.lastPos.x());
        // 0 + 7 wraps twice on 3 frames to 1, with one animationEnd
        assertEquals(1, t.image);
        assertEquals(1, t.animationEnds);
        t.imageSpeed = -5;
        t.step();
        assertEquals(2, t.pos.x());
        assertEquals(1, t.lastPos.x());
        // With imageSpeed -5, frame 1 goes to -4, which wraps to 2 on three frames and gives the
        // second animationEnd.
        assertEquals(2, t.image);
        assertEquals(2, t.animationEnds);
        assertEquals(0, t.alarms[3]);
        t.imageSpeed = 0;
        t.step();
        t.step();
        assertEquals(1, t.alarms[3]);
        assertEquals(0, t.alarm[3]);
        assertEquals(2, t.animationEnds);
    }
    
    @Test
    void destroyRemovesOnceAndTellsEachListenerOnce() {
        Thing a = new Thing(3), b = new Thing(2), c = new Thing(1);
        ArrayList<Entity> heard = new ArrayList<Entity>();
        // The same listener added twice is told twice. The second destroy adds no call and leaves
        // the others in order.
        b.addDestructionListener(heard::add);
        b.addDestructionListener(heard::add);
        b.destroy();
        b.destroy();
        assertArrayEquals(new Entity[] {a, c}, Scene.getInstances());
        assertEquals(2, heard.size());
        assertSame(b, heard.get(0));
        assertSame(b, heard.get(1));
        c.destroy();
        assertArrayEquals(new Entity[] {a}, Scene.getInstances());
    }
    
    @Test
    void drawsCurrentFrameTintedAndMirrored() {
        // With a vertex buffer, then with a display list
        for (boolean displayLists : new boolean[] {false, true}) {
            Main.alwaysUseDisplayLists = displayLists;
            new GFX(gl);
            Thing t = new Thing(0);
            // Frame 0 red and green, frame 1 blue and white
            t.tex = tex(8, 4, RED, GREEN, BLUE, WHITE);
            t.image = 1;
            t.pos = new V3D(100, 50, 0);
            // Each frame is 4 by 4, so scale 10 draws a 40 by 40 square from (100, 50). Its left
            // half, x 100 to 120, is blue and its right half is white.
            t.xScale = 10;
            t.yScale = 10;
            // The expected pixels show the colour multiplying each texel: white becomes 128, 255,
            // 255 and blue stays 0, 0, 255.
            t.color = new float[] {0.5f, 1, 1, 1};
            gl.glClearColor(1, 1, 1, 1);
            gl.glClear(GL2.GL_COLOR_BUFFER_BIT);
            t.render();
            assertPixel(110, 70, 0, 0, 255);
            assertPixel(130, 70, 128, 255, 255);
            assertPixel(95, 70, 255, 255, 255);
            // Orientation 1 mirrors inside the same square, so the halves swap and x 145 still
            // shows the cleared background.
            t.orientation = 1;
            gl.glClear(GL2.GL_COLOR_BUFFER_BIT);
            t.render();
            assertPixel(110, 70, 128, 255, 255);
            assertPixel(130, 70, 0, 0, 255);
            assertPixel(145, 70, 255, 255, 255);
            t.destroy();
        }
        Main.alwaysUseDisplayLists = false;
    }
    
    @Test
    void texFrameCountAndSize() {
        Tex strip = tex(96, 32, RED);
        // 96 by 32 holds three 32-pixel frames. At 20 by 40, w / h is 0, so Math.max keeps one
        // frame of full width.
        assertEquals(3, strip.length);
        assertEquals(32, strip.width);
        assertEquals(32, strip.height);
        Tex narrow = tex(20, 40, RED);
        assertEquals(1, narrow.length);
        assertEquals(20, narrow.width);
        // Padded to 8 x 2, frame 2 still shows its own pixels
        Main.forcePOTs = true;
        Tex padded = tex(6, 2, RED, GREEN, BLUE);
        Main.forcePOTs = false;
        assertEquals(3, padded.length);
        assertEquals(2, padded.width);
        gl.glClear(GL2.GL_COLOR_BUFFER_BIT);
        // Padding turns 6 by 2 into 8 by 2, so u is 2/8, and frame 2 starts at 0.5, on the blue
        // stripe. At scale 10 it fills 0 to 20 on both axes, and orientation -1 does not mirror.
        GFX.drawTexture(padded, 2, 0, 0, 0, -1, 10, 10, 0);
        assertPixel(2, 2, 0, 0, 255);
        assertPixel(18, 18, 0, 0, 255);
    }
}
