/*
 * Marquee step for an AutoScrollTextView: each run moves the text 2 pixels further and reposts
 * itself through the view's handler, but only while scrollStopped is false and textFits is true.
 */
package com.pelmezo.ktvdaren.model;

class AutoScrollRunnable implements Runnable
{
    final AutoScrollTextView scrollView;

    AutoScrollRunnable(AutoScrollTextView scrollView)
    {
        this.scrollView = scrollView;
    }

    @Override
    public void run()
    {
        if (!scrollView.scrollStopped && scrollView.textFits)
        {
            // One loop is one text width plus the gap. For example, 300 px of text and a 40 px gap
            // wrap back to 0 after 170 steps of 2 px, then pause 2000 ms with a narrow fading
            // edge.
            final int maxScrollX = scrollView.firstTextView.getMeasuredWidth()
                    + scrollView.gapWidth;
            scrollView.scrollOffset += 2;
            scrollView.scrollOffset = Math.min(scrollView.scrollOffset, maxScrollX);
            scrollView.scrollTo(scrollView.scrollOffset, 0);
            // Restart from the beginning if reached the stop point
            if (scrollView.scrollOffset >= maxScrollX)
            {
                scrollView.scrollOffset = 0;
                scrollView.scrollDelay = 2000;
                scrollView.setFadingEdgeLength((int) (2.0f * scrollView.density));
            }
            else
            {
                scrollView.scrollDelay = 100;
                scrollView.setFadingEdgeLength((int) (10.0f * scrollView.density));
            }
            // Reposting happens only inside the check, so once the check fails the loop ends until
            // something posts it again.
            scrollView.handler.postDelayed(this,
                    scrollView.scrollDelay);
        }
    }
}
