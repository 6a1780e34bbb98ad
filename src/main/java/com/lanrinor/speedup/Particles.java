package com.lanrinor.speedup;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Random;

/**
 * A trail of bitmap particles, such as the smoke behind the car. Each step adds new particles at
 * the given point, moves every live one by speed in particle_direction (degrees: 0 points up the
 * screen, 180 down) and drops it after particle_life steps.
 */
public class Particles {

    Bitmap image;
    int particles_per_step, spread_x, spread_y;
    float x, y, speed;
    int particle_direction, particle_life;

    /**
     * Live particles as {x, y, age}.
     */
    ArrayList<float[]> particles = new ArrayList<float[]>();
    Random random = new Random();

    /**
     * New particles start up to spread_x and spread_y pixels away from the given point.
     */
    public Particles(Bitmap image, int particles_per_step, float speed, int particle_direction, int spread_x, int spread_y, int particle_life) {
        this.image = image;
        this.particles_per_step = particles_per_step;
        this.speed = speed;
        this.particle_direction = particle_direction;
        this.spread_x = spread_x;
        this.spread_y = spread_y;
        this.particle_life = particle_life;
    }

    public void step(float x, float y) {
        this.x = x;
        this.y = y;
        for (int i = 0; i < particles_per_step; i++) {
            particles.add(new float[]{
                    x + random.nextInt(2 * spread_x + 1) - spread_x,
                    y + random.nextInt(2 * spread_y + 1) - spread_y,
                    0});
        }
        double angle = Math.toRadians(particle_direction);
        for (int i = particles.size() - 1; i >= 0; i--) {
            float[] particle = particles.get(i);
            particle[0] += speed * Math.sin(angle);
            particle[1] -= speed * Math.cos(angle);
            particle[2]++;
            if (particle[2] >= particle_life) {
                particles.remove(i);
            }
        }
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < particles.size(); i++) {
            float[] particle = particles.get(i);
            canvas.drawBitmap(image, particle[0] - image.getWidth() / 2, particle[1] - image.getHeight() / 2, null);
        }
    }
}
