/*
 * Stores one particle's position, motion, size and animation state; reset reinitialises a particle
 * in place, setting its position, aiming its velocity along an angle and clearing its timers and
 * flags.
 */
package newpackage;

public final class Particle {

    /**
     * Keeps the controller reference passed in at construction.
     */
    public Particle(GameController world) {
        this.world = world;
    }
    
    
    float posX; 
    float posY; 
    float velocityX; 
    float velocityY; 
    float elapsed;
    int lifespan;
    float radius;
    float speed;
    float mass;
    float friction;
    float damping = 0.1f;
    float width; 
    float height; 
    float drag;
    float angle; 
    float spin; 

    int frame; 
    int tick; 
    int phase = 0;
    boolean visible; 
    boolean fading; 
    
    int index;
    
    
    GameController world;
    
    
    final void reset(float x, float y, float r){
        posX = x;
        posY = y;
        angle = r;
        elapsed = 0;
        
        // Speed magnitude; with angle 90 the velocity becomes about (0, 0.01), with angle 0 it is
        // (0.01, 0).
        double vel = 0.01;
        
        // Velocity points along the angle, given in degrees
        velocityX = (float)(Math.cos(Math.toRadians(angle)) * vel);
        velocityY = (float)(Math.sin(Math.toRadians(angle)) * vel);
        lifespan = 100;
        fading = false;
        visible = true;
        frame = 0;
        tick = 0;
        phase = 0;
        lifespan = 10;
        index = 0;
    }
}
