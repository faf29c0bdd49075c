/*
 * Base for item animators that holds a list of pending views, a listener reference to the
 * RecyclerView and separate add, remove, move and change durations, and leaves running, changing,
 * ending and status checks to subclasses. Its two concrete helpers work from a ViewHolder's flags:
 * notifyRecycled hands a holder that cannot be recycled back to its owner, and endAnimation,
 * called when a holder's animation finishes, makes it recyclable again and takes its view out of
 * the recycler's child list when the child helper's bucket marks it.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class AnimatorBase {
   public ArrayList mPendingViews;
   public RecyclerViewRef mListener;
   public long mAddDuration;
   public long mRemoveDuration;
   public long mMoveDuration;
   public long mChangeDuration;

   /**
    * Acts only when the holder is not recyclable and flag bit 4 is clear; a holder with no owner
    * is left as it is.
    */
   public static void notifyRecycled(ViewHolder view) {
      int flags = view.mFlags;
      if (!view.isRecyclable() && (flags & 4) == 0) {
         RecyclerView owner = view.owner;
         if (owner != null) {
            owner.G(view);
         }
      }

   }

   public abstract void runPendingAnimation(ViewHolder holder);

   public abstract boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, ItemInfo preInfo, ItemInfo postInfo);

   public abstract void endAnimations();

   public abstract boolean isRunning();

   /**
    * Without a listener nothing happens, not even the recyclable reset below.
    */
   public final void endAnimation(ViewHolder item) {
      RecyclerViewRef listener = this.mListener;
      if (listener != null) {
         RecyclerView recycler = (RecyclerView)listener.recyclerView;
         boolean removed = true;
         item.setIsRecyclable(true);
         View itemView = item.itemView;
         // The shadowed link is dropped only when there is no shadowing holder; the shadowing link
         // is then cleared in every case.
         if (item.mShadowedHolder != null && item.mShadowingHolder == null) {
            item.mShadowedHolder = null;
         }

         item.mShadowingHolder = null;
         // Holders with flag 16 set skip all the child-list work and their views stay attached.
         if ((item.mFlags & 16) == 0) {
            ViewInfoStore viewInfoStore = recycler.c;
            recycler.e0();
            PaddingSeedStream childHelper = recycler.f;
            Bucket bucket = (Bucket)childHelper.bucket;
            ProxyDispatcher callback = (ProxyDispatcher)childHelper.callback;
            int index = ((RecyclerView)callback.delegate).indexOfChild(itemView);
            // An index of -1 still counts as removed, so the holder is purged from viewInfoStore;
            // a found view counts only when its bucket bit is set, e.g. index 3 with bit 3 clear
            // leaves removed false.
            if (index == -1) {
               childHelper.hideView(itemView);
            } else if (bucket.get(index)) {
               bucket.remove(index);
               childHelper.hideView(itemView);
               callback.removeChildAt(index);
            } else {
               removed = false;
            }

            if (removed) {
               ViewHolder holder = RecyclerView.J(itemView);
               viewInfoStore.removeViewHolder(holder);
               viewInfoStore.onViewDetached(holder);
            }

            // f0 receives true when the view stayed; a view that stayed and is tmp-detached is
            // then removed as a detached view.
            recycler.f0(!removed);
            if (!removed && item.isTmpDetached()) {
               recycler.removeDetachedView(itemView, false);
            }
         }
      }

   }
}
