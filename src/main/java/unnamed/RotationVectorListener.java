/*
 * Turns rotation-vector sensor events into a view matrix and roll angle for each RotationConsumer.
 * Each event builds a rotation matrix, remaps it for the current display rotation and for an
 * upright device, reads the roll, rotates the matrix 90 degrees about X and multiplies it by a
 * reference matrix fixed from the first event. rotationMatrix and remappedMatrix are scratch
 * arrays swapped as input and output, so events must be handled one at a time.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Display;

public final class RotationVectorListener implements SensorEventListener {
   public final Display display;
   public final RotationConsumer[] consumers;
   public final float[] rotationMatrix = new float[16];
   public final float[] remappedMatrix = new float[16];
   /**
    * Computed once by MatrixUtils.computeReference from the first event's rotated matrix and
    * reused for all later events.
    */
   public final float[] referenceMatrix = new float[16];
   public final float[] orientationAngles = new float[3];
   public boolean matrixInitialized;

   public RotationVectorListener(Display display, RotationConsumer... consumers) {
      super();
      this.display = display;
      this.consumers = consumers;
   }

   @Override
   public final void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override
   public final void onSensorChanged(SensorEvent event) {
      float[] values = event.values;
      SensorManager.getRotationMatrixFromVector(this.rotationMatrix, values);
      int rotation = this.display.getRotation();
      // Rotation 0 needs no remap; 1, 2 and 3 pick the axis pairs below, and any other value goes
      // to Checks.unreachable and drops the event.
      if (rotation != 0) {
         // Remap the device axes to follow the display rotation
         int axisX;
         int axisY;
         if (rotation == 1) {
            axisX = SensorManager.AXIS_Y;
            axisY = SensorManager.AXIS_MINUS_X;
         } else if (rotation == 2) {
            axisX = SensorManager.AXIS_MINUS_X;
            axisY = SensorManager.AXIS_MINUS_Y;
         } else if (rotation == 3) {
            axisX = SensorManager.AXIS_MINUS_Y;
            axisY = SensorManager.AXIS_X;
         } else {
            Checks.unreachable();
            return;
         }

         // remapCoordinateSystem needs distinct input and output arrays, so the matrix is copied
         // to remappedMatrix and the result written back into rotationMatrix.
         System.arraycopy(this.rotationMatrix, 0, this.remappedMatrix, 0, this.remappedMatrix.length);
         SensorManager.remapCoordinateSystem(this.remappedMatrix, axisX, axisY, this.rotationMatrix);
      }

      // Mapping Y to minus Z measures orientation as if the device stood upright; index 2 of
      // getOrientation's output is the roll in radians.
      SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, this.remappedMatrix);
      SensorManager.getOrientation(this.remappedMatrix, this.orientationAngles);
      float roll = this.orientationAngles[2];
      Matrix.rotateM(this.rotationMatrix, 0, 90.0F, 1.0F, 0.0F, 0.0F);
      if (!this.matrixInitialized) {
         MatrixUtils.computeReference(this.referenceMatrix, this.rotationMatrix);
         this.matrixInitialized = true;
      }

      System.arraycopy(this.rotationMatrix, 0, this.remappedMatrix, 0, this.remappedMatrix.length);
      // multiplyMM leaves the result undefined when it overlaps an input, hence the copy just
      // before.
      Matrix.multiplyMM(this.rotationMatrix, 0, this.remappedMatrix, 0, this.referenceMatrix, 0);

      // Every consumer gets the same rotationMatrix array, which the next event overwrites, so a
      // consumer that keeps it must copy it.
      for (int i = 0; i < this.consumers.length; i++) {
         this.consumers[i].onOrientationChanged(roll, this.rotationMatrix);
      }
   }
}
