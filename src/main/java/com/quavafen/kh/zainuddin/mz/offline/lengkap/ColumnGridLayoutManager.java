/*
 * A GridLayoutManager that, when adaptive columns are on, replaces the requested span count with
 * one whose column width on the actual RecyclerView is closest to the column width the requested
 * count would give on the full screen. setSpanCount records the requested base count, and
 * computeSpanCount derives the effective count from it when the manager is attached. Before the
 * view has been laid out its width is 0, so the computation is deferred to a one-shot global
 * layout listener that recomputes and applies the count.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 *
 * Extended implementation of GridLayoutManager that supports dynamic
 * assignment of number of spans.
 *
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

  protected int spanCount;

  protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

  public ColumnGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);

  }

  /**
   * Example: a screen width of 1080 with base count 3 targets 360 pixels per column. On a
   * 1600-pixel-wide view, 3 columns give 533 (diff 173), 4 give 400 (diff 40), 5 give 320 (diff
   * 40, a tie, so the loop keeps going), and 6 give 266 (diff 94), which ends the search with 4.
   * Ties keep the smaller count.
   */
  protected final int computeSpanCount(int currentSpanCount) {

    int result = currentSpanCount;


    RecyclerView recyclerView = recyclerViewRef.get();

    if (recyclerView != null) {

      // No width before layout; the current count is returned and the listener applies the real
      // one later.
      if (recyclerView.getWidth() == 0) {

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
      }
      else {

        Context context = recyclerView.getContext();

        if (ScreenUtils.useAdaptiveColumns(context)) {

          int width = recyclerView.getWidth();


          int fixedSize = ScreenUtils.getScreenWidth(context) / currentSpanCount;

          int currentDiff = Integer.MAX_VALUE;

          int adapterSpanCount = currentSpanCount;

          int diff;


          // Try up to 9 span counts, starting at the current one
          for (int i = 0; i < 9; i++) {

            int sc = currentSpanCount + i;

            int actualSize = width / sc;

            diff = Math.abs(actualSize - fixedSize);


            if (diff < currentDiff) {
              adapterSpanCount = sc;

              currentDiff = diff;
            } else if (diff > currentDiff) {
              break;
            }
          }

          result = adapterSpanCount;
        }
      }

    }

    return result;
  }

  @Override
  public void onAttachedToWindow(RecyclerView recyclerView) {
    super.onAttachedToWindow(recyclerView);

    // Must be set before computeSpanCount, which reads the view from this reference.
    recyclerViewRef = new WeakReference<>(recyclerView);

    // Calls super directly so the computed count does not overwrite the base count kept in
    // spanCount.
    super.setSpanCount(computeSpanCount(spanCount));
  }

  @Override
  public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);

    // Cleared so the manager no longer points at a detached view and later computations leave the
    // count unchanged.
    recyclerViewRef = new WeakReference<>(null);
  }

  @Override
  public void setSpanCount(int spanCount) {
    super.setSpanCount(spanCount);

    // Tracked here because computeSpanCount() needs the base count set by callers.
    this.spanCount = spanCount;
  }

  /**
   * Removes itself on the first layout pass, so it fires only once for each registration.
   */
  protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
  {
    private RecyclerView recyclerView;

    public SpanCountLayoutListener(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onGlobalLayout() {

      // The older removal method is the only one available before Jelly Bean.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {

        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }


      // Goes through super for the same reason as onAttachedToWindow: the base count in spanCount
      // must stay the requested one.
      ColumnGridLayoutManager.super.setSpanCount(
        computeSpanCount(spanCount)
      );
    }
  }
}
