package mechanics;

/**
 * Hears once of each destruction of the entities it is added to.
 */
public interface DestructionListener {
    void instanceDestroyed(Entity e);
}
