// Stand-in for the youth banner library's OnBannerListener (com.youth.banner, which no registry
// serves): told the 0-based index of the clicked image.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
