/*
 * Holds one constant int array of attribute resource ids, listed in ascending numeric order, for
 * other code to read.
 */
package app.ui.widget;

public abstract class WidgetAttrs {

    public static final int[] attrIds = {

            16842948,
            16842987,
            16842993,

            2130903403,
            2130903404,
            2130903405,
            2130903406,
            2130903407,
            2130903537,
            2130903785,
            2130903846,
            2130903852
    };

}
