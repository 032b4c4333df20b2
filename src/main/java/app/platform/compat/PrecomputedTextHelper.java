/*
 * Starts a PrecomputedText params builder from a TextPaint, which the caller then finishes and
 * builds.
 */
package app.platform.compat;

import android.text.PrecomputedText;
import android.text.TextPaint;

public final class PrecomputedTextHelper {
    public static PrecomputedText.Params.Builder createPrecomputedTextParamsBuilder(
            TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }
}
