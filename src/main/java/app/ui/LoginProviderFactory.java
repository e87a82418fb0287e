/*
 * Picks the phone login VerificationHandler from SaavnUtils.encodingMode. A value of 3 gives the
 * lazily created JioPhoneLoginManager singleton, and 2 gives FirebaseOtpManager.fm, initializing
 * it when needed. Mode 1 is only logged and, like any other value, returns null.
 */
package app.ui;

public class LoginProviderFactory
{  public static VerificationHandler getLoginProvider()
    {
        VerificationHandler phoneLoginProvider = null;
        byte appLoginType = SaavnUtils.encodingMode;
        if(appLoginType == 3) {
            DebugLog2.info("SaavnMobileLoginProdiver", "phoneLoginProvider: JIO");
        }else if (appLoginType == 2) {
            DebugLog2.info("SaavnMobileLoginProdiver", "phoneLoginProvider: FIREBASE");
        } else if(appLoginType == 1) {
            DebugLog2.info("SaavnMobileLoginProdiver", "phoneLoginProvider: FACEBOOK ACCOUNT KIT");
        }
        if(appLoginType == 3){
            // The singleton is built once, with auth set to MobileLoginInfo of type 3, and reused
            // afterwards.
            if (JioPhoneLoginManager.instance == null) {
                (JioPhoneLoginManager.instance = new JioPhoneLoginManager()).auth = new MobileLoginInfo((byte) 3);
            }
            phoneLoginProvider = JioPhoneLoginManager.instance;
        }else if (appLoginType == 2) {
            if(FirebaseOtpManager.fm == null){
                FirebaseOtpManager.init();
            }
            phoneLoginProvider = FirebaseOtpManager.fm;
            // While fm stays null, init is called up to two more times, and fm is returned even if
            // it is still null.
            if(phoneLoginProvider==null){
                FirebaseOtpManager.init();
                if(FirebaseOtpManager.fm == null){
                    FirebaseOtpManager.init();
                }
                phoneLoginProvider =FirebaseOtpManager.fm;
            }
        }
        return phoneLoginProvider;
    }
}
