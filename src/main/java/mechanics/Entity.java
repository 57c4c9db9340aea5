/*
 * Base class for scene objects: each one registers itself with Scene when constructed, moves by
 * its speed, advances its animation frame and countdown alarms in step, and draws its current
 * texture frame in render. Scene drives the calls each frame: step for every live instance, then
 * endStep, then render for the visible ones. Depth and list position are shared with Scene, which
 * keeps listPosition equal to the entity's index in its depth-sorted list. setDepth asks Scene to
 * move the entity, and destroy removes it once and then notifies the registered listeners.
 */
package mechanics;

import calc.V3D;

import com.jogamp.opengl.GL2;

import graphics.BlendMode;
import graphics.GFX;
import graphics.Tex;

import java.util.ArrayList;

public abstract class Entity {    
    private static long currentID;
    private long id;
    private int depth;
    /**
     * Index in Scene's instance list, or -1 before the first insertion; Scene treats -1 as a new
     * entity to add to the pass that is running.
     */
    private int listPosition;
    private boolean destroyed;
    private ArrayList<DestructionListener> destructionListeners;
    public float xScale, yScale, angle;
    public V3D pos, speed, lastPos;
    public Tex tex;
    /**
     * One countdown per slot of alarm, where 0 means inactive; color is an RGBA tint for drawing.
     */
    public float[] alarm, color;
    public float image, imageSpeed;
    public int orientation;
    public BlendMode bm;
    public boolean visible;
    
    /**
     * Registration comes last, after all defaults are set, so Scene sees depth 0 here; a Scene
     * must already exist or addInstance has no target.
     */
    public Entity(V3D pos) {
        this.pos = pos;
        this.orientation = -1;
        this.id = currentID;
        currentID++;
        this.lastPos = pos.clone();
        this.destroyed = false;
        this.speed = new V3D(0, 0, 0);
        this.xScale = 1;
        this.yScale = 1;
        this.angle = 0;
        this.tex = null;
        this.image = 0;
        this.imageSpeed = 1;
        this.color = GFX.WHITE.clone();
        this.alarm = new float[16];
        this.visible = true;
        this.listPosition = -1;
        this.destructionListeners = new ArrayList<DestructionListener>();
        
        Scene.addInstance(this);
    }
    
    /**
     * Saves the previous position, adds speed, moves image by imageSpeed and wraps it back into 0
     * to tex.length, then counts alarms down.
     */
    public void step() {
        lastPos.set(pos);
        pos.add(speed);
        if (tex != null) {
            image += imageSpeed;
            // Limits animationEnd to one call per step even when a large imageSpeed wraps several
            // times, e.g. length 4, image 3, speed 6 gives 9, then 5, then 1, with a single call.
            boolean called = false;
            while (image >= tex.length) {
                image -= tex.length;
                if (!called) {
                    animationEnd();
                    called = true;
                }
            }
            // A negative imageSpeed plays the animation backwards, and wrapping below zero also
            // counts as an animation end.
            while (image < 0) {
                image += tex.length;
                if (!called) {
                    animationEnd();
                    called = true;
                }
            }
        } else {
            image = 0;
        }
        for (int i = 0 ; i < alarm.length ; i++) {
            // Only nonzero slots count down, so an alarm set to 3 fires on the third step; the
            // slot is zeroed before alarm(i) so the handler may set it again.
            if (alarm[i] != 0) {
                alarm[i]--;
                if (alarm[i] <= 0) {
                    alarm[i] = 0;
                    alarm(i);
                }
            }
        }
    }
    
    public void endStep() {}
    
    public void alarm(int index) {}
    
    public void animationEnd() {}
    
    public final long getID() {
        return id;
    }
    
    public void render() {
        // Wraps again so a texture or image changed after step still gives a valid frame; the
        // frame index is truncated to int.
        if (tex != null) {
            while (image >= tex.length) {
                image -= tex.length;
            }
            while (image < 0) {
                image += tex.length;
            }
            if (bm != null) {
                bm.set();
            }
            GL2 gl = GFX.gl;
            gl.glColor4fv(color, 0);
            GFX.drawTexture(tex, (int) image, (float) pos.x(), (float) pos.y(), (float) pos.z(), orientation, xScale, yScale, angle);
            // Color and blend mode are restored to white and NORMAL so the next entity drawn is
            // not tinted.
            gl.glColor4fv(GFX.WHITE, 0);
            if (bm != null) {
                BlendMode.NORMAL.set();
            }
        }
    }
    
    public void programEnd() {}
    
    public void destroy() {
        // Makes destroy idempotent; Scene removal uses the current listPosition, and listeners run
        // only after removal.
        if (!destroyed) {
            Scene.removeInstance(this);
            destroyed = true;
            for (DestructionListener d : destructionListeners) {
                d.instanceDestroyed(this);
            }
        }
    }
    
    public final void setDepth(int newDepth) {
        if (depth != newDepth) {
            depth = newDepth;
            // Skips the reorder when the entity is not yet in Scene's list.
            if (listPosition != -1) {
                Scene.depthChanged(this);
            }
        }
    }
    
    public final int getDepth() {
        return depth;
    }
    
    public final void setListPosition(int position) {
        listPosition = position;
    }
    
    public final int getListPosition() {
        return listPosition;
    }
    
    /**
     * Called by Scene when an insert or removal earlier in the list moves this entity by one slot.
     */
    public final void shiftListPosition(int shift) {
        listPosition += shift;
    }
    
    public final boolean isDestroyed() {
        return destroyed;
    }
    
    public void addDestructionListener(DestructionListener listener) {
        destructionListeners.add(listener);
    }
    
    public void removeDestructionListener(DestructionListener listener) {
        destructionListeners.remove(listener);
    }
}
