/*
 * Stand-in for the navigator type of the MagicIndicator library (net.lucode.hackware.magicindicator,
 * served by no registry here). Written for this app: what a MagicIndicator hosts and feeds.
 *
 * An implementation must be an android.view.View (MagicIndicator adds it as its only child,
 * filling the indicator). It receives the page events of the ViewPager that
 * ViewPagerHelper.bind ties the indicator to, with the meaning of
 * ViewPager.OnPageChangeListener.
 */
package net.lucode.hackware.magicindicator;

public interface IPagerNavigator {
    /**
     * While the pager scrolls: position is the page now leftmost on screen, positionOffset
     * (0 to 1) and positionOffsetPixels how far the next page has come in.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** A page became the selected one (also called once when the pager is bound). */
    void onPageSelected(int position);

    /** ViewPager.SCROLL_STATE_IDLE, _DRAGGING or _SETTLING. */
    void onPageScrollStateChanged(int state);
}
