// Stand-in for MagicIndicator's IPagerIndicator, written from its callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The mark under the selected tab (a View); told the page events.
 */
public interface IPagerIndicator {
    /**
     * Unlike MagicIndicator's IPagerIndicator, this stub has no onPositionDataProvide, so
     * indicators are never given tab positions.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
