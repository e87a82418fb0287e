/*
 * Holds the session and profile values of a signed-in account and turns its encrypted phone number
 * back into text. decryptPhone Base64-decodes encryptedPhone, then runs it through a DES cipher
 * that is built once and kept in the static JioTuneManager.cipher, so later calls on any instance
 * reuse it. Any failure is printed and yields an empty string.
 */
package app.ui;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountInfo {
    public String ssoToken;
    public String subscriberId;
    public String jToken;
    public String deviceInfo;
    public String lbCookie;
    public String commonName;
    public String uid;
    public String unique;

    public String profileId;
    public String encryptedPhone;
    public String maskedPhone;

    /**
     * Returns maskedPhone as stored, after writing it to the debug log.
     */
    public String getMaskedPhoneNumber(){
        DebugLog2.info("TAG", maskedPhone + "in getmaskedPhoneNumber");
        return this.maskedPhone;
    }
    /**
     * Arguments are stored field by field; note that unique comes before uid in this parameter
     * order.
     */
    public AccountInfo(String ssoToken, String subscriberId, String jToken, String deviceInfo, String lbCookie,
                       String commonName, String unique, String uid,String profileId, String encryptedPhone, String maskedPhone) {
        this.ssoToken = ssoToken;
        this.subscriberId = subscriberId;
        this.jToken = jToken;
        this.deviceInfo = deviceInfo;
        this.lbCookie = lbCookie;
        this.commonName = commonName;
        this.unique = unique;
        this.uid = uid;
        this.profileId = profileId;
        this.encryptedPhone = encryptedPhone;
        this.maskedPhone = maskedPhone;
    }

    /**
     * Returns "" when encryptedPhone is null or when decoding or decryption throws; otherwise the
     * decrypted bytes read with the platform default charset.
     */
    public String decryptPhone(){
        String resp = "";
        String encryptedData = this.encryptedPhone;
        if(encryptedData == null){
            return resp;
        }

        byte[] encryptedDataBytes = null;
        Cipher localCipher = JioTuneManager.cipher;
        try{
            // Base64.DEFAULT is 0, so both branches decode standard Base64 the same way.
            if (SaavnUtils.encryptionMode == 2) {
                encryptedDataBytes = Base64.decode(encryptedData, Base64.DEFAULT);
            } else {
                encryptedDataBytes = Base64.decode(encryptedData, 0);
            }

            // The cipher is created and initialised only on first use; mode 2 is
            // Cipher.DECRYPT_MODE. Being static, the one instance is shared by every AccountInfo.
            if (JioTuneManager.cipher == null) {
                JioTuneManager.cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                SecretKeySpec myKey = new SecretKeySpec("KEY_HERE".getBytes(), "DES");
                JioTuneManager.cipher.init(2, myKey);
            }
            byte decryptedValue[] = JioTuneManager.cipher.doFinal(encryptedDataBytes);
            resp = new String(decryptedValue);

        } catch(Exception e){
            e.printStackTrace();
        }
        return resp;
    }

}
