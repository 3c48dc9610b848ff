package com.brirenex.lgufanberspploffline;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Adjusts the span count so that each column is close to the width it
 * would have on the full screen with the requested span count. The span
 * count is recomputed when attached.
 */
public class ColumnGridLayoutManager extends GridLayoutManager 
{
	/**
	 * Weak so the manager does not keep a detached view alive. It is cleared on detach, so
	 * computeSpanCount then returns the requested count.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef;
	protected int spanCount;

	/**
	 * @param context The {@link Context}.
	 * @param spanCount Column count.
	 */
	public ColumnGridLayoutManager(Context context, int spanCount)
	{
		super(context, spanCount);
		recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	/**
	 * Computes the column count, from the requested one up to eight more,
	 * whose column width is nearest to the screen width divided by the
	 * requested count.
	 *
	 * @param columnsRequested The number of requested span count.
	 * @return The best number of columns. Returns the requested count if the view is missing, not yet laid out or adaptive columns are not used.
	 */
	protected final int computeSpanCount(final int columnsRequested)
	{
		RecyclerView recyclerView = recyclerViewRef.get();

		if (recyclerView == null)
		{
			return columnsRequested;
		}
		else
		{
			// The view has width 0 before its first layout. The listener reruns the computation
			// once the view is laid out and then removes itself.
			if (recyclerView.getWidth() == 0)
			{
				ViewTreeObserver vto = recyclerView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
				return columnsRequested;
			}
			else
			{
				Context context = recyclerView.getContext();
				if (DisplayUtils.canAdaptColumns(context))
				{
					int bestColumnsRequested = columnsRequested;
					int itemViewWidth = recyclerView.getWidth();
					// Integer division, so columnsRequested must be positive.
					int screenColumnWidth = DisplayUtils.getScreenWidth(context) / columnsRequested;
					int minDiff = Integer.MAX_VALUE;
					int oldDiff = Integer.MAX_VALUE;
					// For example, with a 1080 px screen and 2 columns requested, the target width
					// is 540. For a 2160 px view, 2 columns give 1080 (diff 540), 3 give 720 (diff
					// 180), 4 give 540 (diff 0) and 5 give 432 (diff 108), so the loop stops there
					// and returns 4.
					for (int i = 0; i < 9; i++)
					{
						int newColumnsRequested = columnsRequested + i;
						int boxWidthNewColumns = itemViewWidth / newColumnsRequested;
						int diff = Math.abs(boxWidthNewColumns - screenColumnWidth);
						if (diff < minDiff)
						{
							minDiff = diff;
							bestColumnsRequested = newColumnsRequested;
						}
						else if(diff > oldDiff)
						{
							break;
						}
						oldDiff = diff;
					}
					return bestColumnsRequested;
				}
				else
				{
					recyclerView.getWidth();
					return columnsRequested;
				}
			}
		}
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView)
	{
		super.onAttachedToWindow(recyclerView);
		recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
		super.setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler)
	{
		super.onDetachedFromWindow(recyclerView, recycler);
		recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount)
	{
		super.setSpanCount(spanCount);
		// This field is the requested count. onAttachedToWindow and the updater set the computed
		// count through GridLayoutManager, so each computation starts from the requested one.
		this.spanCount = spanCount;
	}

	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener
	{
		private RecyclerView recyclerView;

		public SpanCountUpdater(RecyclerView recyclerView)
		{
			super();
			this.recyclerView = recyclerView;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		@SuppressWarnings("deprecation")
		public final void onGlobalLayout()
		{
			View view = recyclerView;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			else
			{
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
		}
	}
}
