/*
 * Single GL event listener that owns the list of entities and runs the frame loop. display applies
 * any pending reshape as a centred 4:3 viewport, runs step, endStep and render over the list, then
 * sleeps to hold Main.FPS. Entities add and remove themselves through static methods that forward
 * to the one instance kept in me, so that instance must be constructed before any Entity. The list
 * is kept in descending depth order, and stepQueue lets entities created during a step or end-step
 * pass be processed in the same pass.
 */
package mechanics;

import calc.V3D;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;

import game.Root;

import graphics.GFX;
import graphics.MTL;

import io.IOH;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import main.Main;

public class Scene implements GLEventListener {
    public static int width, height;
    public static final int PARTICLE_DEPTH = 0xFFFF0000;
    private static long lastDisplayCompleteTime, lastDisplayEndTime;
    /**
     * Phase counters advanced once per step: blink cycles 0 and 1, and fourstage cycles 0 to 3.
     */
    public static double blink, fourstage;
    private ArrayList<Entity> instances;
    private Queue<Entity> stepQueue;
    private static int x, y;
    private static boolean resized = false;
    /**
     * The one Scene; a second construction throws.
     */
    private static Scene me;
    
    public Scene(int w, int h) {
        if (me != null) {
            throw new RuntimeException("Duplicate scene!");
        }
        me = this;
        Scene.width = w;
        Scene.height = h;
        this.instances = new ArrayList<Entity>();
        
        lastDisplayCompleteTime = System.currentTimeMillis();
        lastDisplayEndTime = lastDisplayCompleteTime;
    }

    @Override
    public void init(GLAutoDrawable glad) {
        if (GFX.gl != null) {
            throw new RuntimeException("Duplicate Scene initialization");
        }
        blink = 0;
        fourstage = 0;
        GL2 gl = (GL2) glad.getGL();
        glad.swapBuffers();
        // Forces power-of-two textures when either check fails, unless they are already forced.
        if ((!gl.isNPOTTextureAvailable() || !gl.isExtensionAvailable("GL_ARB_texture_non_power_of_two")) && !Main.forcePOTs) {
            System.out.println("Non-Power-Of-Two textures not supported by driver. Disabling NPOTs.");
            Main.forcePOTs = true;
        }
        if (!gl.isExtensionAvailable("GL_ARB_vertex_buffer_object") || !gl.isFunctionAvailable("glGenBuffersARB") || !gl.isFunctionAvailable("glBindBufferARB") || !gl.isFunctionAvailable("glBufferDataARB") || !gl.isFunctionAvailable("glDeleteBuffersARB")) {
            System.out.println("VBOs not supported by driver. Disabling VBOs.");
            Main.useVBO = false;
        }
        Main.gfx = new GFX(gl);
        Main.mtl = new MTL();
        new Root(new V3D(0, 0, 0));
        // The loading window is released only after graphics setup, and the animator starts last.
        if (Main.loadFrame != null) {
            Main.loadFrame.setVisible(false);
            Main.loadFrame.dispose();
            Main.loadFrame = null;
            Main.loadImage.flush();
            Main.loadImage = null;
        }
        Main.animator.start();
        Main.setFullScreen(Main.isFullscreen);
    }

    @Override
    public synchronized void display(GLAutoDrawable glad) {
        GFX.gl = (GL2) glad.getGL();
        // Fits the largest 4:3 area inside the reshaped one and centres it, e.g. 1000x600 at x 0
        // gives a ratio of 1.67, so width becomes 800 and x becomes 100. A height of 0 is set to 1
        // so the ratio never divides by zero.
        if (resized) {
            int oldWidth = width, oldHeight = height;
            if (Scene.height == 0) {
                Scene.height = 1;
            }
            double ratio = (double) width / height;
            if (ratio > (4.0 / 3.0)) {
                width = (int) (height * 4.0 / 3.0);
            } else {
                height = (int) (width * 3.0 / 4.0);
            }
            x += (oldWidth - width) / 2;
            y += (oldHeight - height) / 2;
            glad.getGL().glViewport(x, y, width, height);
            resized = false;
        }
        step();
        endStep();
        render();
        long currentTime = System.currentTimeMillis();
        String fpsStr;
        // The rate uses the time since the previous frame's measurement; the same millisecond
        // gives N/A and avoids a division by zero.
        if (currentTime == lastDisplayCompleteTime) {
            fpsStr = "N/A";
        } else {
            fpsStr = "" + (1000 / (currentTime - lastDisplayCompleteTime));
        }
        if (IOH.checkKey(KeyEvent.VK_NUMPAD2)) {
            System.out.println(fpsStr + ", " + (1000/Main.FPS) + ", " + (currentTime - lastDisplayEndTime));
        }
        // Sleeps the rest of the frame budget, e.g. FPS 60 gives 1000/60 = 16 ms, and 10 ms used
        // since the last frame ended leaves 6; over budget it sleeps 0.
        try { Thread.sleep(Math.max(0, (1000 / Main.FPS) - (currentTime-lastDisplayEndTime))); } catch (InterruptedException e) {}
        lastDisplayCompleteTime = currentTime;
        lastDisplayEndTime = System.currentTimeMillis();
    }    
    
    /**
     * Shifts the listPosition of every later entity before inserting, so indices stay equal to
     * positions in the list.
     */
    private synchronized void add(Entity e) {
        int position = findPositionFor(e.getDepth());
        for (int i = position ; i < instances.size() ; i++) {
            instances.get(i).shiftListPosition(1);
        }
        instances.add(position, e);
        // Only entities new to the list are queued into a running pass; a reinsert after a depth
        // change keeps its old position value and is not queued again.
        if (e.getListPosition() == -1 && stepQueue != null) stepQueue.offer(e);
        e.setListPosition(position);
    }
    
    public static void addInstance(Entity e) {
        me.add(e);
    }
    
    /**
     * Relies on an accurate listPosition and leaves it unchanged, which lets reinsert tell a moved
     * entity from a new one.
     */
    private synchronized void remove(Entity e) {
        int position = e.getListPosition();
        for (int i = position+1 ; i < instances.size() ; i++) {
            instances.get(i).shiftListPosition(-1);
        }
        instances.remove(position);
    }
    
    public static void removeInstance(Entity e) {
        me.remove(e);
    }
    
    private synchronized void reinsert(Entity e) {
        // Destroyed entities are already out of the list, so removing them again would take out
        // the wrong index.
        if (!e.isDestroyed()) {
            removeInstance(e);
            addInstance(e);
        }
    }
    
    public static synchronized void depthChanged(Entity e) {
        me.reinsert(e);
    }
    
    // Binary search for the insertion index; instances are kept in descending depth order.
    private int findPositionFor(int depth) {
        int size = instances.size();
        int minimum = 0, maximum = size;
        // Runs floor(log2 size) halvings and then one adjustment. For depths 5, 3, 1 and a new
        // depth of 2, pos 1 holds 3, which is greater than 2, so minimum becomes 1; the final pos
        // is 2, which holds 1, so 2 is inserted there. An empty list gives 0, and an equal depth
        // gives that depth's index.
        int it = 0, its = (size == 0 ? 0 : (int) (Math.log(size) / Math.log(2)));
        boolean found = false;
        int pos = 0;
        while (it < its && !found) {
            pos = (minimum + maximum) / 2;
            int d = instances.get(pos).getDepth();
            if (d == depth) {
                found = true;
            } else if (d < depth) {
                maximum = pos;
            } else {
                minimum = pos;
            }
            it++;
        }
        if (!found && size != 0) {
            pos = (minimum + maximum) / 2;
            if (instances.get(pos).getDepth() > depth) pos++;
        }
        return pos;
    }
    
    private synchronized void render() {
        GFX.gl.glClearColor(1, 1, 1, 1);
        GFX.gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
        
        // A swap interval of 0 turns off waiting for vertical sync, leaving pacing to the sleep in
        // display.
        GFX.gl.setSwapInterval(0);
        
        for (int i = 0 ; i < instances.size() ; i++) {
            Entity e = instances.get(i);
            if (e.visible) e.render();
        }
    }
    
    private synchronized void step() {
        fourstage++;
        if (fourstage >= 4) fourstage = 0;
        blink++;
        if (blink >= 2) blink = 0;
        {
            // Reports one pending GL error per step.
            int error = GFX.gl.glGetError();
            if (error != 0) System.err.println(GFX.glu.gluErrorString(error));
        }
        IOH.step();
        // Queues the current list in depth order; entities destroyed mid-pass are skipped when
        // polled, and entities created mid-pass are added by add.
        stepQueue = new LinkedList<Entity>();
        for (int i = 0 ; i < instances.size() ; i++) {
            stepQueue.offer(instances.get(i));
        }
        while (!stepQueue.isEmpty()) {
            Entity e = stepQueue.poll();
            if (!e.isDestroyed()) e.step();
        }
        // Cleared so that entities added between passes are not queued.
        stepQueue = null;
    }
    
    private synchronized void endStep() {
        stepQueue = new LinkedList<Entity>();
        for (int i = 0 ; i < instances.size() ; i++) {
            stepQueue.offer(instances.get(i));
        }
        while (!stepQueue.isEmpty()) {
            Entity e = stepQueue.poll();
            if (!e.isDestroyed()) e.endStep();
        }
        // The fullscreen toggle runs after all entities' endStep and before IOH.endStep.
        if (IOH.checkKeyPressed(KeyEvent.VK_NUMPAD4)) Main.setFullScreen(!Main.isFullscreen);
        IOH.endStep();
        stepQueue = null;
    }

    @Override
    public void reshape(GLAutoDrawable glad, int x, int y, int width, int height) {
        // Only records the new area; the next display applies it on the drawing call.
        Scene.x = x;
        Scene.y = y;
        Scene.width = width;
        Scene.height = height;
        resized = true;
    }

    private synchronized void programEnd() {
        // Works on a copy of the list so entities can change it while handling programEnd.
        Queue<Entity> q = new LinkedList<Entity>();
        for (int i = 0 ; i < instances.size() ; i++) {
            q.offer(instances.get(i));
        }
        while (!q.isEmpty()) {
            Entity e = q.poll();
            if (!e.isDestroyed()) e.programEnd();
        }
    }
    
    @Override
    public void dispose(GLAutoDrawable glad) {
        programEnd();
    }
    
    /**
     * Returns a new array, so callers can loop over it while entities are added or destroyed.
     */
    private synchronized Entity[] getAll() {
        Entity[] r = new Entity[instances.size()];
        instances.toArray(r);
        return r;
    }

    public static Entity[] getInstances() {
        return me.getAll();
    }
    
    private synchronized void destroyAll() {
        // Copies first because each destroy removes the entity from instances, which would disturb
        // a loop over that list.
        Queue<Entity> q = new LinkedList<Entity>();
        for (Entity e : instances) {
            q.offer(e);
        }
        while (!q.isEmpty()) {
            q.poll().destroy();
        }
    }
    
    public static void destroyInstances() {
        me.destroyAll();
    }
}
