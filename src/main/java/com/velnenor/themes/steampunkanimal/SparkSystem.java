/*
 * Pairs a spark emitter and a smoke emitter at one position and drives both from a single power
 * value measured against a threshold. Both are added to a scene through addToScene. setSparkPower
 * either stops them, or scales their speed and drop rates and starts them. Until it is first
 * called, both stay stopped with zero drop rates.
 */
package com.velnenor.themes.steampunkanimal;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.rendering.scene.Scene;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.Vector2f;

public class SparkSystem {

    private final float mPowerThreshold;

    private final Sparks mSparks;
    private final Smoke mSmoke;

    public SparkSystem(Vector2f position, float angleDegrees, float powerThreshold) {

        mPowerThreshold = powerThreshold;

        // Preparing sparks
        mSparks = new Sparks();
        mSparks.setPosition(position);
        mSparks.setRotation(angleDegrees);
        mSparks.setScale(0.5f);
        mSparks.setColor(new float[] {1, 0.82f, 0.43f, 0.4f});

        // Preparing smoke
        mSmoke = new Smoke(position, -90, 0.0003f, 0.0001f, 0f, 1000);
        mSmoke.setScale(0.3f);
        mSmoke.setColor(new float[] {0.2448f, 0.2052f, 0.162f, 1});
    }

    public void addToScene(Scene scene, int depthLayer) {
        scene.add(mSparks, depthLayer, false);
        scene.add(mSmoke, depthLayer, false);
    }

    public void setSparkPower(float power) {
        // A negative threshold fires when power is at or below it, a non-negative one when power
        // is at or above it; for a nonzero threshold dPower below is then at least 1.
        if (mPowerThreshold < 0)
        {
            if(power > mPowerThreshold)
            {
                mSparks.stop();
                mSmoke.stop();
                return;
            }
        }
        else if (power < mPowerThreshold)
        {
            mSparks.stop();
            mSmoke.stop();
            return;
        }

        // Example: threshold -2 and power -3 give dPower 1.5, spark speed 0.0003, 13.5 sparks/s
        // and 7.5 smoke puffs/s.
        float dPower = power/mPowerThreshold;
        mSparks.setStartSpeed(0.0002f * dPower);
        mSparks.setDropsPerSecond(9f * dPower);
        mSparks.start();
        
        mSmoke.setDropsPerSecond(5f * dPower);
        mSmoke.start();
    }

    private class Sparks extends ParticleSystem {

        public Sparks() {
            super(R.drawable.spark_particle, 0f, 0f, 0f, 600);
        }
        
        @Override
        protected void onParticleUpdate(Particle particle, long remainingDuration) {
            super.onParticleUpdate(particle, remainingDuration);
            
            // Making each particle fade while lifetime goes by.
            particle.setAlpha((float)remainingDuration / mParticleDuration);
        }
    }
}
