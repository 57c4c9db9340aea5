package calc;

/**
 * A point or vector in 3D, changed in place.
 */
public class V3D implements Cloneable {
    private double x, y, z;
    
    public V3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public double x() {
        return x;
    }
    
    public double y() {
        return y;
    }
    
    public double z() {
        return z;
    }
    
    // Copies v's values into this one.
    public void set(V3D v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }
    
    // Adds v's values to this one.
    public void add(V3D v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }
    
    @Override
    public V3D clone() {
        return new V3D(x, y, z);
    }
}
