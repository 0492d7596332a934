/*
 * Emits textured particles from a sprite batch at a fixed rate while started and visible, and
 * moves each one until its lifetime runs out. The batch update counts down to the next drop and
 * adds a particle with a randomly scattered start velocity. Each particle then applies drag, moves
 * by its velocity and removes itself from the batch when expired. Subclasses shape particles
 * through the onParticleAdded and onParticleUpdate hooks, which read the protected speed, drag and
 * duration fields.
 */
package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Geometry;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.Sprite;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.ParentBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.gfx.geometries.batch.SpriteBatch;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Random;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

public class ParticleSystem extends SpriteBatch {

    // This is the maximum scatter of particles given in radians.
    private static final float MAX_SCATTER_RADIANS = (float)(15 * Math.PI / 180);
    
    protected float mStartSpeed;
    protected float mDrag;
    protected long mParticleDuration;
    protected long mInterDropWait;
    
    private boolean mIsStarted = false;
    /**
     * Starts at 0, so the first update after start() drops a particle at once; stop() does not
     * reset it, so a restart resumes the old countdown.
     */
    private long mMillisToNextDrop = 0;
    
    public ParticleSystem(int particleResId, float startSpeed, float drag, float dropsPerSecond,
            long particleDuration) {
        super(particleResId);
        
        setStartSpeed(startSpeed);
        mDrag = drag;
        setDropsPerSecond(dropsPerSecond);
        mParticleDuration = particleDuration;
    }
    
    public void start() {
        if (!mIsStarted) {
            mIsStarted = true;
        }
    }
    
    public void stop() {
        if (mIsStarted) {
            mIsStarted = false;
        }
    }
    
    public void setStartSpeed(float startSpeed) {
        mStartSpeed = startSpeed;
    }
    
    public void setDropsPerSecond(float dropRate) {
        // Wait in ms between drops, e.g. 9 drops/s gives 111 ms; a rate of 0 gives infinity, which
        // the cast turns into Long.MAX_VALUE, so no further drop is scheduled.
        mInterDropWait = (long)(1000f / dropRate);
    }
    
    @Override
    public void onUpdate(long millisSinceLastUpdate) {
        
        if (isVisible()) {
            super.onUpdate(millisSinceLastUpdate);
            
            if (mIsStarted) {
                mMillisToNextDrop -= millisSinceLastUpdate;
                
                // At most one particle is added per update, so the frame rate caps the effective
                // drop rate.
                if (mMillisToNextDrop < 0) {

                    // Adding a particle
                    Vector2f particleStartSpeed = new Vector2f(mStartSpeed, 0);
                    // The start velocity points along the local x axis and is turned by a random
                    // angle within ±15 degrees.
                    particleStartSpeed = particleStartSpeed.rotate(
                            new Random().nextFloat(
                                    -MAX_SCATTER_RADIANS,
                                    MAX_SCATTER_RADIANS
                            )
                    );
                    
                    Particle particle = new Particle(particleStartSpeed);
                    this.add(particle);
                    
                    mMillisToNextDrop = mInterDropWait;
                }
            }
        }
    }
    
    
    protected void onParticleAdded(Particle particle) {
        // Override if you want to control particle when they are added.
    }
    
    protected void onParticleUpdate(Particle particle, long remainingDuration) {
        // Override if you want to control the way particles move/die.
    }
    
    /**
     * Particle class.
     * Particles live until remaining duration reaches 0.
     */
    protected class Particle extends Sprite {

        private boolean mIsExpired = false;
        private Vector2f mVelocity;
        private long mRemainingDuration;
        
        public Particle(Vector2f velocity) {
            mVelocity = velocity;
            mRemainingDuration = mParticleDuration;
        }
        
        @Override
        public Geometry init(ParentBatch parentBatch, float[] volumeCoords, float[] textureCoords,
                float[] normalCoords) {
            // Lets subclasses set the visible attributes of the particle.
            onParticleAdded(this);
            
            // Because the hook runs before super.init, subclass settings are in place before the
            // geometry is set up.
            super.init(parentBatch, volumeCoords, textureCoords, normalCoords);
            return this;
        }
        
        @Override
        public void onUpdate(long millisSinceLastUpdate) {

            if (!mIsExpired) {
                mRemainingDuration -= millisSinceLastUpdate;
                
                if (mRemainingDuration <= 0) {
                    mIsExpired = true;
                    // An expiring particle is removed but still gets its hook call and one last
                    // move in this same update.
                    ParticleSystem.this.remove(this);
                }
                
                ParticleSystem.this.onParticleUpdate(this, mRemainingDuration);
                
                // Drag affects velocity.
                Vector2f drag = mVelocity.mulitply(mDrag * millisSinceLastUpdate);
                // Velocity shrinks by drag times the elapsed ms, e.g. drag 0.0001 over 16 ms keeps
                // 99.84%. Translation then uses velocity times ms, so speeds are in units per
                // millisecond.
                mVelocity = mVelocity.subtract(drag);
                
                // Off we go
                this.translate(mVelocity.mulitply(millisSinceLastUpdate));
            }
        }
    }
}
