/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees around the pivot (centerX,
 * centerY), while moving it along Z by depth. A Camera created in initialize builds the 3D matrix
 * for each frame. The reverse flag chooses whether the depth offset grows from 0 to depth or
 * shrinks from depth to 0.
 */
package com.elvelin.framework.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3D transformation on the Y axis. Uses matrix transforms to create
 * 3D effects (zoom and rotate).
 * 
 */
public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    /**
     * Created in initialize, so applyTransformation depends on the framework calling initialize
     * first.
     */
    private Camera camera;
    

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
     
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear in the interpolated time: from 0 to 90 degrees at time 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // With reverse the Z offset grows from 0 to depth as time goes from 0 to 1, so the view
        // recedes; without it the offset shrinks from depth to 0.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // save and restore keep each frame's translation and rotation from piling up on the shared
        // Camera.
        camera.restore();

        // The pre and post translations move the pivot to (centerX, centerY): the view is shifted
        // so the center sits at the origin, transformed, and shifted back.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
 
    }
}
