/*
 * Static helpers used while inflating resources from XML. For the typed reads, the parser first
 * tells whether the tag names the attribute in the Android namespace, and only then is the typed
 * array consulted; absent attributes fall back to the caller's default. The class also picks a
 * theme attribute, builds a ComplexColor from either a literal color or a color resource, and
 * obtains a typed array with or without a theme.
 */
package app.radar.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

/**
 * Helpers for reading attributes from typed arrays and XML parsers.
 */
public final class ResourceAttrs {

    /**
     * Only the Android namespace is checked, so an attribute written in any other namespace counts
     * as absent.
     */
    public static boolean hasAttribute(XmlPullParser parser, String attrName) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
    }

    public static float getFloatAttr(TypedArray array, XmlPullParser parser,
                               String attrName, int resId, float defaultValue) {
        final boolean hasAttr = hasAttribute(parser, attrName);
        // An attribute missing from the tag returns defaultValue without reading the typed array,
        // even if a style or theme would supply a value.
        if (!hasAttr) {
            return defaultValue;
        } else {
            return array.getFloat(resId, defaultValue);
        }
    }

    public static int getIntAttr(TypedArray array, XmlPullParser parser,
                           String attrName, int resId, int defaultValue) {
        final boolean hasAttr = hasAttribute(parser, attrName);
        if (!hasAttr) {
            return defaultValue;
        } else {
            return array.getInt(resId, defaultValue);
        }
    }

    /**
     * Returns null when neither index holds a string.
     */
    public static String getStringAttr(TypedArray a, int index, int fallbackIndex) {
        String str = a.getString(index);
        if (str == null) {
            str = a.getString(fallbackIndex);
        }

        return str;
    }

    public static int resolveThemeAttr(Context context, int attr, int defaultAttr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);

        // The attribute itself is returned, not the resolved resource id. One that does not
        // resolve, or resolves to an inline value with no resource id, yields defaultAttr.
        if (value.resourceId != 0) {
            return attr;
        }

        return defaultAttr;
    }

    public static ComplexColor createComplexColor(TypedArray array, XmlPullParser parser, Resources.Theme theme,
            String attrName, int resId) {

        if (hasAttribute(parser, attrName)) {
            TypedValue typedValue = new TypedValue();
            array.getValue(resId, typedValue);
            // A literal color in the tag, such as #FF0000, becomes a ComplexColor holding just
            // that int.
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                final int defaultColor = typedValue.data;
                return new ComplexColor(null, null, defaultColor);
            } else {

                final Resources res = array.getResources();
                // Otherwise the attribute must name a color resource. An id of 0, a null inflate
                // result or any exception all end in the zero-color fallback below.
                final int id = array.getResourceId(resId, 0);
                try {
                    ComplexColor complexColor = ComplexColor.inflate(res, id, theme);
                    if (complexColor != null) {
                        return complexColor;
                    }
                } catch (Exception e) {
                    Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e);
                }
            }
        }

        // Reached when the attribute is absent or no color could be inflated, giving a color int
        // of 0.
        return new ComplexColor(null, null, 0);
    }

    public static TypedArray obtainStyledAttrs(Resources resources, Resources.Theme theme,
                                               AttributeSet attributeSet, int[] attrs) {
        TypedArray a;
        // Without a theme, theme references in the set are not resolved. The caller owns the
        // returned TypedArray and should recycle it.
        if (theme == null) {
            a = resources.obtainAttributes(attributeSet, attrs);
        } else {
            a = theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
        }
        return a;
    }

}
