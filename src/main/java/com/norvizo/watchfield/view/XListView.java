/*
 * ListView with a pull-down header for refresh and a pull-up footer for loading more, both driven
 * from onTouchEvent. Dragging grows the header's visible height or the footer's bottom margin by
 * finger travel divided by 2.5. On release the code compares these with refreshThreshold or
 * PULL_LOAD_MORE_DELTA, calls the XListViewListener, and starts a Scroller that computeScroll
 * replays to shrink them. Callers end each cycle with stopRefresh or stopLoadMore, which clear the
 * refreshing and pullLoading flags that block repeated triggers. The view registers itself as its
 * own scroll listener and forwards events to the one the caller set.
 */
package com.norvizo.watchfield.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.norvizo.watchfield.R;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class XListView extends ListView implements OnScrollListener {

	// -1 marks that no touch position is recorded; onTouchEvent fills it from the first event it
	// sees.
	private float lastY = -1; // save event y
	private Scroller scroller; // used for scroll back
	private OnScrollListener scrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	private XListViewListener xListViewListener;

	// -- header view
	private XListViewHeader header;
	private RelativeLayout headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	// Header content height, set by the global layout listener in initView; it stays 0 until that
	// first layout.
	private int refreshThreshold;
	// 区分是否触发了刷新
	private boolean refreshing = false;
	// When true and pull refresh is disabled, pulling past the threshold calls onNoProgressRefresh
	// instead of onRefresh.
	private boolean noProGressRefresh = false;

	// -- footer view
	private XListViewFooter footer;
	// True from startLoadMore until stopLoadMore, and blocks further load-more triggers from both
	// dragging and footer clicks.
	private boolean pullLoading;
	private boolean adapterSet = false;

	// total list items, used to detect is at the bottom of listview.
	private int totalItemCount;

	// for mScroller, scroll back from header or footer.
	private static final int SCROLL_UP = 0;
	private static final int SCROLL_DOWN = 1;
	// Tells computeScroll whether the running Scroller animates the header height (SCROLL_UP) or
	// the footer margin (SCROLL_DOWN).
	private int scrollMode;

	// 下拉刷新，上拉加载是否使能
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;

	// Created with the no-argument constructor, so it handles messages on the looper of the thread
	// that builds the view. Message 4 comes from stopRefresh's background thread and collapses the
	// header back on that looper.
	private Handler handler = new Handler() {

		public void handleMessage(Message message) {
			if (message.what == 4) {
				resetHeaderHeight();
			}
		}

	};

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, its current Y is written into the header height or footer
		// margin. postInvalidate requests another frame, so this repeats until the animation ends.
		if (scroller.computeScrollOffset()) {

			if (scrollMode == SCROLL_UP) {
				header.setVisiableHeight(scroller.getCurrY());

			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}

			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}

	public boolean ismNoProGressRefresh() {
		return noProGressRefresh;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
		// The count includes header and footer views, so totalItemCount - 1 in onTouchEvent is the
		// footer's position.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header branch takes any move at the top while the header is open or the finger
			// moves down. Dividing by 2.5 adds resistance, so a 100-pixel drag adds 40 pixels of
			// header.
			if (getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / 2.5f);
				notifyScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / 2.5f);
			}
			break;
		// Any action other than down and move, such as up or cancel, counts as a release.
		default:
			lastY = -1; // reset
			// A refresh starts only when pull refresh is on and the header is past
			// refreshThreshold, for example 150 against a threshold of 120. Either way
			// resetHeaderHeight then settles the header.
			if (getFirstVisiblePosition() == 0 && header.getVisiableHeight() > 0) {
				if (pullRefreshEnabled
						&& header.getVisiableHeight() > refreshThreshold) {
					refreshing = true;
					header.setState(XListViewHeader.STATE_REFRESHING);
					if (xListViewListener != null) {
						xListViewListener.onRefresh();
					}
				}
				if (noProGressRefresh && !pullRefreshEnabled
						&& header.getVisiableHeight() > refreshThreshold) {
					if (xListViewListener != null) {
						xListViewListener.onNoProgressRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// Load more starts only when it is enabled, the margin is over 50 pixels and no
				// load is running; the margin is then animated back to 0.
				if (pullLoadEnabled && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA
						&& !pullLoading) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Super still receives every event, so normal list scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Stores the caller's listener without registering it, because the list's own listener
		// slot holds this view.
		scrollListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		// Disabling hides the footer and drops its click handler. Enabling clears pullLoading and
		// returns the footer to state 0, so a load still marked as running no longer blocks new
		// ones.
		if (!pullLoadEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
			setFooterDividersEnabled(false);
		} else {
			pullLoading = false;
			footer.show();
			footer.setState(0);
			setFooterDividersEnabled(true);
			// both "pull up" and "click" will invoke load more.
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!pullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			headerContent.setVisibility(INVISIBLE);
		} else {
			headerContent.setVisibility(VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setXListViewListener(XListViewListener l) {
		xListViewListener = l;
	}

	public void setmNoProGressRefresh(boolean noProGressRefresh) {
		this.noProGressRefresh = noProGressRefresh;
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footer.setState(0);
		}
	}

	// Does nothing unless a refresh is running. removeHeader picks the success string when true
	// and the failure string otherwise. After one second a background thread sends message 4 so
	// the handler collapses the header, which now goes to 0 because refreshing is already false.
	public void stopRefresh(boolean removeHeader) {
		if (refreshing) {
			refreshing = false;
			if (removeHeader) {
				headerHint.setText(getResources().getString(
						R.string.biz_common_refresh_success));
			} else {
				headerHint.setText(getResources().getString(
						R.string.biz_common_refresh_fail));
			}
			headerProgress.setVisibility(INVISIBLE);
			headerArrow.setVisibility(VISIBLE);
			headerArrow.setImageDrawable(getResources().getDrawable(R.drawable.biz_dep_refresh_success));
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
						Message message = handler.obtainMessage();
						message.what = 4;
						handler.sendMessage(message);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}.start();

		}
	}

	private void updateHeaderHeight(float delta) {
		// The new height is the old one plus the truncated delta; XListViewHeader clamps negative
		// results to 0.
		header.setVisiableHeight((int) delta + header.getVisiableHeight());

		// While a refresh runs, the header keeps its refreshing state; otherwise it switches
		// between ready and normal at refreshThreshold.
		if (pullRefreshEnabled && !refreshing) {

			if (header.getVisiableHeight() > refreshThreshold) {
				header.setState(XListViewHeader.STATE_READY);
			} else {
				header.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to its first row so the growing header stays in view.
		setSelection(0);
	}

	

	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		if (height == 0) {
			return;
		}
		// During a refresh, a header at or below the threshold is left as it is. One above it is
		// scrolled back to exactly the threshold: 200 with a threshold of 120 animates by -80 over
		// 400 ms. Without a refresh the header collapses to 0.
		if (refreshing && height <= refreshThreshold) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && height > refreshThreshold) {
			finalHeight = refreshThreshold;
		}
		scrollMode = SCROLL_UP;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		// The footer gets state 1 past 50 pixels and state 0 at or below it, but only while load
		// more is enabled and idle.
		if (pullLoadEnabled && !pullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				footer.setState(1);
			} else {
				footer.setState(0);
			}
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollMode = SCROLL_DOWN;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// pullLoading is set before onLoadMore runs, so a listener that calls stopLoadMore
		// synchronously still leaves the view idle.
		pullLoading = true;
		footer.setState(2);
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure XListViewFooter is the last footer view, and only add once.
		if (adapterSet == false) {
			adapterSet = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	private void initView(Context context) {
		// XListView need the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The view registers itself through super because its own setOnScrollListener override
		// would only store the listener. This is what lets it track totalItemCount and forward
		// scroll events.
		super.setOnScrollListener(this);
		// init header view
		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		LinearLayout headerTimeLayout = (LinearLayout) header.findViewById(R.id.biz_dep_ll_headertime);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header
				.findViewById(R.id.xlistview_header_progressbar);
		headerArrow = (ImageView) header
				.findViewById(R.id.xlistview_header_arrow);
		// The header is added at construction, before any adapter, so it sits at position 0.
		addHeaderView(header);

		// init footer view
		footer = new XListViewFooter(context);

		// init header height
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The threshold is the header content's measured height, so a refresh
						// needs the header pulled out at least that far.
						refreshThreshold = headerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * 给xlistView增加滚动事件监听触发
	 * 
	 */
	public interface XListViewScrollListener extends OnScrollListener {

		/**
		 * notifyScrollListener calls this on header drags and on each step of a scroll-back
		 * animation, but only when the caller's listener implements this interface.
		 */
		public void onXListViewScroll(View view);

	}

	private static final int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px
                                                        // at bottom, trigger
                                                        // load more.
	
	private final static int SCROLL_DURATION = 400; // scroll back duration
	

	/**
	 * 下拉刷新、无进度条刷新与加载更多的回调
	 */
	public interface XListViewListener {
		public void onRefresh();

		public void onNoProgressRefresh();

		public void onLoadMore();
	}

	private void notifyScrollListener() {
		if (scrollListener instanceof XListViewScrollListener) {
			((XListViewScrollListener) scrollListener).onXListViewScroll(this);
		}
	}

}
