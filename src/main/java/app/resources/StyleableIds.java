/*
 * Holds fixed integer constants: five scalar index values and seven int arrays that are filled
 * once in the static initializer.
 */
package app.resources;

public final class StyleableIds {

    /**
     * enumFirst to enumThird run from 0 to 2, and orientationFirst to orientationSecond run from 0
     * to 1; as compile-time constants they are copied into any code that uses them.
     */
    public static final int enumFirst = 0;
    public static final int enumSecond = 1;
    public static final int enumThird = 2;
    public static final int orientationFirst = 0;
    public static final int orientationSecond = 1;
    public static final int[] attrsBase;
    public static final int[] attrsCustom;
    public static final int[] attrsExtra;
    public static final int[] attrsPadding;
    public static final int[] attrsMargin;
    public static final int[] attrsText;
    public static final int[] attrsIcon;

    static {
        // Because the arrays are final, each one is assigned exactly once here when the class
        // loads. attrsPadding and attrsMargin share two values, and attrsBase and attrsIcon share
        // their first value.
        attrsBase = new int[]{
                16843173, 16843551, 16844359, 2130968626, 2130969165
        };
        attrsCustom = new int[]{
                2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016
        };
        attrsExtra = new int[]{
                16844082, 16844083, 16844095, 16844143, 16844144, 2130969008, 2130969017, 2130969018, 2130969019, 2130969713
        };
        attrsPadding = new int[]{
                16842755, 16842960, 16842961
        };
        attrsMargin = new int[]{
                16842755, 16842961
        };
        attrsText = new int[]{
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };
        attrsIcon = new int[]{
                16843173, 16844052
        };
    }

}
