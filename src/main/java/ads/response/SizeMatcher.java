/*
 * Chooses one ad size from a list of "WxH" strings for a publisher's expected width and height. An
 * exact string match is returned at once. Otherwise the entries are parsed into paired ratio and
 * size lists and narrowed to those whose aspect ratio is near the expected one. A single survivor
 * is returned directly. With none or several survivors, the size whose width plus height is
 * nearest the expected sum wins, searched over all parsed sizes or over the survivors.
 */
package ads.response;

import app.logging.AdUtils;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class SizeMatcher {

    /**
     * Keeps no state, so calls through the shared instance never affect one another.
     */
    public static final class Companion {
        private Companion() {}

        // Picks the size whose width + height is nearest to the target sum; a size with an equal sum is never picked.
        private final Pair<Integer, Integer> findClosestSize(ArrayList<Pair<Integer, Integer>> ambiguousSizes, int width, int height) {
            // Only width plus height is compared, so shape plays no part here; a 300x250 target
            // gives 550.
            int targetSize = width + height;
            int minDiff;
            // Starts from the first size's distance (or the largest int when that size has the
            // target sum), so it can win if nothing is nearer. An empty
            // list throws here.
            if (targetSize > ambiguousSizes.get(0).getFirst() + ambiguousSizes.get(0).getSecond()) {
                minDiff = targetSize - (ambiguousSizes.get(0).getFirst()
                        + ambiguousSizes.get(0).getSecond());
            } else {
                minDiff = (ambiguousSizes.get(0).getFirst()
                        + ambiguousSizes.get(0).getSecond())
                        - targetSize;
            }

            if (minDiff == 0) minDiff = Integer.MAX_VALUE;
            // Stays null if every size's sum equals the target, and that null is then returned.
            Pair<Integer, Integer> exactSize = null;
            // The first entry is checked again and, its distance equalling the start value,
            // becomes the pick unless a later one is as near; e.g. target 550 with 320x50 (off by
            // 180), 728x90 (off by 268) and 300x600 (off by 350) returns 320x50.
            for (Pair<Integer, Integer> sizes: ambiguousSizes) {
                int currentSize = sizes.getFirst() + sizes.getSecond();
                if (targetSize > currentSize) {
                    int sizeDiff = targetSize - currentSize;
                    if (sizeDiff <= minDiff) {
                        if (sizeDiff <= minDiff) {
                            exactSize = sizes;
                            minDiff = sizeDiff;
                        }
                    }
                } else if (targetSize < currentSize) {
                    int sizeDiff = currentSize - targetSize;
                    // With <= the later of equally near sizes wins: for target 550, sums 500 and
                    // 600 both differ by 50 and 600 is kept.
                    if (sizeDiff <= minDiff) {
                        exactSize = sizes;
                        minDiff = sizeDiff;
                    }
                }
            }

            return exactSize;
        }

        // Keeps the sizes whose ratio lies within the threshold of the expected ratio,
        // widening the threshold by 0.1 while nothing matches and it is below 0.5.
        public final ArrayList<Pair<Integer, Integer>> filterByRatio(
            ArrayList<Float> ratioList,
            float expectedRatio,
            ArrayList<Pair<Integer, Integer>> sizeArrayList,
            float threshold
        ) {
            ArrayList filteredList = new ArrayList();
            // Reads ratioList and sizeArrayList by the same index, so they must have equal length
            // and matching order, as findMatchingSize builds them.
            int fl = 0;
            for (int sizes = ratioList.size(); fl < sizes; ++fl) {
                Logger.logger.debug("Answer: Provided Ratio " + ((Number) ratioList.get(fl)).floatValue() + ", Threadshold Value " + threshold);
                // The lower band includes both ends, while the upper band on the next line
                // excludes both; e.g. expected 1.2 with threshold 0.1 keeps 1.28 (320x250) but not
                // 1.5.
                int options = ((Number) ratioList.get(fl)).floatValue() <= expectedRatio
                    && ((Number) ratioList.get(fl)).floatValue() >= expectedRatio - threshold
                    ? 1 : 0;
                if (options != 0 || ((Number) ratioList.get(fl)).floatValue() > expectedRatio
                    && ((Number) ratioList.get(fl)).floatValue() < expectedRatio + threshold) {
                    filteredList.add(sizeArrayList.get(fl));
                }
            }

            // Each retry rescans every ratio, so the result is the sizes in the narrowest band
            // that matches anything, in input order.
            if (filteredList.isEmpty()) {
                return (threshold >= 0.5f) ? filteredList
                    : filterByRatio(ratioList, expectedRatio, sizeArrayList, threshold + 0.1f);
            } else {
                return filteredList;
            }
        }

        public final Pair<Integer, Integer> findMatchingSize(Pair<Integer, Integer> publisherExpectation, ArrayList<String> sizeArrayList) {
            // Entries must be spelled exactly like this key, e.g. "300x250"; any other spelling
            // goes to ratio matching.
            String key = publisherExpectation.getFirst() + "x" + publisherExpectation.getSecond();
            if (sizeArrayList.contains(key)) {
                return new Pair(publisherExpectation.getFirst(), publisherExpectation.getSecond());
            } else {
                // Float division keeps the fraction: 300/250 gives 1.2, where int division would
                // give 1.
                float ratio = (float) publisherExpectation.getFirst().intValue()
                    / (float) publisherExpectation.getSecond().intValue();
                Logger.logger.debug(Intrinsics.stringPlus("Answer: Publisher expected ratio : ", ratio));
                ArrayList ratioList = new ArrayList();
                ArrayList sizeArrayListPair = new ArrayList();

                // An entry that fails to parse, such as "fluid" or "300" with no height, is logged
                // and left out of both lists together, so ratio i still belongs to size i.
                for (String pair : sizeArrayList) {
                    try {
                        int widthIndex = 0;
                        boolean ignoreCase = false;
                        String[] delimiters = new String[] {"x"};
                        // Limit 0 puts no cap on the parts; only the first two are read, so
                        // "300x250x2" parses as 300x250.
                        List parts = StringsKt.split(pair, delimiters, ignoreCase, 0);
                        int width = Integer.parseInt((String)parts.get(widthIndex));
                        int height = Integer.parseInt((String)parts.get(1));
                        ratioList.add(Float.valueOf((float) width / (float) height));
                        sizeArrayListPair.add(new Pair(width, height));
                    } catch (Exception e) {
                        Logger.logger.error(AdUtils.stackTraceOf(e));
                    }
                }

                float threshold = 0.1F;
                ArrayList filteredList = this.filterByRatio(ratioList, ratio, sizeArrayListPair, threshold);
                Logger.logger.debug(Intrinsics.stringPlus("Answer: Ratio Filtered List: ", filteredList));

                // One ratio match is returned without the sum test; with no match the sum search
                // covers every parsed size.
                switch(filteredList.size()) {
                    case 0:
                        return this.findClosestSize(sizeArrayListPair, publisherExpectation.getFirst(), publisherExpectation.getSecond());
                    case 1:
                        return (Pair)filteredList.get(0);
                    default:
                        return this.findClosestSize(filteredList, publisherExpectation.getFirst(), publisherExpectation.getSecond());
                }
            }
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Single shared instance through which callers reach the matching methods.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
}
