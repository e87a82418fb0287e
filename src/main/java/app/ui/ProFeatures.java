/*
 * Maps feature codes 1 to 6 to product-name strings; any other code throws a NullPointerException
 * through throw null.
 */
package app.ui;

public final class ProFeatures{

    public static String getProductName(final int proFeatures) {
        switch(proFeatures){
            case 1:
                return "full_pro";
            case 2:
                return "noads";
            case 3:
                return "jtune";
            case 4:
                return "unlimited_skip";
            case 5:
                return "download";
            case 6:
                return "pro_content";
            default:
                throw null;
        }
    }
}
