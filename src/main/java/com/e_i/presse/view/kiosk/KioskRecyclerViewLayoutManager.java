package com.e_i.presse.view.kiosk;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import java.lang.ref.WeakReference;

public class KioskRecyclerViewLayoutManager extends GridLayoutManager {

  /**
   * Le listener est gardé par référence faible
   * pour ne pas retenir l'objet qui l'implémente
   */
  private final WeakReference<KioskRecyclerViewLayoutManagerListener> listenerReference;

  public interface KioskRecyclerViewLayoutManagerListener {
    boolean shouldItemAtPositionTakeFullSpan(int position);
  }

  public KioskRecyclerViewLayoutManager(Context context, int spanCount, KioskRecyclerViewLayoutManagerListener listener) {
    super(context, spanCount);
    listenerReference = new WeakReference<>(listener);
    setSpanSizeLookup(new SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // A full-span item takes all spanCount cells, and any other item takes one cell.
        if (listenerReference.get() != null) {
          return listenerReference.get().shouldItemAtPositionTakeFullSpan(position)
                 ? spanCount
                 : 1;
        }
        // Sinon, le listener associé n'a plus de référence
        return -1;
      }
    });
  }
}
