/*
 * Holds two constant int arrays of attribute resource ids for other code to read.
 */
package app.ui.theme;

public abstract class ThemeAttrs {

    public static final int[] attrIdsPrimary = {2130903529, 2130903865};
    public static final int[] attrIdsSecondary = {16842931, 2130903538,
            2130903539, 2130903540,
            2130903585, 2130903594, 2130903595};

}
