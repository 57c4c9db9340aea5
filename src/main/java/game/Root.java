package game;

import calc.V3D;

import main.Main;

import mechanics.Entity;

/**
 * The game's root entity: shows the title texture.
 */
public class Root extends Entity {
    
    public Root(V3D pos) {
        super(pos);
        tex = Main.mtl.get("title");
    }
}
