/*
 * Smoke particle system whose particles start tiny, grow and fade out over their lifetime.
 */
package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

public class Smoke extends ParticleSystem {
    
    public Smoke(Vector2f position, float angleDegrees, float startSpeed, float drag, float dropsPerSecond,
            long particleDuration) {
        super(R.drawable.smoke_particle, startSpeed, drag, dropsPerSecond, particleDuration);

        setPosition(position);
        setRotation(angleDegrees);
    }

    @Override
    protected void onParticleAdded(Particle particle) {
        particle.setScale(0.01f);
        
        super.onParticleAdded(particle);
    }
    
    @Override
    protected void onParticleUpdate(Particle particle, long remainingDuration) {
        super.onParticleUpdate(particle, remainingDuration);
        
        // dt runs from 1 at birth to 0 at expiry, so scale grows from 0.001 to 0.3 and alpha falls
        // from 1 to 0; halfway gives scale 0.1505 and alpha 0.5.
        float dt = (float)remainingDuration / mParticleDuration;
        particle.setScale(0.3f - 0.299f * dt);
        particle.setAlpha(dt);
    }
}
