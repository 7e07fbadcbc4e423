/*
 * A horizontal carousel of the child slots held under a parent Slot's "children" element. bind
 * stores the parent slot and its listeners, then creates or refreshes the adapter. When scrolling
 * goes idle, the inner scroll listener reports an impression for the first fully visible item and
 * refreshes its countdown. If the last item is visible, it also asks for more slots. onMeasure
 * sizes the list to its first child's height. A global layout listener either repeats the idle
 * handling or resets that height. onAttachedToWindow and the idle handler both read the adapter
 * and listeners that bind sets.
 */
package com.tornerex.widget.slot;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tornerex.R;
import com.tornerex.model.slot.Element;
import com.tornerex.model.slot.Slot;

import java.util.List;

public class BuyNowSlotView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

  public static final String TAG = BuyNowSlotView.class.getName();

  /**
   * Spaces items to be evenly spaced
   */
  public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The spacing is in pixels, read once from a dimension resource.
     */
    private int spacing;

    public SpacesItemDecoration(Context context, int spacingDimensionResId) {
      spacing = context.getResources().getDimensionPixelSize(spacingDimensionResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // Every item gets the spacing on both sides. Neighbouring items are therefore two spacings
      // apart, and the outer edges get one.
      outRect.left = spacing;
      outRect.right = spacing;
    }
  }

  /**
   * This is created in onFinishInflate and shared by the scroll handler and the position getters.
   */
  LinearLayoutManager layoutManager;

  /**
   * This is the parent slot whose "children" element supplies the items. It is also the slot
   * passed when more slots are fetched.
   */
  Slot slot;

  /*
   * Data
   */
  LotSlotAdapter adapter;

  /*
   * Views
   */
  @InjectView(R.id.buy_now_slot_recycler_view) BuyNowSlotRecyclerView recyclerView;

  private View.OnClickListener clickListener;

  /*
   * Listeners
   */
  BuyNowSlotView.OnFetchMoreSlotsListener fetchMoreListener;
  BuyNowSlotView.OnCreateImpressionListener impressionListener;

  /**
   * Only the idle state does anything here; onScrolled just calls through to the superclass.
   */
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      switch (newState) {
        case RecyclerView.SCROLL_STATE_IDLE: // User has completely stopped scrolling

          // Post impression event for current item
          final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
          // The impression uses the first fully visible item, while fetching uses the last item
          // that is visible even partly.
          final int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
          // The position is -1 when no item is fully visible. The bounds check also skips
          // positions beyond the current item count.
          boolean isValidFirstVisibleItemPosition = firstVisibleItemPosition >= 0 && firstVisibleItemPosition < adapter.getItemCount();
          if (isValidFirstVisibleItemPosition) {
            Slot slot = adapter.getSlot(firstVisibleItemPosition);
            LotSlotViewHolder viewHolder = (LotSlotViewHolder) BuyNowSlotView.this.recyclerView.findViewHolderForPosition(firstVisibleItemPosition);
            Element linkElement = slot.getElement("auction-link");
            String auctionId = linkElement != null
                ? Uri.parse(linkElement.getHref()).getLastPathSegment() : null;
            // The listener gets the parent slot and the current child. It is called before the
            // child's impression URL is cleared below.
            impressionListener.onCreateImpression(BuyNowSlotView.this, BuyNowSlotView.this.slot, slot);
            viewHolder.lotSlotView.refreshCountdown();
            slot.setImpressionUrl(null);
          }

          // Fetch more slots if we hit the end of the lots
          boolean isValidLastVisibleItemPosition = lastVisibleItemPosition >= 0 && lastVisibleItemPosition < adapter.getItemCount();
          if (isValidLastVisibleItemPosition) {
            // A fetch happens only when the final item is on screen. For example, with 10 items
            // and a last visible position of 9, one fetch request is made.
            if (lastVisibleItemPosition == adapter.getItemCount() - 1) {
              // The local child slot is out of scope here, so this passes the parent slot field.
              fetchMoreListener.onFetchMoreSlots(slot);
            }
          }

          // All other scroll states are ignored.
          break;
      }

    }
  };

  public BuyNowSlotView(Context context) {
    super(context);
    inflateLayout(context);
  }

  public BuyNowSlotView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public BuyNowSlotView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // With attachToRoot true, the inflated layout becomes a child of this FrameLayout.
    inflater.inflate(R.layout.view_buy_now_slot, this, true);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Injection has to come before any use of recyclerView.
    ButterKnife.inject(this);

    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    // Registering through the overridden setter lets the recycler keep the listener and report
    // idle when its first child attaches.
    recyclerView.setOnScrollListener(scrollListener);
    recyclerView.addItemDecoration(new SpacesItemDecoration(getContext(), R.dimen.padding_base));
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // On reattach, the countdown of the fully visible item is restarted.
    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
    boolean isValidFirstCompletelyVisibleItemPosition = firstCompletelyVisibleItemPosition >= 0 && firstCompletelyVisibleItemPosition < adapter.getItemCount();
    if (isValidFirstCompletelyVisibleItemPosition) {
      LotSlotViewHolder viewHolder = (LotSlotViewHolder) recyclerView.findViewHolderForPosition(firstCompletelyVisibleItemPosition);
      viewHolder.lotSlotView.refreshCountdown();
    }

    // The listener is added to the recycler's view tree observer.
    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The list's height comes from its first child. For top and bottom margins of 8 and a measured
    // height of 200, the height is 216.
    if (recyclerView.getChildCount() > 0) {
      View firstChild = recyclerView.getChildAt(0);
      ViewGroup.MarginLayoutParams childLayoutParams = (ViewGroup.MarginLayoutParams) firstChild.getLayoutParams();

      // A spec of 0 is UNSPECIFIED in both directions, so the child reports its natural size.
      firstChild.measure(0, 0); // Measure first so the measured height is available
      ViewGroup.LayoutParams recyclerViewLayoutParams = recyclerView.getLayoutParams();
      recyclerViewLayoutParams.height = childLayoutParams.topMargin + firstChild.getMeasuredHeight() + childLayoutParams.bottomMargin;
    }
    // super measures with the height just written into the recycler's params.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void onGlobalLayout() {
    if (recyclerView != null) {
      // When children exist but the list has no height, a relayout is requested and the idle
      // handling runs again.
      if (recyclerView.getHeight() == 0 && recyclerView.getChildCount() > 0) {
        // Children exist but the list has no height yet: force a new layout pass
        // and report the idle state for the visible item
        forceLayout();
        scrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);

      } else if (recyclerView.getHeight() > 0 && recyclerView.getChildCount() == 0) {
        // No children left: reset the height to wrap_content
        ViewGroup.LayoutParams recyclerViewLayoutParams = recyclerView.getLayoutParams();
        // Going back to WRAP_CONTENT lets the emptied list collapse.
        recyclerViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        forceLayout();
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // removeOnGlobalLayoutListener exists only from API 16, so older platforms skip the removal.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
  }

  public void bind(
      Slot slot, View.OnClickListener clickListener, BuyNowSlotView.OnFetchMoreSlotsListener fetchMoreSlotsListener,
      BuyNowSlotView.OnCreateImpressionListener onCreateImpressionListener
  ) {
    this.slot = slot;
    this.clickListener = clickListener;
    this.impressionListener = onCreateImpressionListener;
    this.fetchMoreListener = fetchMoreSlotsListener;
    // The adapter is built only on the first bind, from that slot's children and click listener.
    // Later binds swap in the new slot's children and click listener and refresh it.
    if (adapter == null) {
      // The parent slot must have a "children" element, otherwise getValueSlots is called on null.
      Element childrenElement = this.slot.getElement("children");
      adapter = new LotSlotAdapter(getContext(), childrenElement.getValueSlots(), clickListener);
      recyclerView.setAdapter(adapter);
    } else {
      // The outer class can write the adapter's private fields because the adapter is nested
      // inside it.
      adapter.slots = this.slot.getElement("children").getValueSlots();
      adapter.clickListener = clickListener;
      adapter.notifyDataSetChanged();
    }
  }

  public int getFirstCompletelyVisibleItemPosition() {
    // This returns -1 when no item is fully visible.
    return layoutManager.findFirstCompletelyVisibleItemPosition();
  }

  public void scrollToPosition(final int position) {
    // Posting runs the scroll after pending layout work. The position is checked against the item
    // count at that later moment.
    recyclerView.post(new Runnable() {
      @Override
      public void run() {
        boolean isValidPosition = position >= 0 && position < adapter.getItemCount();
        if (isValidPosition) {
          recyclerView.scrollToPosition(position);
        }
      }
    });
  }

  /*
   * Adapter
   */

  public static class LotSlotAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Slot> slots;
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;

    public LotSlotAdapter(Context context, List<Slot> slots, View.OnClickListener clickListener) {
      this.context = context;
      this.slots = slots;
      this.clickListener = clickListener;
      // The inflater comes from the context passed in, and it is used for every item view.
      this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public LotSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The parent is passed only for layout params; the view is not attached to it here.
      return new LotSlotViewHolder(inflater.inflate(R.layout.item_slot_lot_default, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      LotSlotViewHolder viewHolder = (LotSlotViewHolder) holder;
      Slot slot = slots.get(position);
      // Every item shares the one click listener given to the adapter.
      viewHolder.lotSlotView.bind(slot, clickListener);
    }

    @Override
    public int getItemCount() {
      return slots.size();
    }

    public Slot getSlot(int position) {
      return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
      Slot slot = getSlot(position);
      // The item id is the hash of the slot id, so slots with equal ids get equal item ids.
      return slot.getSlotId().hashCode();
    }
  }

  static class LotSlotViewHolder extends RecyclerView.ViewHolder {

    final LotSlotView lotSlotView;

    public LotSlotViewHolder(View itemView) {
      super(itemView);

      // The cast requires the root view of the item layout to be a LotSlotView.
      lotSlotView = (LotSlotView) itemView;
    }
  }

  public interface OnFetchMoreSlotsListener {
    /**
     * This receives the parent slot of the carousel whose last item came into view.
     */
    void onFetchMoreSlots(Slot slot);
  }

  public interface OnCreateImpressionListener {
    /**
     * This receives the view, its parent slot, and the child slot now fully visible first.
     */
    void onCreateImpression(BuyNowSlotView buyNowSlotView, Slot buyNowSlot, Slot currentLotSlot);
  }
}
