/*
 * Reads and writes one float property of a View chosen by kind: 0 alpha, 1 scaleX, 2 scaleY, 3
 * rotation, 4 rotationX, and any other value rotationY.
 */
package unnamed;

import android.view.View;

public final class ViewFloatProperty extends AudioRouteHolder {
    @Override
            public final void setValue(AnimationTarget object, float v) {
                // The target is cast to View, so any other kind of AnimationTarget causes a
                // ClassCastException.
                if (this.kind == 0) {
                            ((View)object).setAlpha(v);
                } else if (this.kind == 1) {
                            ((View)object).setScaleX(v);
                } else if (this.kind == 2) {
                            ((View)object).setScaleY(v);
                } else if (this.kind == 3) {
                            ((View)object).setRotation(v);
                } else if (this.kind == 4) {
                            ((View)object).setRotationX(v);
                } else {
                            ((View)object).setRotationY(v);
                }
            }

    @Override
            public final float getValue(AnimationTarget object) {
                // getValue uses the same kind-to-property mapping as setValue.
                if (this.kind == 0) {
                            return ((View)object).getAlpha();
                } else if (this.kind == 1) {
                            return ((View)object).getScaleX();
                } else if (this.kind == 2) {
                            return ((View)object).getScaleY();
                } else if (this.kind == 3) {
                            return ((View)object).getRotation();
                } else if (this.kind == 4) {
                            return ((View)object).getRotationX();
                } else {
                            return ((View)object).getRotationY();
                }
            }
    public final int kind;
    public ViewFloatProperty(int i) {
            // The superclass always receives 15; kind alone selects the property.
            super(15);
            kind = i;
    }
}
