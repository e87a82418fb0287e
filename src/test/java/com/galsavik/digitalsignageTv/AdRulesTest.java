/*
 * Checks two selection rules. Targeting expressions are tested by running the app's
 * TargetingValidator.js asset in Rhino against JSON key values, and image sizes through
 * SizeMatcher.findMatchingSize.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import ads.response.SizeMatcher;
import kotlin.Pair;

/** The rules the ad SDK's selections rest on: targeting expressions and the product rail's image size. */
public class AdRulesTest {

    /** What the targeting script tells the page's interface. */
    public static final class Answers {
        /**
         * Each call the script makes is added in order; matches expects exactly one.
         */
        public final List<Boolean> told = new ArrayList<>();

        public void onMatchTargetingExpression(boolean matches) {
            told.add(matches);
        }
    }

    /**
     * The script answers through tvjsInterface.onMatchTargetingExpression rather than through a
     * return value, so the result is read from Answers.
     */
    private static boolean matches(String expression, String keyValues) throws Exception {
        Answers answers = new Answers();
        Context js = Context.enter();
        try {
            // Level -1 runs the script in Rhino's interpreter, without generating classes.
            js.setOptimizationLevel(-1);
            ScriptableObject page = js.initStandardObjects();
            ScriptableObject.putProperty(page, "tvjsInterface", Context.javaToJS(answers, page));
            // joined lines, as TargetingManager keeps the ad server's copy
            js.evaluateString(page, String.join("", Files.readAllLines(Paths.get("src/main/assets/TargetingValidator.js"))), "js", 1, null);
            // The expression is quoted as a JSON string literal, while keyValues is spliced in as
            // an object literal.
            js.evaluateString(page, "cq.isTargetingExpressionMatch(" + org.json.JSONObject.quote(expression) + "," + keyValues + ")", "js", 1, null);
        } finally {
            // Pairs Context.enter with exit even when evaluation throws.
            Context.exit();
        }
        assertEquals(1, answers.told.size());
        return answers.told.get(0);
    }

    @Test
    public void targetingExpressions() throws Exception {
        String adult = "{\"md_genre\":\"sports\",\"md_age\":\"21\"}";
        assertEquals(true, matches("md_genre=sports && md_age>=18", adult));
        assertEquals(false, matches("md_genre=sports && md_age>=18", "{\"md_genre\":\"sports\",\"md_age\":\"15\"}"));
        assertEquals(true, matches("md_genre=news || md_genre=sports", adult));
        // The parenthesised part is false, since md_genre is not news and 21<18 fails, so the &&
        // fails although md_genre=sports holds.
        assertEquals(false, matches("(md_genre=news || md_age<18) && md_genre=sports", adult));
        // As numbers, 21 > 9 holds; compared as strings, "21" would sort before "9".
        assertEquals("numbers compare as numbers", true, matches("md_age>9", adult));
        assertEquals("a missing key passes only !=", true, matches("md_city!=delhi", adult));
        assertEquals(false, matches("md_city=delhi", adult));
        assertEquals("not an expression", false, matches("md_genre", adult));
    }

    private static Pair<Integer, Integer> size(int width, int height, String... sizes) {
        return SizeMatcher.Companion.findMatchingSize(new Pair<>(width, height), new ArrayList<>(List.of(sizes)));
    }

    @Test
    public void productImageSize() {
        assertEquals("the size asked for", new Pair<>(300, 250), size(300, 250, "320x50", "300x250"));
        assertEquals("the same shape", new Pair<>(640, 100), size(320, 50, "300x250", "640x100"));
        // Measured by width plus height difference, 728x90 is 428+160=588 away from 300x250 and
        // 160x600 is 140+350=490 away, so the nearer 160x600 is expected.
        assertEquals("no shape near: the nearest width plus height", new Pair<>(160, 600), size(300, 250, "728x90", "160x600"));
    }
}
